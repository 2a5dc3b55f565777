package io.pushnode.apiclient.data.constants

/**
 * Android notification priority
 *
 * @property priority Int
 */
enum class PNAndroidNotificationPriority(val priority: Int) {
    /**
     * Prioritize
     *
     * @constructor
     */
    HIGH(priority = 1),

    /**
     * Default priority
     *
     * @constructor
     */
    NORMAL(priority = 0),

    /**
     * Unprioritize
     *
     * @constructor
     */
    INDEFINITE(priority = -1);

    companion object {
        /**
         * Returns enum class based on his priority
         *
         * @param priority Int?
         * @return PNAndroidNotificationPriority
         */
        fun getFrom(priority: Int?) = when (priority) {
            // NORMAL needs exactly 0. Null or an unknown priority, such as 2, falls back to
            // INDEFINITE, the same result as -1.
            HIGH.priority -> HIGH
            NORMAL.priority -> NORMAL
            INDEFINITE.priority -> INDEFINITE
            else -> INDEFINITE
        }

        /**
         * Gets all valid enum values
         *
         * @return List<PNAndroidNotificationPriority>
         */
        fun getList(): List<PNAndroidNotificationPriority> {
            // The list is in declaration order: HIGH, NORMAL, INDEFINITE.
            return values().toList()
        }

        /**
         * Gets list of all theirs names
         *
         * @return List<String>
         */
        fun getNamesList(): List<String> = getList().map { it.name }
    }
}
