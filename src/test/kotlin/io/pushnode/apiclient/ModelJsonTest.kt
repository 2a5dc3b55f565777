/*
 * Checks how request models become JSON for sending. Enum fields must go out in their wire form: a
 * relation symbol, an operator name, and numeric codes for lock-screen visibility and priority.
 * Fields left null must be left out of the object, not written as JSON null.
 */
package io.pushnode.apiclient

import io.pushnode.apiclient.data.constants.PNAndroidLockScreenVisibility
import io.pushnode.apiclient.data.constants.PNAndroidNotificationPriority
import io.pushnode.apiclient.data.constants.PNConstrainOperator
import io.pushnode.apiclient.data.constants.PNConstraintRelation
import io.pushnode.apiclient.data.model.PNNConstraint
import io.pushnode.apiclient.data.model.PNNotificationSchedule
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class ModelJsonTest {
    @Test
    fun constraintSendsSymbolsAndLeavesNullsOut() {
        val json = PNNConstraint(null, "country", PNConstraintRelation.HIGHER_THAN_OR_EQUAL, "DE").toJSONObject()
        // The key set must equal exactly these three keys, so the null operator must not be
        // written at all.
        assertEquals(setOf("field", "relation", "value"), json.keySet())
        assertEquals(">=", json.getString("relation"))
        assertEquals("OR", PNNConstraint(PNConstrainOperator.OR, null, null, null).toJSONObject().getString("operator"))
    }

    @Test
    fun scheduleSendsCodesAndLeavesNullsOut() {
        val json = PNNotificationSchedule(
            "app", null, "Title", null, "Body", null, null,
            arrayOf(PNNConstraint(null, "language", PNConstraintRelation.EQUALS, "eng")),
            null, null, null, arrayOf(10L, 20L), "#00ff00", true,
            PNAndroidLockScreenVisibility.SECRET, true, null, PNAndroidNotificationPriority.HIGH, 7, null
        ).toJSONObject()

        // SECRET is expected to go out as -1, and HIGH priority as 1.
        assertEquals(-1, json.getInt("androidLockscreenVisibility"))
        assertEquals(1, json.getInt("priority"))
        assertEquals("#00ff00", json.getString("ledLightColor"))
        assertEquals(listOf(10L, 20L), json.getJSONArray("vibrationPattern").toList())
        assertEquals("==", json.getJSONArray("constraints").getJSONObject(0).getString("relation"))
        assertEquals(listOf("app", "Title", "Body", true, true, 7), listOf("appId", "title", "content", "bypassDND", "silent", "timeToLiveDays").map { json.get(it) })
        // The key is passed as the assertion message, so a failure names the key that was written.
        listOf("segmentId", "subtitle", "ticker", "androidChannelName", "threadId", "largeImageUrl", "bigPictureUrl", "data", "sendAfter", "notificationId", "state")
            .forEach { assertFalse(json.has(it), it) }
    }
}
