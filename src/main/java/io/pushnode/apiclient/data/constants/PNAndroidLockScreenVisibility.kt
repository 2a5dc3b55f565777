package io.pushnode.apiclient.data.constants

/**
 * Android Lock screen visibility
 */
enum class PNAndroidLockScreenVisibility(val code: Int) {
    PUBLIC(code = 1),
    PRIVATE(code = 0),
    SECRET(code = -1),
    UNDEFINED(code = -2);

    companion object {
        /**
         * Null or any code without a constant, such as 5, gives UNDEFINED. UNDEFINED's own -2 also
         * reaches it only through the else.
         */
        fun getFrom(code: Int?) = when (code) {
            PUBLIC.code -> PUBLIC
            PRIVATE.code -> PRIVATE
            SECRET.code -> SECRET
            else -> UNDEFINED
        }

        /**
         * Gets all valid enum values
         *
         * @return List<PNAndroidLockScreenVisibility>
         */
        fun getList(): List<PNAndroidLockScreenVisibility> {
            // The list includes UNDEFINED, so it holds four entries, not only the three real
            // visibilities.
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
