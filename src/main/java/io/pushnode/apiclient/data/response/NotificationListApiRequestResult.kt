/*
 * Turns the JSON body held by an ApiRequestResult into a list of PNNotificationSchedule objects.
 * The parsing runs once, the first time data is read. Each element of the "data" array is read
 * into its constraint, vibration pattern and stats values, which are then combined with required
 * and optional keys into one schedule. A constraint that fails to build is dropped on its own, but
 * any other parse error empties the whole list, so callers get all schedules or none. Equality and
 * hashing depend only on the wrapped ApiRequestResult, not on the parsed list.
 */
package io.pushnode.apiclient.data.response

import io.pushnode.apiclient.data.constants.PNAndroidLockScreenVisibility
import io.pushnode.apiclient.data.constants.PNAndroidNotificationPriority
import io.pushnode.apiclient.data.constants.PNConstrainOperator
import io.pushnode.apiclient.data.constants.PNConstraintRelation
import io.pushnode.apiclient.data.constants.PNNotificationScheduleState
import io.pushnode.apiclient.data.model.ApiRequestResult
import io.pushnode.apiclient.data.model.PNNConstraint
import io.pushnode.apiclient.data.model.PNNotificationSchedule
import io.pushnode.apiclient.data.model.PNNotificationScheduleStats
import org.json.JSONArray
import org.json.JSONObject

/**
 * apiResult is kept as a private property so that data, toString, equals and hashCode can read it,
 * and it is also handed to BaseApiRequestResult.
 */
