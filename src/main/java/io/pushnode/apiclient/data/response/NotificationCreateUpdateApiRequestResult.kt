/*
 * Wraps the result of a notification create or update call and lazily parses its "data" object
 * into a single schedule model, or null on failure. Parsing runs in stages over that one object:
 * first the constraints array, the vibration pattern array and the optional stats object, then the
 * scalar fields, and finally everything goes to the schedule constructor. An error inside one
 * constraint is printed and only that constraint is dropped; any other error prints a stack trace
 * and makes the whole property null. toString never touches data, and equality and hashing use
 * only the wrapped result.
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
import org.json.JSONObject

class NotificationCreateUpdateApiRequestResult(private val apiResult: ApiRequestResult) :
    BaseApiRequestResult(apiResult) {
    /**
     * Computed once, by lazy. It is null when the wrapped result is not a JSONObject. It is also
     * null, with a printed stack trace, when "data" is missing or any required field below is
     * missing or of the wrong type.
     */
    val data: PNNotificationSchedule? by lazy {
        try {
            (apiResult.result as? JSONObject)?.getJSONObject("data")?.let { data ->
                val constraintList = mutableListOf<PNNConstraint>()
                val vibrationPatternList = mutableListOf<Long>()
                data.optJSONArray("constraints")?.let { constraintJsonArray ->
                    for (j in 0 until constraintJsonArray.length()) {
                        // Each constraint is parsed inside its own try. One that throws is printed
                        // and becomes null, and the trailing let skips nulls, so a bad constraint
                        // is dropped while the rest of the schedule still parses.
                        constraintJsonArray.getJSONObject(j)?.let { constraintJsonObject ->
                            try {
                                // Each part stays null unless its key exists and holds a non-null
                                // JSON value, and the isNull check keeps a JSON null from being
                                // read as text through optString. For example,
                                // {"field":"x","value":null} gives field "x" with a null value,
                                // operator and relation.
                                var field: String? = null
                                var operator: PNConstrainOperator? = null
                                var relation: PNConstraintRelation? = null
                                var value: String? = null

                                if (constraintJsonObject.has("field") && !constraintJsonObject.isNull("field")) {
                                    field = constraintJsonObject.optString("field")
                                }

                                if (constraintJsonObject.has("value") && !constraintJsonObject.isNull("value")) {
                                    value = constraintJsonObject.optString("value")
                                }

                                if (constraintJsonObject.has("operator") && !constraintJsonObject.isNull("operator")) {
                                    val operatorStr =
                                        constraintJsonObject.optString("operator")
                                    // The raw operator string is mapped through
                                    // PNConstrainOperator.getFromName, and relation below through
                                    // getFromRelation, so the model holds enum values rather than
                                    // text.
                                    operator = PNConstrainOperator.getFromName(operatorStr)
                                }

                                if (constraintJsonObject.has("relation") && !constraintJsonObject.isNull("relation")) {
                                    val relationStr =
                                        constraintJsonObject.optString("relation")
                                    relation = PNConstraintRelation.getFromRelation(relationStr)
                                }

                                PNNConstraint(
                                    operator = operator,
                                    field = field,
                                    relation = relation,
                                    value = value
                                )
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                        }?.let { constraint ->
                            constraintList.add(constraint)
                        }
                    }
                }

                data.optJSONArray("vibrationPattern")?.let { vibrationPatternJSONArray ->
                    for (q in 0 until vibrationPatternJSONArray.length()) {
                        // optLong yields 0 for an entry that is not a number, so the pattern keeps
                        // its length: [100, "x", 300] becomes [100, 0, 300].
                        vibrationPatternJSONArray.optLong(q).let { vibrationPattern ->
                            vibrationPatternList.add(vibrationPattern)
                        }
                    }
                }

                // Parse stats if available
                val stats = data.optJSONObject("stats")?.let { statsJson ->
                    PNNotificationScheduleStats(
                        sentCount = statsJson.optInt("sentCount", 0),
                        notSentCount = statsJson.optInt("notSentCount", 0),
                        deliveredCount = statsJson.optInt("deliveredCount", 0),
                        clickedCount = statsJson.optInt("clickedCount", 0),
                        dismissedCount = statsJson.optInt("dismissedCount", 0)
                    )
                }

                // notificationId, appId, title and content are read with get*, so a missing one
                // throws and data becomes null. The opt* strings default to an empty string.
                val notificationId = data.getString("notificationId")
                val appId = data.getString("appId")
                val segmentId = data.optString("segmentId")
                val title = data.getString("title")
                val subtitle = data.optString("subtitle")
                val content = data.getString("content")
                val ticker = data.optString("ticker")
                val androidChannelName = data.optString("androidChannelName")
                // Both lists are complete by this point because their loops ran above, and they
                // are copied into arrays for the model.
                val constraints = constraintList.toTypedArray()
                val threadId = data.optString("threadId")
                val largeImageUrl = data.optString("largeImageUrl")
                val bigPictureUrl = data.optString("bigPictureUrl")
                val vibrationPattern = vibrationPatternList.toTypedArray()
                val lightColor = data.optString("lightColor")
                // bypassDND, silent, the two Android int codes, timeToLiveDays, sendAfter and
                // state are also required. The int codes are converted through their constants'
                // getFrom lookups.
                val bypassDND = data.getBoolean("bypassDND")
                val androidLockscreenVisibility =
                    PNAndroidLockScreenVisibility.getFrom(
                        data.getInt("androidLockscreenVisibility")
                    )
                val silent = data.getBoolean("silent")
                // This reads a nested "data" key inside the data object as a string, separate from
                // the outer "data" that holds the whole schedule.
                val additionalData = data.optString("data")
                val androidNotificationPriority =
                    PNAndroidNotificationPriority.getFrom(
                        data.getInt("androidNotificationPriority")
                    )
                val timeToLiveDays = data.getInt("timeToLiveDays")
                // This is 0 when completedAt is absent, as are createdAt and updatedAt below.
                val completedAt = data.optLong("completedAt")
                val sendAfter = data.getLong("sendAfter")
                val state = PNNotificationScheduleState.getFrom(data.getInt("state"))

                PNNotificationSchedule(
                    notificationId = notificationId,
                    appId = appId,
                    segmentId = segmentId,
                    title = title,
                    subtitle = subtitle,
                    content = content,
                    ticker = ticker,
                    androidChannelName = androidChannelName,
                    constraints = constraints,
                    threadId = threadId,
                    largeImageUrl = largeImageUrl,
                    bigPictureUrl = bigPictureUrl,
                    vibrationPattern = vibrationPattern,
                    lightColor = lightColor,
                    bypassDND = bypassDND,
                    androidLockscreenVisibility = androidLockscreenVisibility,
                    isSilent = silent,
                    data = additionalData,
                    androidNotificationPriority = androidNotificationPriority,
                    timeToLiveDays = timeToLiveDays,
                    completedAt = completedAt,
                    sendAfter = sendAfter,
                    state = state,
                    stats = stats,
                    createdAt = data.optLong("createdAt"),
                    updatedAt = data.optLong("updatedAt")
                )
            }
        } catch (e: Exception) {
            // Only failures outside a single constraint reach here, and they yield null rather
            // than a partly filled schedule.
            e.printStackTrace()
            null
        }
    }

    override fun toString(): String {
        // This prints only the wrapped result, so it never triggers the lazy parse.
        return "NotificationCreateUpdateApiRequestResult(apiResult=$apiResult)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NotificationCreateUpdateApiRequestResult

        // Only the wrapped result is compared, as in hashCode, so the parsed schedule and its
        // array fields never take part in equality.
        if (apiResult != other.apiResult) return false

        return true
    }

    override fun hashCode(): Int {
        return apiResult.hashCode()
    }
}
