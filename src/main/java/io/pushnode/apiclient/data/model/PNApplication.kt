/*
 * Models an application record with ids, a key, a name, optional package details, a type and
 * timestamps, compared and hashed by every field. The constructor only takes values, and the init
 * block copies each one into a mutable open property, so instances can be edited afterwards and
 * subclasses may override the properties.
 */
package io.pushnode.apiclient.data.model

import io.pushnode.apiclient.data.constants.PNApplicationType

open class PNApplication(
    appId: String,
    apiKey: String,
    name: String,
    description: String?,
    packageName: String?,
    packageAppId: String?,
    type: PNApplicationType,
    createdAt: Long,
    updatedAt: Long?
) {
    /**
     * These defaults are replaced by the init block on every construction and only hold before it
     * runs.
     */
    open var appId: String = ""
    open var apiKey: String = ""
    open var name: String = ""
    open var description: String? = null
    open var type: PNApplicationType = PNApplicationType.OTHER
    open var packageName: String? = null
    open var packageAppId: String? = null
    open var updatedAt: Long? = null
    open var createdAt: Long = 0

    init {
        this.appId = appId
        this.apiKey = apiKey
        this.name = name
        this.description = description
        this.packageName = packageName
        this.packageAppId = packageAppId
        this.type = type
        this.createdAt = createdAt
        this.updatedAt = updatedAt
    }

    /**
     * Requires the exact same runtime class, so a subclass and its base never compare equal even
     * with identical fields.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PNApplication

        if (appId != other.appId) return false
        if (apiKey != other.apiKey) return false
        if (name != other.name) return false
        if (description != other.description) return false
        if (type != other.type) return false
        if (packageName != other.packageName) return false
        if (packageAppId != other.packageAppId) return false
        if (updatedAt != other.updatedAt) return false
        if (createdAt != other.createdAt) return false

        return true
    }

    /**
     * Combines fields in the same order as equals, with null counting as 0; because every property
     * is mutable, changing one after the object is used as a hash set element or map key leaves it
     * in the wrong bucket.
     */
    override fun hashCode(): Int {
        var result = appId.hashCode()
        result = 31 * result + apiKey.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + type.hashCode()
        result = 31 * result + (packageName?.hashCode() ?: 0)
        result = 31 * result + (packageAppId?.hashCode() ?: 0)
        result = 31 * result + (updatedAt?.hashCode() ?: 0)
        result = 31 * result + createdAt.hashCode()
        return result
    }

    override fun toString(): String {
        return "PNApplication(appId='$appId', apiKey='$apiKey', name='$name', description=$description, type=$type, packageName=$packageName, packageAppId=$packageAppId, updatedAt=$updatedAt, createdAt=$createdAt)"
    }
}
