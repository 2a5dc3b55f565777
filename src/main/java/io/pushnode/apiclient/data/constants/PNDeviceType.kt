/*
 * Maps free-form device type strings to a fixed set of device categories, and lists those
 * categories or their lowercase wire strings; any text that matches no category gives OTHER.
 */
package io.pushnode.apiclient.data.constants

import io.pushnode.apiclient.internal.extension.isNull

enum class PNDeviceType(val type: String) {
    OTHER("other"),
    DESKTOP("desktop"),
    TABLET("tablet"),
    PHONE("phone"),
    LAPTOP("laptop"),
    SMARTWATCH("smartwatch");

    companion object {
        /**
         * Matching ignores case because the input is lowercased before each comparison, so "Phone"
         * gives PHONE, while null or unknown text such as "tv" gives OTHER.
         */
        fun getFromName(type: String?): PNDeviceType {
            return when {
                type.isNull() -> OTHER
                type?.lowercase() == DESKTOP.type -> DESKTOP
                type?.lowercase() == TABLET.type -> TABLET
                type?.lowercase() == PHONE.type -> PHONE
                type?.lowercase() == LAPTOP.type -> LAPTOP
                type?.lowercase() == SMARTWATCH.type -> SMARTWATCH
                else -> OTHER
            }
        }

        fun getList(): List<PNDeviceType> {
            return PNDeviceType.values().toList()
        }

        fun getNamesList(): List<String> {
            return getList().map { it.type }
        }
    }
}
