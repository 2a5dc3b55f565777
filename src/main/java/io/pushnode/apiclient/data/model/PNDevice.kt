/*
 * Models one device of an application: identifiers, optional user links, OS and hardware details,
 * locale, app version, session counters and lifecycle timestamps. It can be built empty, leaving
 * each property at its default, or filled in one call by the long constructor. Every property is a
 * mutable open var. Equals, hashCode and toString all read every property, so two devices are
 * equal only when every field matches.
 */
package io.pushnode.apiclient.data.model

import io.pushnode.apiclient.data.constants.PNDeviceOS
import io.pushnode.apiclient.data.constants.PNDeviceType

open class PNDevice {
    /**
     * Non-null fields start as an empty string, OTHER, 0 or false, and nullable ones start as
     * null; the no-argument constructor leaves all of these in place.
     */
    open var appId: String = ""
    open var nanoId: String = ""
    open var email: String? = null
    open var customUserId: String? = null
    open var os: PNDeviceOS = PNDeviceOS.OTHER
    open var osVersion: String? = null
    open var osApi: String? = null
    open var type: PNDeviceType = PNDeviceType.OTHER
    open var model: String? = null
    open var manufacturer: String? = null
    open var country: String? = null
    open var language: String? = null
    open var timezone: String? = null
    open var appVersion: String? = null
    open var appVersionCode: Int? = null
    open var sessionCount: Int? = null
    open var firstSession: Long? = null
    open var lastSession: Long? = null
    open var unRegisteredAt: Long? = null
    open var createdAt: Long = 0
    open var registered: Boolean = false

    /**
     * Parameters are not in property order: after appVersionCode come sessionCount, country,
     * timezone and language, so positional calls must follow this list. Each argument is assigned
     * straight to its property with no checks.
     */
    constructor(
        appId: String,
        nanoId: String,
        email: String?,
        customUserId: String?,
        os: PNDeviceOS,
        osVersion: String?,
        osApi: String?,
        type: PNDeviceType,
        model: String?,
        manufacturer: String?,
        appVersion: String?,
        appVersionCode: Int?,
        sessionCount: Int?,
        country: String?,
        timezone: String?,
        language: String?,
        firstSession: Long?,
        lastSession: Long?,
        unRegisteredAt: Long?,
        createdAt: Long,
        registered: Boolean,

        ) {
        this.appId = appId
        this.nanoId = nanoId
        this.email = email
        this.os = os
        this.customUserId = customUserId
        this.osVersion = osVersion
        this.osApi = osApi
        this.type = type
        this.model = model
        this.manufacturer = manufacturer
        this.appVersion = appVersion
        this.appVersionCode = appVersionCode
        this.sessionCount = sessionCount
        this.language = language
        this.country = country
        this.timezone = timezone
        this.firstSession = firstSession
        this.lastSession = lastSession
        this.unRegisteredAt = unRegisteredAt
        this.createdAt = createdAt
        this.registered = registered
    }

    /**
     * Leaves every property at its declared default so that fields can be set one by one
     * afterwards.
     */
    constructor()

    /**
     * The exact runtime class must match, then all 21 properties are compared in declaration
     * order, returning false at the first mismatch.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PNDevice

        if (appId != other.appId) return false
        if (nanoId != other.nanoId) return false
        if (email != other.email) return false
        if (customUserId != other.customUserId) return false
        if (os != other.os) return false
        if (osVersion != other.osVersion) return false
        if (osApi != other.osApi) return false
        if (type != other.type) return false
        if (model != other.model) return false
        if (manufacturer != other.manufacturer) return false
        if (country != other.country) return false
        if (language != other.language) return false
        if (timezone != other.timezone) return false
        if (appVersion != other.appVersion) return false
        if (appVersionCode != other.appVersionCode) return false
        if (sessionCount != other.sessionCount) return false
        if (firstSession != other.firstSession) return false
        if (lastSession != other.lastSession) return false
        if (unRegisteredAt != other.unRegisteredAt) return false
        if (createdAt != other.createdAt) return false
        if (registered != other.registered) return false

        return true
    }

    /**
     * Folds each property into result as 31 * result + fieldHash, with null giving 0; for example,
     * appId "a" (hash 97) followed by nanoId "b" (hash 98) gives 31 * 97 + 98 = 3105 after two
     * steps.
     */
    override fun hashCode(): Int {
        var result = appId.hashCode()
        result = 31 * result + nanoId.hashCode()
        result = 31 * result + (email?.hashCode() ?: 0)
        result = 31 * result + (customUserId?.hashCode() ?: 0)
        result = 31 * result + os.hashCode()
        result = 31 * result + (osVersion?.hashCode() ?: 0)
        result = 31 * result + (osApi?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        result = 31 * result + (model?.hashCode() ?: 0)
        result = 31 * result + (manufacturer?.hashCode() ?: 0)
        result = 31 * result + (country?.hashCode() ?: 0)
        result = 31 * result + (language?.hashCode() ?: 0)
        result = 31 * result + (timezone?.hashCode() ?: 0)
        result = 31 * result + (appVersion?.hashCode() ?: 0)
        // An Int's hash is its own value, so the nullable counters are added directly, with null
        // treated as 0.
        result = 31 * result + (appVersionCode ?: 0)
        result = 31 * result + (sessionCount ?: 0)
        result = 31 * result + (firstSession?.hashCode() ?: 0)
        result = 31 * result + (lastSession?.hashCode() ?: 0)
        result = 31 * result + (unRegisteredAt?.hashCode() ?: 0)
        result = 31 * result + createdAt.hashCode()
        // A Boolean hashes to 1231 for true and 1237 for false, so flipping registered alone
        // changes the final value.
        result = 31 * result + registered.hashCode()
        return result
    }

    /**
     * Prints every property; String ids are quoted, while nullable values are printed bare, so a
     * null shows as the word null.
     */
    override fun toString(): String {
        return "PNDevice(appId='$appId', nanoId='$nanoId', email=$email, customUserId=$customUserId, os=$os, osVersion=$osVersion, osApi=$osApi, type=$type, model=$model, manufacturer=$manufacturer, country=$country, language=$language, timezone=$timezone, appVersion=$appVersion, appVersionCode=$appVersionCode, sessionCount=$sessionCount, firstSession=$firstSession, lastSession=$lastSession, unRegisteredAt=$unRegisteredAt, createdAt=$createdAt, registered=$registered)"
    }
}
