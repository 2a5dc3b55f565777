/*
 * Runs the public calls of PushNodeApiClient against a PNApiStandIn that is started once before
 * all tests and stopped after them. All tests share one client, built from the first account and
 * application in stubs/data.json. The server keeps devices, segments and notifications in memory
 * across tests, so each test creates its own records and reads them back by id. The two helpers
 * fill every parameter with fixed values, so a test overrides only the fields it checks.
 */
package io.pushnode.apiclient

import io.pushnode.apiclient.data.constants.PNAndroidLockScreenVisibility
import io.pushnode.apiclient.data.constants.PNAndroidNotificationPriority
import io.pushnode.apiclient.data.constants.PNApplicationType
import io.pushnode.apiclient.data.constants.PNConstraintRelation
import io.pushnode.apiclient.data.constants.PNDeviceOS
import io.pushnode.apiclient.data.constants.PNDeviceType
import io.pushnode.apiclient.data.constants.PNNotificationDeviceActionType
import io.pushnode.apiclient.data.constants.PNNotificationScheduleState
import io.pushnode.apiclient.data.model.PNNConstraint
import io.pushnode.apiclient.data.model.PNNotificationSchedule
import io.pushnode.apiclient.exception.PNApiHostIdentityVerificationException
import io.pushnode.apiclient.exception.PNApiRequestHeadersException
import io.pushnode.apiclient.exception.PNApiRequestParametersException
import io.pushnode.standin.PNApiStandIn
import org.json.JSONObject
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.BeforeAll
import java.io.File
import java.net.ServerSocket
import java.util.Locale
import java.util.TimeZone
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue

/**
 * Every public call of the client against the API stand-in from stubs/, started here on the port
 * the build reserved and trusted through the build's javax.net.ssl.trustStore setting.
 */
class PushNodeApiClientTest {
    companion object {
        /**
         * The build must set standin.port; if it is absent or not a number, toInt throws and the
         * whole class fails before any test runs.
         */
        private val port = System.getProperty("standin.port").toInt()
        private lateinit var standIn: PNApiStandIn

        private val account = JSONObject(File("stubs/data.json").readText()).getJSONArray("accounts").getJSONObject(0)
        private val application = account.getJSONArray("applications").getJSONObject(0)
        private val client = PushNodeApiClient(account.getString("authenticationHash"), application.getString("appId"), application.getString("apiKey"))

        @BeforeAll
        @JvmStatic
        fun start() {
            standIn = PNApiStandIn(port).start()
        }

        @AfterAll
        @JvmStatic
        fun stop() = standIn.stop()
    }

    /**
     * With nanoId null the server makes a new device and returns its nanoId in data; passing that
     * nanoId back updates the same record.
     */
    private fun createDevice(nanoId: String? = null, model: String? = "Pixel 8", pushToken: String = "token-1") = client.deviceCreateOrUpdate(
        nanoId = nanoId, type = PNDeviceType.PHONE, model = model, manufacturer = "Google", os = PNDeviceOS.ANDROID,
        systemVersion = "14", systemAPI = "34", appVersion = "2.1", appVersionCode = 21, sessionCount = 3,
        firstSessionMillis = 1_000L, lastSessionMillis = 2_000L, registered = null, unregisteredAt = null, pushToken = pushToken,
        customUserId = "user-1", email = "user@example.org", locale = Locale.US, timezone = TimeZone.getTimeZone("Europe/Berlin")
    )

    /**
     * With notificationId null a new schedule is made; with an existing id, that schedule is
     * updated in place.
     */
    private fun createNotification(notificationId: String? = null, segmentId: String? = null, title: String = "Sale", content: String = "Half price today") =
        client.notificationCreateOrUpdate(
            notificationId = notificationId, segmentId = segmentId, title = title, subtitle = null, content = content, ticker = null,
            sendAfter = null, threadId = "t1", androidChannelName = "offers", largeImageUrl = null, bigPictureUrl = null,
            vibrationPattern = arrayOf(100L, 50L), silent = false, data = "{\"k\":1}", bypassDND = false,
            androidLockScreenVisibility = PNAndroidLockScreenVisibility.PRIVATE, timeToLiveDays = 2,
            notificationPriority = PNAndroidNotificationPriority.HIGH, ledLightColor = "#00ff00",
            constraints = arrayOf(PNNConstraint(null, "country", PNConstraintRelation.EQUALS, "US"))
        )

