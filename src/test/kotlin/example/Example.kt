/*
 * Runs the client's main calls in the order a caller would make them. It first builds a
 * PushNodeApiClient from the first account and that account's first application in
 * stubs/data.json. It then registers two devices, creates a segment and a notification aimed at
 * that segment, records a click from the first device, and cancels the notification. It ends by
 * listing maintenance windows and applications and downloading a file. Ids flow forward: the
 * segment's nanoId feeds the notification, and the device ids feed the action call. Each `.data!!`
 * throws if a call gave no data, so the run stops at the first create that fails.
 */
package example

import io.pushnode.apiclient.PushNodeApiClient
import io.pushnode.apiclient.data.constants.PNAndroidLockScreenVisibility
import io.pushnode.apiclient.data.constants.PNAndroidNotificationPriority
import io.pushnode.apiclient.data.constants.PNConstraintRelation
import io.pushnode.apiclient.data.constants.PNDeviceOS
import io.pushnode.apiclient.data.constants.PNDeviceType
import io.pushnode.apiclient.data.constants.PNNotificationDeviceActionType
import io.pushnode.apiclient.data.model.PNNConstraint
import org.json.JSONObject
import java.io.File
import java.util.Locale
import java.util.TimeZone

/**
 * A caller's use of the library, run against the API stand-in (see the README for the command).
 */
fun main() {
    // Only the first account and its first application are used; getJSONObject(0) throws if either
    // array is empty.
    val account = JSONObject(File("stubs/data.json").readText()).getJSONArray("accounts").getJSONObject(0)
    val application = account.getJSONArray("applications").getJSONObject(0)
    val client = PushNodeApiClient(account.getString("authenticationHash"), application.getString("appId"), application.getString("apiKey"))

    // Each pair gives one new device, since nanoId is null, and only pushToken and locale differ
    // between them; map keeps the input order, so deviceIds[0] is the device made from
    // "token-phone".
    val deviceIds = listOf("token-phone" to Locale.US, "token-tablet" to Locale.GERMANY).map { (pushToken, locale) ->
        client.deviceCreateOrUpdate(
            nanoId = null, type = PNDeviceType.PHONE, model = "Pixel 8", manufacturer = "Google", os = PNDeviceOS.ANDROID,
            systemVersion = "14", systemAPI = "34", appVersion = "1.0", appVersionCode = 1, sessionCount = 1,
            firstSessionMillis = System.currentTimeMillis(), lastSessionMillis = null, registered = true, unregisteredAt = null,
            pushToken = pushToken, customUserId = null, email = null, locale = locale, timezone = TimeZone.getDefault()
        ).also { println("device registered: $it") }.data!!
    }
    println("devices: ${client.deviceList(null).data}")

    val segment = client.segmentCreateOrUpdate(null, "Americans", true, arrayOf(PNNConstraint(null, "country", PNConstraintRelation.EQUALS, "US"))).data!!
    println("segment created: $segment")
    println("segments: ${client.segmentList(null).data}")

    val notification = client.notificationCreateOrUpdate(
        notificationId = null, segmentId = segment.nanoId, title = "Welcome", subtitle = null, content = "Thanks for joining",
        ticker = null, sendAfter = null, threadId = null, androidChannelName = "news", largeImageUrl = null, bigPictureUrl = null,
        vibrationPattern = null, silent = false, data = null, bypassDND = false,
        androidLockScreenVisibility = PNAndroidLockScreenVisibility.PUBLIC, timeToLiveDays = 7,
        notificationPriority = PNAndroidNotificationPriority.NORMAL, ledLightColor = null, constraints = null
    ).data!!
    println("notification created: $notification")

    println("click recorded: ${client.notificationActionCreate(notification.notificationId, deviceIds[0], PNNotificationDeviceActionType.CLICK, System.currentTimeMillis())}")
    println("notifications: ${client.notificationList(null).data}")
    println("notification cancelled: ${client.notificationCancel(notification.notificationId)}")

    println("maintenance windows: ${client.maintenanceList().data}")
    println("applications: ${client.applicationList().data}")

    val destination = File.createTempFile("hello", ".txt")
    // The apiclient.apiUrl system property must be set for this line; if it is unset, getProperty
    // gives null and the URL text begins with "null".
    val download = PushNodeApiClient.downloadFile(url = "${System.getProperty("apiclient.apiUrl")}/files/hello.txt", destinationFile = destination)
    println("download: $download, text: ${destination.readText()}")
}
