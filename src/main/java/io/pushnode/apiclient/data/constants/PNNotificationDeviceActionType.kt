/*
 * Converts notification action codes or names into a fixed set of action types, returning
 * UNDEFINED for anything it does not recognise. The numeric codes and the names are two separate
 * lookups over the same constants.
 */
package io.pushnode.apiclient.data.constants

enum class PNNotificationDeviceActionType(val type: Int) {
    CLICK(4),
    DISMISS(3),
    SENT(2),
    NO_DELIVERY(1),
    DELIVERY(0),
    UNDEFINED(-1);

    companion object {
        /**
         * A null or unmapped code, for example 7, yields UNDEFINED, while 3 yields DISMISS.
         */
        fun getFromValue(type: Int?): PNNotificationDeviceActionType {
            return when (type) {
                CLICK.type -> CLICK
                DISMISS.type -> DISMISS
                DELIVERY.type -> DELIVERY
                SENT.type -> SENT
                NO_DELIVERY.type -> NO_DELIVERY
                else -> UNDEFINED
            }
        }

        /**
         * Compares the input against the constant names while ignoring case, so "no_delivery"
         * gives NO_DELIVERY and null gives UNDEFINED.
         */
        fun getFromName(name: String?): PNNotificationDeviceActionType {
            return when {
                name?.equals("CLICK", true) == true -> CLICK
                name?.equals("DISMISS", true) == true -> DISMISS
                name?.equals("NO_DELIVERY", true) == true -> NO_DELIVERY
                name?.equals("SENT", true) == true -> SENT
                name?.equals("DELIVERY", true) == true -> DELIVERY
                name?.equals("CLICK", true) == true -> CLICK
                else -> UNDEFINED
            }
        }

        fun getList(): List<PNNotificationDeviceActionType> {
            return PNNotificationDeviceActionType.values().toList()
        }

        /**
         * Returns the enum names, such as "CLICK", not the numeric codes.
         */
        fun getNamesList(): List<String> {
            return getList().map { it.name }
        }
    }
}
