/*
 * Models one push notification schedule and turns its client-set fields into an org.json
 * JSONObject for sending. The long constructor rebuilds a schedule that already has an id, state,
 * stats and timestamps. The short one builds a new schedule that starts QUEUED, has an empty id
 * and takes its creation time from the clock. equals and hashCode compare the two arrays by
 * content and every other property by value, so instances that hold equal data match. toString
 * prints the arrays' elements rather than their identities.
 */
package io.pushnode.apiclient.data.model

import io.pushnode.apiclient.data.constants.PNAndroidLockScreenVisibility
import io.pushnode.apiclient.data.constants.PNAndroidNotificationPriority
import io.pushnode.apiclient.data.constants.PNNotificationScheduleState
import org.json.JSONArray
import org.json.JSONObject

/**
 * Schedule for one push notification. Every constructor assigns each property; the initializers
 * are only the defaults Kotlin requires. toJSONObject sends only the fields a client
 * sets; notificationId, createdAt, updatedAt, completedAt, state and stats are never written to
 * it.
 */
open class PNNotificationSchedule {
    open var notificationId: String = ""
    open var appId: String = ""
    open var segmentId: String? = null
    open var title: String = ""
    open var subtitle: String? = null
    open var content: String = ""
    open var ticker: String? = null
    open var threadId: String? = null
    open var androidChannelName: String? = null
    open var largeImageUrl: String? = null
    open var bigPictureUrl: String? = null
    /**
     * Stored as boxed Longs. toJSONObject sends it as a JSON array, and equals and hashCode
     * compare it element by element.
     */
    open var vibrationPattern: Array<Long>? = null
    /**
     * Serialized under the key "ledLightColor", not "lightColor".
     */
    open var lightColor: String? = null
    open var bypassDND: Boolean = false
    /**
     * Only its code value goes into the JSON.
     */
    open var androidLockscreenVisibility: PNAndroidLockScreenVisibility = PNAndroidLockScreenVisibility.PUBLIC
    open var silent: Boolean = false
    open var data: String? = null
    /**
     * Only its priority value goes into the JSON, under the key "priority".
     */
    open var androidNotificationPriority: PNAndroidNotificationPriority = PNAndroidNotificationPriority.NORMAL
    /**
     * Stays 0L only if a constructor does not set it; both constructors do.
     */
    open var createdAt: Long = 0L
    open var updatedAt: Long? = null
    open var completedAt: Long? = null
    open var timeToLiveDays: Int = 0
    open var sendAfter: Long? = null
    open var state: PNNotificationScheduleState = PNNotificationScheduleState.UNKNOWN

    /**
     * Compared by content in equals. Each element is serialized through its own toJSONObject.
     */
    open var constraints: Array<PNNConstraint> = emptyArray()

    open var stats: PNNotificationScheduleStats? = null

    /**
     * Full form for a schedule that already exists, carrying its id, completion time, state,
     * stats and its creation and update times.
     */
    constructor(
        notificationId: String,
        appId: String,
        segmentId: String?,
        title: String,
        subtitle: String?,
        content: String,
        ticker: String?,
        androidChannelName: String?,
        constraints: Array<PNNConstraint>,
        threadId: String?,
        largeImageUrl: String?,
        bigPictureUrl: String?,
        vibrationPattern: Array<Long>?,
        lightColor: String?,
        bypassDND: Boolean,
        androidLockscreenVisibility: PNAndroidLockScreenVisibility,
        isSilent: Boolean,
        data: String?,
        androidNotificationPriority: PNAndroidNotificationPriority,
        timeToLiveDays: Int,
        completedAt: Long?,
        sendAfter: Long?,
        state: PNNotificationScheduleState,
        stats: PNNotificationScheduleStats?,
        createdAt: Long,
        updatedAt: Long?
    ) {
        this.notificationId = notificationId
        this.appId = appId
        this.segmentId = segmentId
        this.title = title
        this.subtitle = subtitle
        this.content = content
        this.ticker = ticker
        this.androidChannelName = androidChannelName
        this.threadId = threadId
        this.largeImageUrl = largeImageUrl
        this.bigPictureUrl = bigPictureUrl
        this.vibrationPattern = vibrationPattern
        this.lightColor = lightColor
        this.bypassDND = bypassDND
        this.androidLockscreenVisibility = androidLockscreenVisibility
        this.silent = isSilent
        this.data = data
        this.androidNotificationPriority = androidNotificationPriority
        this.timeToLiveDays = timeToLiveDays
        // Temporary value: the assignment from the createdAt parameter further down replaces it,
        // so the caller's timestamp is what remains.
        this.createdAt = System.currentTimeMillis()
        this.completedAt = completedAt
        this.stats = stats
        this.sendAfter = sendAfter
        // Assigns the same value a second time; the result is unchanged.
        this.androidChannelName = androidChannelName
        this.state = state
        this.constraints = constraints
        // Runs after the clock assignment above, so a rebuilt schedule keeps its stored creation
        // time instead of the current time.
        this.createdAt = createdAt
        this.updatedAt = updatedAt
    }

