package io.pushnode.apiclient.data.constants

/**
 * Application type
 *
 * @property type Int
 */
enum class PNApplicationType(val type: Int) {
    /**
     * getFromValue resolves constants by these codes, so each code must stay unique. A duplicate
     * would make the later branch unreachable.
     */
    OTHER(type = 0),
    MOBILE_ANDROID(type = 1),
    MOBILE_ANDROID_HUAWEI(type = 2),
    MOBILE_IOS(type = 3),
    WEB_OPERA(type = 4),
    WEB_GOOGLE_CHROME(type = 5),
    WEB_DUCKDUCKGO(type = 6),
    WEB_APPLE_SAFARI(type = 7),
    WEB_FIREFOX(type = 8),
    WEB_MICROSOFT_EDGE(type = 9),
    DESKTOP_WINDOWS(type = 10),
    DESKTOP_MACOS(type = 11),
    DESKTOP_LINUX(type = 12);

    companion object {
        /**
         * Gets application type from its number type
         *
         * @param type Int?
         * @return PNApplicationType
         */
        fun getFromValue(type: Int?) = when (type) {
            // OTHER has no branch of its own. 0, null and any unlisted number such as 13 all reach
            // the else. The order of the branches does not matter because every code is distinct.
            MOBILE_IOS.type -> MOBILE_IOS
            MOBILE_ANDROID.type -> MOBILE_ANDROID
            MOBILE_ANDROID_HUAWEI.type -> MOBILE_ANDROID_HUAWEI
            WEB_OPERA.type -> WEB_OPERA
            WEB_GOOGLE_CHROME.type -> WEB_GOOGLE_CHROME
            WEB_DUCKDUCKGO.type -> WEB_DUCKDUCKGO
            WEB_APPLE_SAFARI.type -> WEB_APPLE_SAFARI
            WEB_FIREFOX.type -> WEB_FIREFOX
            WEB_MICROSOFT_EDGE.type -> WEB_MICROSOFT_EDGE
            DESKTOP_WINDOWS.type -> DESKTOP_WINDOWS
            DESKTOP_MACOS.type -> DESKTOP_MACOS
            DESKTOP_LINUX.type -> DESKTOP_LINUX
            else -> OTHER
        }

        /**
         * Gets all valid enum values
         *
         * @return List<PNApplicationType>
         */
        fun getList(): List<PNApplicationType> {
            // The list is in declaration order, so getValueList returns 0 through 12 ascending.
            // getNameList lowercases the names, so MOBILE_ANDROID_HUAWEI becomes
            // "mobile_android_huawei", which no longer equals the enum name.
            return values().toList()
        }

        /**
         * Gets list of all mobile application types
         *
         * @return List<PNApplicationType>
         */
        fun getMobileList(): List<PNApplicationType> = listOf(
            MOBILE_ANDROID,
            MOBILE_ANDROID_HUAWEI,
            MOBILE_IOS
        )

        /**
         * Gets list of all theirs names
         *
         * @return List<String>
         */
        fun getNameList(): List<String> = getList().map { it.name.lowercase() }

        /**
         * Gets the values of all type numbers
         *
         * @return List<Int>
         */
        fun getValueList(): List<Int> = getList().map { it.type }
    }
}
