package io.pushnode.apiclient.data.constants

import io.pushnode.apiclient.internal.extension.isNull

/**
 * Device by operating system
 *
 * @property type String
 */
enum class PNDeviceOS(val type: String) {
    OTHER(type = "other"),
    ANDROID(type = "android"),
    ANDROID_HUAWEI(type = "androidHuawei"),
    IOS(type = "iOS"),
    LINUX(type = "linux"),
    MACOS(type = "macos"),
    WINDOWS(type = "windows");

    companion object {
        /**
         * Gets device type by its name
         *
         * @param type String?
         * @return PNDeviceOS
         */
        fun getFromName(type: String?): PNDeviceOS = when {
            // Null would still reach OTHER without this branch, because type?.equals yields null,
            // not true.
            type.isNull() -> OTHER
            // Comparisons ignore case, so "IOS" or "ios" both give IOS. Empty or unknown text
            // gives OTHER.
            type?.equals(other = ANDROID.type, ignoreCase = true) == true -> ANDROID
            type?.equals(other = ANDROID_HUAWEI.type, ignoreCase = true) == true -> ANDROID_HUAWEI
            type?.equals(other = IOS.type, ignoreCase = true) == true -> IOS
            type?.equals(other = LINUX.type, ignoreCase = true) == true -> LINUX
            type?.equals(other = MACOS.type, ignoreCase = true) == true -> MACOS
            type?.equals(other = WINDOWS.type, ignoreCase = true) == true -> WINDOWS
            else -> OTHER
        }

        /**
         * Gets all valid enum values
         *
         * @return List<PNDeviceOS>
         */
        fun getList(): List<PNDeviceOS> {
            // getNamesList maps to the type strings, such as "androidHuawei", not the enum names.
            // Its output therefore matches getFromName's input.
            return values().toList()
        }

        /**
         * Gets list of all theirs type names
         *
         * @return List<String>
         */
        fun getNamesList(): List<String> = getList().map { it.type }
    }
}
