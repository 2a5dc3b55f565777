/*
 * Checks the response parsers directly, without a server. Each parser wraps an ApiRequestResult,
 * reads the "data" field of its JSON body and builds typed objects. When the body is not JSON or
 * an item lacks a required field, single-object parsers must give null data and list parsers an
 * empty list. One malformed item empties the whole list rather than being skipped. Codes and
 * relation symbols must map back to the same enums the request side sends.
 */
package io.pushnode.apiclient

import io.pushnode.apiclient.data.constants.PNAndroidLockScreenVisibility
import io.pushnode.apiclient.data.constants.PNAndroidNotificationPriority
import io.pushnode.apiclient.data.constants.PNConstrainOperator
import io.pushnode.apiclient.data.constants.PNConstraintRelation
import io.pushnode.apiclient.data.constants.PNNotificationScheduleState
import io.pushnode.apiclient.data.model.ApiRequestResult
import io.pushnode.apiclient.data.response.DeviceListApiRequestResult
import io.pushnode.apiclient.data.response.NotificationCreateBatchApiRequestResult
import io.pushnode.apiclient.data.response.NotificationCreateUpdateApiRequestResult
import io.pushnode.apiclient.data.response.NotificationListApiRequestResult
import io.pushnode.apiclient.data.response.SegmentCreateUpdateApiRequestResult
import io.pushnode.apiclient.data.response.SegmentListApiRequestResult
import org.json.JSONArray
import org.json.JSONObject
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class ResponseParsersTest {
    /**
     * Wraps any value in the {"data": ...} body the parsers read, as a 200 success result.
     */
    private fun result(data: Any?) = ApiRequestResult(httpCode = 200, success = true, result = JSONObject().put("data", data))

    /**
     * The second constraint has only an operator, which the parser must accept. stats leaves out
     * notSentCount and deliveredCount, which must then read as 0.
     */
    private fun schedule(id: String) = JSONObject()
        .put("notificationId", id).put("appId", "app").put("segmentId", "seg").put("title", "Hi").put("content", "Body")
        .put("constraints", JSONArray().put(JSONObject().put("field", "country").put("relation", "!=").put("value", "DE"))
            .put(JSONObject().put("operator", "OR")))
        .put("vibrationPattern", JSONArray(listOf(100, 200))).put("lightColor", "#ff0000")
        .put("bypassDND", true).put("androidLockscreenVisibility", -1).put("silent", false)
        .put("androidNotificationPriority", 1).put("timeToLiveDays", 3).put("sendAfter", 1000L).put("state", 4)
        .put("stats", JSONObject().put("sentCount", 5).put("clickedCount", 2).put("dismissedCount", 1))

    @Test
    fun notificationParsersReadTheScheduleWithConstraintsPatternAndStats() {
        val single = NotificationCreateUpdateApiRequestResult(result(schedule("n1"))).data!!
        val listed = NotificationListApiRequestResult(result(JSONArray().put(schedule("n1")))).data.single()
        // The single and the list parser must read the same object the same way.
        for (it in listOf(single, listed)) {
            assertEquals("n1", it.notificationId)
            assertEquals("Body", it.content)
            assertEquals(PNConstraintRelation.NOT_EQUALS, it.constraints[0].relation)
            assertEquals("DE", it.constraints[0].value)
            assertEquals(PNConstrainOperator.OR, it.constraints[1].operator)
            assertEquals(listOf(100L, 200L), it.vibrationPattern!!.toList())
            assertTrue(it.bypassDND)
            // Per these asserts, visibility -1 reads as SECRET, priority 1 as HIGH and state 4 as
            // CANCELLED.
            assertEquals(PNAndroidLockScreenVisibility.SECRET, it.androidLockscreenVisibility)
            assertEquals(PNAndroidNotificationPriority.HIGH, it.androidNotificationPriority)
            assertEquals(PNNotificationScheduleState.CANCELLED, it.state)
            assertEquals(listOf(5, 0, 0, 2, 1), it.stats!!.let { s -> listOf(s.sentCount, s.notSentCount, s.deliveredCount, s.clickedCount, s.dismissedCount) })
        }
    }

    @Test
    fun oneMalformedItemEmptiesAList() {
        // title is required, so removing it alone makes the item malformed.
        val brokenSchedule = schedule("n2").apply { remove("title") }
        assertTrue(NotificationListApiRequestResult(result(JSONArray().put(schedule("n1")).put(brokenSchedule))).data.isEmpty())
        assertNull(NotificationCreateUpdateApiRequestResult(result(brokenSchedule)).data)

        val segment = JSONObject().put("nanoId", "s1").put("appId", "app").put("name", "S").put("active", true).put("createdAt", 1L)
            .put("constraints", JSONArray().put(JSONObject().put("field", "language").put("relation", "==").put("value", "eng")))
        assertEquals("language", SegmentListApiRequestResult(result(JSONArray().put(segment))).data.single().constraints.single().field)
        // s2 has only a nanoId, so this list of two must come back empty.
        assertTrue(SegmentListApiRequestResult(result(JSONArray().put(segment).put(JSONObject().put("nanoId", "s2")))).data.isEmpty())
        assertEquals("s1", SegmentCreateUpdateApiRequestResult(result(segment)).data!!.nanoId)
    }

    @Test
    fun batchSuccessFollowsMessage() {
        // Each item's success follows its content: one with a notificationId succeeds, and one
        // with only a message fails and keeps that message.
        val batch = NotificationCreateBatchApiRequestResult(result(JSONArray().put(JSONObject().put("notificationId", "n1")).put(JSONObject().put("message", "title is blank")))).data
        assertTrue(batch[0].success)
        assertEquals("n1", batch[0].notificationId)
        assertFalse(batch[1].success)
        assertEquals("title is blank", batch[1].message)
    }

    @Test
    fun aNonJsonResultGivesNoData() {
        // A plain string result gives no data from any parser and no batch message.
        val text = ApiRequestResult(httpCode = 200, success = true, result = "not json")
        assertNull(NotificationCreateUpdateApiRequestResult(text).data)
        assertNull(SegmentCreateUpdateApiRequestResult(text).data)
        assertTrue(NotificationListApiRequestResult(text).data.isEmpty())
        assertTrue(DeviceListApiRequestResult(text).data.isEmpty())
        assertTrue(NotificationCreateBatchApiRequestResult(text).data.isEmpty())
        assertNull(NotificationCreateBatchApiRequestResult(text).message)
    }
}
