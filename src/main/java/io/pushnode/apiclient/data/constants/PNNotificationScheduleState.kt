/*
 * Translates numeric notification schedule states into enum constants, treating null and unlisted
 * numbers as UNKNOWN, and exposes all states as lists of constants, numbers or names.
 */
package io.pushnode.apiclient.data.constants

enum class PNNotificationScheduleState(val state: Int) {
    UNKNOWN(-2),
    INITIALIZING(0),
    IDLE(1),
    QUEUED(2),
    COMPLETED(3),
    CANCELLED(4);

    companion object {
        /**
         * For example, 2 gives QUEUED, while -1 or null gives UNKNOWN.
         */
        fun getFrom(state: Int?): PNNotificationScheduleState {
            return when {
                state == null -> UNKNOWN
                state == INITIALIZING.state -> INITIALIZING
                state == IDLE.state -> IDLE
                state == QUEUED.state -> QUEUED
                state == COMPLETED.state -> COMPLETED
                state == CANCELLED.state -> CANCELLED
                else -> UNKNOWN
            }
        }

        fun getList(): List<PNNotificationScheduleState> {
            return PNNotificationScheduleState.values().toList()
        }

        /**
         * Follows declaration order, so it yields [-2, 0, 1, 2, 3, 4], including UNKNOWN's -2.
         */
        fun getStateList(): List<Int> {
            return getList().map { it.state }
        }

        fun getNamesList(): List<String> {
            return getList().map { it.name }
        }
    }
}
