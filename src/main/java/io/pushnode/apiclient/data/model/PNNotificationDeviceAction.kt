/*
 * Records that a device took an action of some type on a notification at a given time. The
 * no-argument constructor leaves defaults of empty ids, type UNDEFINED and createdAt 0, and the
 * secondary constructor fills all four properties in one step. equals, hashCode and toString all
 * cover the same four properties.
 */
package io.pushnode.apiclient.data.model

import io.pushnode.apiclient.data.constants.PNNotificationDeviceActionType

open class PNNotificationDeviceAction() {

    open var notificationId: String = ""

    open var deviceNanoId: String = ""

    open var type: PNNotificationDeviceActionType = PNNotificationDeviceActionType.UNDEFINED

    open var createdAt: Long = 0

    /**
     * Takes deviceNanoId before notificationId, the reverse of the property order, so positional
     * callers must not swap the two ids.
     */
    constructor(
        deviceNanoId: String,
        notificationId: String,
        type: PNNotificationDeviceActionType,
        createdAt: Long
    ) : this() {
        this.notificationId = notificationId
        this.deviceNanoId = deviceNanoId
        this.type = type
        this.createdAt = createdAt
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PNNotificationDeviceAction

        if (notificationId != other.notificationId) return false
        if (deviceNanoId != other.deviceNanoId) return false
        // The type is compared by reference, the other three properties by value.
        if (type !== other.type) return false
        if (createdAt != other.createdAt) return false

        return true
    }

    override fun hashCode(): Int {
        var result = notificationId.hashCode()
        result = 31 * result + deviceNanoId.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + createdAt.hashCode()
        return result
    }

    override fun toString(): String {
        return "PNNotificationDeviceAction(notificationId='$notificationId', deviceNanoId='$deviceNanoId', type=$type, createdAt=$createdAt)"
    }
}