    @Test
    fun deviceCreateUpdateAndList() {
        val nanoId = createDevice().data!!
        assertTrue(nanoId.isNotBlank())
        // The update must return the same nanoId rather than make a new device.
        assertEquals(nanoId, createDevice(nanoId = nanoId, model = "Pixel 9").data)

        val device = client.deviceList(nanoId).data.single()
        assertEquals("Pixel 9", device.model)
        assertEquals(PNDeviceOS.ANDROID, device.os)
        assertEquals(PNDeviceType.PHONE, device.type)
        // Language, country and timezone are expected to be derived from Locale.US and the
        // TimeZone passed; the language comes back as the three-letter code.
        assertEquals(listOf("eng", "US", "Europe/Berlin"), listOf(device.language, device.country, device.timezone))
        assertEquals(21, device.appVersionCode)
        // registered was passed as null, yet the stored device must read true.
        assertTrue(device.registered)
        assertTrue(client.deviceList(null).data.any { it.nanoId == nanoId })
    }

    @Test
    fun segmentCreateUpdateListAndRemove() {
        val created = client.segmentCreateOrUpdate(null, "Americans", true, arrayOf(PNNConstraint(null, "country", PNConstraintRelation.EQUALS, "US"))).data!!
        val updated = client.segmentCreateOrUpdate(created.nanoId, "Germans", false, arrayOf(PNNConstraint(null, "country", PNConstraintRelation.NOT_EQUALS, "DE"))).data!!
        assertEquals(created.nanoId, updated.nanoId)
        // updatedAt is set only when an existing segment is changed, so it is checked on the
        // update's result.
        assertTrue(updated.updatedAt!! > 0)

        val listed = client.segmentList(created.nanoId).data.single()
        assertEquals("Germans", listed.name)
        assertFalse(listed.active)
        assertEquals(PNConstraintRelation.NOT_EQUALS, listed.constraints.single().relation)

        assertTrue(client.segmentRemove(created.nanoId).success)
        assertTrue(client.segmentList(created.nanoId).data.isEmpty())
        // A second remove of the same id must give 404.
        assertEquals(404, client.segmentRemove(created.nanoId).code)
    }

    @Test
    fun notificationCreateOrUpdateAndList() {
        val segmentId = client.segmentCreateOrUpdate(null, "All", true, arrayOf()).data!!.nanoId
        val created = createNotification(segmentId = segmentId).data!!
        // A new notification must come back QUEUED, with its enum fields and light color intact;
        // the request's ledLightColor returns as lightColor.
        assertEquals(PNNotificationScheduleState.QUEUED, created.state)
        assertEquals(PNAndroidNotificationPriority.HIGH, created.androidNotificationPriority)
        assertEquals(PNAndroidLockScreenVisibility.PRIVATE, created.androidLockscreenVisibility)
        assertEquals("#00ff00", created.lightColor)
        assertEquals(listOf(100L, 50L), created.vibrationPattern!!.toList())

        createNotification(notificationId = created.notificationId, title = "Sale ends")
        val listed = client.notificationList(created.notificationId).data.single()
        assertEquals("Sale ends", listed.title)
        // The update must keep createdAt; updatedAt may equal it when both fall in the same
        // millisecond, hence the >= check below.
        assertEquals(created.createdAt, listed.createdAt)
        assertTrue(listed.updatedAt!! >= listed.createdAt)
        assertEquals(segmentId, listed.segmentId)
        assertEquals("US", listed.constraints.single().value)
        assertEquals(404, createNotification(segmentId = "no-such-segment").code)
    }

    @Test
    fun notificationsCreateBatch() {
        fun schedule(title: String) = PNNotificationSchedule(
            client.appId, null, title, null, "Body", null, null, arrayOf(), null, null, null, null, null, false,
            PNAndroidLockScreenVisibility.SECRET, true, null, PNAndroidNotificationPriority.INDEFINITE, 5, null
        )

        // Only the blank-titled second item fails; results keep the input order, and the failed
        // item carries a message instead of an id.
        val result = client.notificationsCreateBatch(arrayOf(schedule("Good"), schedule(" "))).data
        assertTrue(result[0].success)
        assertFalse(result[1].success)
        assertTrue(result[1].message!!.isNotBlank())

        val stored = client.notificationList(result[0].notificationId).data.single()
        assertEquals(PNAndroidLockScreenVisibility.SECRET, stored.androidLockscreenVisibility)
        assertEquals(PNAndroidNotificationPriority.INDEFINITE, stored.androidNotificationPriority)
    }

    @Test
    fun notificationCancel() {
        val notificationId = createNotification().data!!.notificationId
        // Cancelling does not delete the notification: it is still listed, with state CANCELLED.
        assertTrue(client.notificationCancel(notificationId).success)
        assertEquals(PNNotificationScheduleState.CANCELLED, client.notificationList(notificationId).data.single().state)
    }