    /**
     * Form for a new schedule. It has no id, state, stats, completedAt, createdAt or updatedAt
     * parameters, so updatedAt keeps its null default and the state is fixed to QUEUED.
     */
    constructor(
        appId: String,
        segmentId: String?,
        title: String,
        subtitle: String?,
        content: String,
        ticker: String?,
        androidChannelName: String?,
        constraints: Array<PNNConstraint>,
        threadId: String?,
        largeImageUrl: String?,
        bigPictureUrl: String?,
        vibrationPattern: Array<Long>?,
        lightColor: String?,
        bypassDND: Boolean,
        androidLockscreenVisibility: PNAndroidLockScreenVisibility,
        isSilent: Boolean,
        data: String?,
        androidNotificationPriority: PNAndroidNotificationPriority,
        timeToLiveDays: Int,
        sendAfter: Long?
    ) {
        // Empty because this form takes no id.
        this.notificationId = ""
        this.appId = appId
        this.segmentId = segmentId
        this.title = title
        this.subtitle = subtitle
        this.content = content
        this.ticker = ticker
        this.androidChannelName = androidChannelName
        this.threadId = threadId
        this.largeImageUrl = largeImageUrl
        this.bigPictureUrl = bigPictureUrl
        this.vibrationPattern = vibrationPattern
        this.lightColor = lightColor
        this.bypassDND = bypassDND
        this.androidLockscreenVisibility = androidLockscreenVisibility
        this.silent = isSilent
        this.data = data
        this.androidNotificationPriority = androidNotificationPriority
        this.timeToLiveDays = timeToLiveDays
        // Uses the current clock time. Two schedules built from identical arguments in different
        // milliseconds therefore have different createdAt values and are not equal.
        this.createdAt = System.currentTimeMillis()
        // No completedAt or stats parameter exists in this form, so these two lines assign each
        // property its current value. Both stay null.
        this.completedAt = completedAt
        this.stats = stats
        this.sendAfter = sendAfter
        this.androidChannelName = androidChannelName
        // Every schedule built through this form starts in QUEUED.
        this.state = PNNotificationScheduleState.QUEUED
        this.constraints = constraints
    }

    /**
     * Builds the request body by chained puts. With org.json, putting a null value removes the
     * key, so null optional fields such as subtitle, segmentId or sendAfter are left out rather
     * than sent as JSON null. Keys always present are constraints (possibly an empty array),
     * appId, title, content, bypassDND, androidLockscreenVisibility, silent, priority and
     * timeToLiveDays.
     */
    fun toJSONObject(): JSONObject {
        return JSONObject(
        ).put(
            "vibrationPattern", vibrationPattern?.let { JSONArray(it) }
        ).put(
            "constraints", JSONArray(constraints.map {
                // Each constraint is converted separately, and the results are wrapped in a
                // JSONArray in the list's order.
                it.toJSONObject()
            }.toTypedArray())
        ).put(
            "appId", appId
        ).put(
            "segmentId", segmentId
        ).put(
            "title", title
        ).put(
            "subtitle", subtitle
        ).put(
            "content", content
        ).put(
            "ticker", ticker
        ).put(
            "androidChannelName", androidChannelName
        ).put(
            "threadId", threadId
        ).put(
            "largeImageUrl", largeImageUrl
        ).put(
            "bigPictureUrl", bigPictureUrl
        ).put(
            "ledLightColor", lightColor
        ).put(
            "bypassDND", bypassDND
        ).put(
            "androidLockscreenVisibility", androidLockscreenVisibility.code
        ).put(
            "silent", silent
        ).put(
            "data", data
        ).put(
            "priority", androidNotificationPriority.priority
        ).put(
            "timeToLiveDays", timeToLiveDays
        ).put(
            "sendAfter", sendAfter
        )
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class is open, but this check makes a subclass instance never equal to a base
        // instance even when every field matches.
        if (javaClass != other?.javaClass) return false

        other as PNNotificationSchedule

        if (notificationId != other.notificationId) return false
        if (appId != other.appId) return false
        if (segmentId != other.segmentId) return false
        if (title != other.title) return false
        if (subtitle != other.subtitle) return false
        if (content != other.content) return false
        if (ticker != other.ticker) return false
        if (threadId != other.threadId) return false
        if (androidChannelName != other.androidChannelName) return false
        if (largeImageUrl != other.largeImageUrl) return false
        if (bigPictureUrl != other.bigPictureUrl) return false
        // Arrays use identity for ==, so this branch compares contents. Two nulls match, while one
        // null and one array do not.
        if (vibrationPattern != null) {
            if (other.vibrationPattern == null) return false
            if (!vibrationPattern.contentEquals(other.vibrationPattern)) return false
        } else if (other.vibrationPattern != null) return false
        if (lightColor != other.lightColor) return false
        if (bypassDND != other.bypassDND) return false
        if (androidLockscreenVisibility != other.androidLockscreenVisibility) return false
        if (silent != other.silent) return false
        if (data != other.data) return false
        if (androidNotificationPriority != other.androidNotificationPriority) return false
        // The timestamps take part in equality, so the same content created at different times
        // does not compare equal.
        if (createdAt != other.createdAt) return false
        if (updatedAt != other.updatedAt) return false
        if (completedAt != other.completedAt) return false
        if (timeToLiveDays != other.timeToLiveDays) return false
        if (sendAfter != other.sendAfter) return false
        if (state != other.state) return false
        // Compared element by element, so the order of constraints matters.
        if (!constraints.contentEquals(other.constraints)) return false
        if (stats != other.stats) return false

        return true
    }