class NotificationListApiRequestResult(private val apiResult: ApiRequestResult): BaseApiRequestResult(apiResult) {
    /**
     * Kotlin's default lazy runs this block once, under a lock, and caches the result; since every
     * exception is caught inside, reading data never throws and a failed parse stays cached as an
     * empty list.
     */
    val data: List<PNNotificationSchedule> by lazy {
        try {
            val resultList = mutableListOf<PNNotificationSchedule>()
            // A result that is not a JSONObject, or one without a "data" array, gives an empty
            // list instead of an error.
            val apiResultJsonObject = apiResult.result as? JSONObject
            val jsonArray: JSONArray =
                (if (apiResultJsonObject !== null) apiResultJsonObject.optJSONArray("data") else null)
                    ?: return@lazy emptyList<PNNotificationSchedule>()
            (0 until jsonArray.length()).forEach { index ->
                val dataJSONObject = jsonArray.getJSONObject(index)
                // These lists are created fresh for each element, so constraints and vibration
                // values never carry over from one schedule into the next.
                val constraintList = mutableListOf<PNNConstraint>()
                // optLong turns an entry that is not a number into 0, so [100, "x", 200] becomes
                // [100, 0, 200]; a missing "vibrationPattern" array leaves the pattern empty.
                val vibrationPatternList = mutableListOf<Long>()
                (dataJSONObject.optJSONArray("constraints"))?.let { constraintJSONArray ->
                    (0 until constraintJSONArray.length()).forEach { index ->
                        constraintJSONArray.getJSONObject(index).let { constraintJSONObject ->
                            val constraint = try {
                                // operator and relation are converted whenever their key exists,
                                // while field and value also need a non-null JSON value; a missing
                                // key leaves that property null. An entry that is not a JSON
                                // object fails in getJSONObject, which sits outside this try, and
                                // so empties the whole list.
                                PNNConstraint(
                                    operator = if (constraintJSONObject.has("operator")) PNConstrainOperator.getFromName(
                                        constraintJSONObject.optString("operator")
                                    ) else null,
                                    field = if (constraintJSONObject.has("field") && !constraintJSONObject.isNull(
                                            "field"
                                        )
                                    ) constraintJSONObject.optString(
                                        "field"
                                    ) else null,
                                    relation = if (constraintJSONObject.has("relation")) PNConstraintRelation.getFromRelation(
                                        constraintJSONObject.optString("relation")
                                    ) else null,
                                    value = if (constraintJSONObject.has("value") && !constraintJSONObject.isNull(
                                            "value"
                                        )
                                    ) constraintJSONObject.optString("value") else null,
                                )
                            } catch (e: Exception) {
                                // A constraint whose construction throws is left out without
                                // logging, and the schedule keeps its other constraints.
                                null
                            }
                            constraint?.let { pnConstraint -> constraintList.add(pnConstraint) }
                        }
                    }
                }

                (dataJSONObject.optJSONArray("vibrationPattern"))?.let { vibrationPatternJsonArray ->
                    (0 until vibrationPatternJsonArray.length()).forEach { index ->
                        vibrationPatternList.add(vibrationPatternJsonArray.optLong(index))
                    }
                }

                // Without a "stats" object the schedule gets null stats; with one, each missing
                // count defaults to 0, so {"sentCount": 5} gives 5 sent and 0 for the other four.
                val stats = (dataJSONObject.optJSONObject("stats"))?.let { statsJsonObject ->
                    PNNotificationScheduleStats(
                        sentCount = statsJsonObject.optInt("sentCount", 0),
                        notSentCount = statsJsonObject.optInt("notSentCount", 0),
                        deliveredCount = statsJsonObject.optInt("deliveredCount", 0),
                        clickedCount = statsJsonObject.optInt("clickedCount", 0),
                        dismissedCount = statsJsonObject.optInt("dismissedCount", 0)
                    )
                }

                // get* keys are required and a missing one aborts the whole list; opt* strings
                // become "" and completedAt, createdAt and updatedAt become 0 when absent.
                resultList.add(
                    PNNotificationSchedule(
                        notificationId = dataJSONObject.getString("notificationId"),
                        appId = dataJSONObject.getString("appId"),
                        segmentId = dataJSONObject.optString("segmentId"),
                        title = dataJSONObject.getString("title"),
                        subtitle = dataJSONObject.optString("subtitle"),
                        content = dataJSONObject.getString("content"),
                        ticker = dataJSONObject.optString("ticker"),
                        androidChannelName = dataJSONObject.optString("androidChannelName"),
                        constraints = constraintList.toTypedArray(),
                        threadId = dataJSONObject.optString("threadId"),
                        largeImageUrl = dataJSONObject.optString("largeImageUrl"),
                        bigPictureUrl = dataJSONObject.optString("bigPictureUrl"),
                        vibrationPattern = vibrationPatternList.toTypedArray(),
                        lightColor = dataJSONObject.optString("lightColor"),
                        bypassDND = dataJSONObject.getBoolean("bypassDND"),
                        androidLockscreenVisibility = PNAndroidLockScreenVisibility.getFrom(
                            dataJSONObject.getInt(
                                "androidLockscreenVisibility"
                            )
                        ),
                        isSilent = dataJSONObject.getBoolean("silent"),
                        data = dataJSONObject.optString("data"),
                        androidNotificationPriority = PNAndroidNotificationPriority.getFrom(
                            dataJSONObject.getInt(
                                "androidNotificationPriority"
                            )
                        ),
                        timeToLiveDays = dataJSONObject.getInt("timeToLiveDays"),
                        completedAt = dataJSONObject.optLong("completedAt"),
                        sendAfter = dataJSONObject.getLong("sendAfter"),
                        state = PNNotificationScheduleState.getFrom(dataJSONObject.getInt("state")),
                        stats = stats,
                        createdAt = dataJSONObject.optLong("createdAt"),
                        updatedAt = dataJSONObject.optLong("updatedAt")
                    )
                )
            }.let { return@lazy resultList }
        } catch (e: Exception) {
            // This is reached by a missing required key, a value of the wrong type, an element
            // that is not an object, or an exception from a getFrom lookup; one bad schedule out
            // of ten therefore yields an empty list, not nine schedules.
            e.printStackTrace()
            return@lazy emptyList()
        }
    }

    /**
     * Reading data here runs the one-time parse if nothing has read it yet.
     */
    override fun toString(): String {
        return "DeviceListApiRequestResult(apiResult=$apiResult, list=$data)"
    }

    /**
     * Two results are equal when their classes match and their apiResult values are equal; the
     * parsed list comes from apiResult, so it is not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NotificationListApiRequestResult

        if (apiResult != other.apiResult) return false

        return true
    }

    /**
     * Hashing only apiResult keeps hashCode consistent with equals.
     */
    override fun hashCode(): Int {
        return apiResult.hashCode()
    }
}