    @Test
    fun notificationActionCreateCountsInStats() {
        val notificationId = createNotification().data!!.notificationId
        val nanoId = createDevice(pushToken = "token-2").data!!
        assertTrue(client.notificationActionCreate(notificationId, nanoId, PNNotificationDeviceActionType.CLICK, System.currentTimeMillis()).success)
        assertTrue(client.notificationActionCreate(notificationId, nanoId, PNNotificationDeviceActionType.DELIVERY, System.currentTimeMillis()).success)

        val stats = client.notificationList(notificationId).data.single().stats!!
        // One CLICK and one DELIVERY were recorded, so clicked and delivered are 1 each and
        // dismissed stays 0.
        assertEquals(listOf(1, 1, 0), listOf(stats.clickedCount, stats.deliveredCount, stats.dismissedCount))
        // The device id is checked before anything is stored, so an unknown device gives 404.
        assertEquals(404, client.notificationActionCreate(notificationId, "no-such-device", PNNotificationDeviceActionType.CLICK, 0).code)
    }

    @Test
    fun maintenanceList() {
        val window = client.maintenanceList().data.single()
        // single() requires stubs/data.json to hold exactly one window that has not yet ended.
        assertTrue(window.endAtMillis > System.currentTimeMillis())
        assertEquals("2100-01-01T00:00:00Z", window.startAt)
    }

    @Test
    fun applicationList() {
        val applications = client.applicationList().data
        assertEquals(listOf("app-demo-android", "app-demo-web"), applications.map { it.appId })
        assertEquals(PNApplicationType.MOBILE_ANDROID, applications[0].type)
        // With limit 1, page 1 skips the first application and returns the second, so the size is
        // 1.
        assertEquals(1, client.applicationList(limit = 1, page = 1).data.size)
    }

    @Test
    fun certificatePinsList() {
        val pins = client.certificatePinsList().data.single()
        // Pins are reported for the host the request named, with one pin for the server's single
        // self-signed certificate.
        assertEquals("localhost", pins.host)
        assertEquals(64, pins.pins.single().length)
    }

    @Test
    fun downloadFile() {
        val destination = File.createTempFile("download", ".txt").apply { deleteOnExit() }
        val result = PushNodeApiClient.downloadFile(url = "https://localhost:$port/files/hello.txt", destinationFile = destination)
        assertTrue(result.success)
        assertTrue(File("stubs/files/hello.txt").readBytes().contentEquals(destination.readBytes()))

        assertFalse(PushNodeApiClient.downloadFile(url = "https://localhost:$port/files/missing.txt", destinationFile = destination).success)
        // A ServerSocket on port 0 gets a free port and closes at once, so nothing listens there;
        // the failed connection must show as httpCode -1, not as an exception.
        val closedPort = ServerSocket(0).use { it.localPort }
        assertEquals(-1, PushNodeApiClient.downloadFile(url = "https://localhost:$closedPort/files/hello.txt", destinationFile = destination).httpCode)
    }

    @Test
    fun requestBuildingRejectsBlankValues() {
        // These checks run before anything is sent. A blank title or an empty batch raises
        // PNApiRequestParametersException. A blank apiKey raises PNApiRequestHeadersException
        // while the Authorization header is built.
        assertFailsWith<PNApiRequestParametersException> { createNotification(title = " ") }
        assertFailsWith<PNApiRequestParametersException> { client.notificationsCreateBatch(arrayOf()) }
        assertFailsWith<PNApiRequestHeadersException> { client.deviceList(" ", client.appId, null) }
    }

    @Test
    fun wrongApiKeyIsRefused() {
        // An apiKey that does not belong to the appId must be refused with 401 and a message;
        // maintenanceList checks the account hash instead.
        val result = client.deviceList("wrong-key", client.appId, null)
        assertFalse(result.success)
        assertEquals(401, result.code)
        assertTrue(result.message!!.isNotBlank())
        assertEquals(401, client.maintenanceList("wrong-hash").code)
    }

    @Test
    fun callsFailWhileThePinsCannotBeHad() {
        // With the server stopped the pins cannot be fetched, so the call must fail with
        // PNApiHostIdentityVerificationException.
        standIn.stop()
        try {
            val freshClient = PushNodeApiClient(client.accountAuthenticationHash, client.appId, client.appApiKey)
            assertFailsWith<PNApiHostIdentityVerificationException> { freshClient.deviceList(null) }
        } finally {
            // Restarting on the same port lets later tests run, but the new server starts with
            // empty in-memory data.
            standIn = PNApiStandIn(port).start()
        }
    }
}
