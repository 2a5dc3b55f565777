/*
 * Describes the outcome of creating one notification: a success flag, an optional message and an
 * optional notification id, compared and hashed by all three fields.
 */
package io.pushnode.apiclient.data.model

open class NotificationCreateSingleResult(
    val success: Boolean,
    val message: String?,
    val notificationId: String?
) {
    /**
     * Equal only to an object of exactly this runtime class whose three fields all match, so a
     * subclass instance never equals a base one.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NotificationCreateSingleResult

        if (success != other.success) return false
        if (message != other.message) return false
        if (notificationId != other.notificationId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = success.hashCode()
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + (notificationId?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "NotificationCreateSingleResult(success=$success, message=$message, data=$notificationId)"
    }
}