    override fun hashCode(): Int {
        // Uses the usual 31-multiplier fold over the same properties equals checks, keeping equal
        // objects' hashes identical. Each null nullable property adds 0 before the next
        // multiplication.
        var result = notificationId.hashCode()
        result = 31 * result + appId.hashCode()
        result = 31 * result + (segmentId?.hashCode() ?: 0)
        result = 31 * result + title.hashCode()
        result = 31 * result + (subtitle?.hashCode() ?: 0)
        result = 31 * result + content.hashCode()
        result = 31 * result + (ticker?.hashCode() ?: 0)
        result = 31 * result + (threadId?.hashCode() ?: 0)
        result = 31 * result + (androidChannelName?.hashCode() ?: 0)
        result = 31 * result + (largeImageUrl?.hashCode() ?: 0)
        result = 31 * result + (bigPictureUrl?.hashCode() ?: 0)
        // contentHashCode matches the contentEquals used in equals. A plain hashCode would give
        // equal patterns different hashes.
        result = 31 * result + (vibrationPattern?.contentHashCode() ?: 0)
        result = 31 * result + (lightColor?.hashCode() ?: 0)
        result = 31 * result + bypassDND.hashCode()
        result = 31 * result + androidLockscreenVisibility.hashCode()
        result = 31 * result + silent.hashCode()
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + androidNotificationPriority.hashCode()
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + (updatedAt?.hashCode() ?: 0)
        result = 31 * result + (completedAt?.hashCode() ?: 0)
        // An Int is added directly as its own hash; for example, 7 days adds 7.
        result = 31 * result + timeToLiveDays
        result = 31 * result + (sendAfter?.hashCode() ?: 0)
        result = 31 * result + state.hashCode()
        result = 31 * result + constraints.contentHashCode()
        result = 31 * result + (stats?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // Local copies shadow the properties so the template shows elements, for example [100,
        // 200], instead of an array reference.
        val vibrationPattern: String? = vibrationPattern?.contentToString()
        val constraints: String = constraints.contentToString()
        // Non-null String properties are printed in quotes, and nullable ones without quotes, so a
        // null shows as null. segmentId is not included in the output.
        return "PNNotificationSchedule(notificationId='$notificationId', appId='$appId', " + "title='$title', " + "subtitle=$subtitle, " + "content='$content', " + "ticker=$ticker, " + "threadId=$threadId, " + "androidChannelName=$androidChannelName, " + "largeImageUrl=$largeImageUrl, " + "bigPictureUrl=$bigPictureUrl, " + "vibrationPattern=$vibrationPattern, " + "lightColor=$lightColor, " + "bypassDND=$bypassDND, " + "androidLockscreenVisibility=$androidLockscreenVisibility, " + "silent=$silent, " + "data=$data, " + "androidNotificationPriority=$androidNotificationPriority, " + "createdAt=$createdAt, " + "updatedAt=$updatedAt, " + "completedAt=$completedAt, " + "timeToLiveDays=$timeToLiveDays, " + "sendAfter=$sendAfter, " + "state=$state, " + "constraints=$constraints, " + "stats=$stats" + ")"
    }
}
