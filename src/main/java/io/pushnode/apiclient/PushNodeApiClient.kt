/*
 * Wraps a push-notification REST API. Each public call picks an endpoint URL, runs the
 * certificate-pin check, builds a header list and a parameter list, and sends them through one
 * shared PNLightHttp. The raw outcome is then wrapped in a typed result object. Most operations
 * come in pairs: one takes explicit credentials and ids, and one forwards the values given to the
 * constructor. Every request-sending method except certificatePinsList and the companion
 * downloadFile calls validateCallingURLIdentityOrThrow before sending. That method shares three
 * pieces of pin state across all calls on an instance: the pin list, its next refresh time and a
 * busy flag.
 */
package io.pushnode.apiclient

import io.pushnode.apiclient.data.constants.PNAndroidLockScreenVisibility
import io.pushnode.apiclient.data.constants.PNAndroidNotificationPriority
import io.pushnode.apiclient.data.constants.PNDeviceOS
import io.pushnode.apiclient.data.constants.PNDeviceType
import io.pushnode.apiclient.data.constants.PNNotificationDeviceActionType
import io.pushnode.apiclient.data.model.ApiRequestResult
import io.pushnode.apiclient.data.model.PNNConstraint
import io.pushnode.apiclient.data.model.PNNotificationSchedule
import io.pushnode.apiclient.data.response.ApplicationListApiRequestResult
import io.pushnode.apiclient.data.response.BaseApiRequestResult
import io.pushnode.apiclient.data.response.CertificatePinsListApiRequestResult
import io.pushnode.apiclient.data.response.DeviceCreateUpdateApiRequestResult
import io.pushnode.apiclient.data.response.DeviceListApiRequestResult
import io.pushnode.apiclient.data.response.MaintenanceListApiRequestResult
import io.pushnode.apiclient.data.response.NotificationCreateBatchApiRequestResult
import io.pushnode.apiclient.data.response.NotificationCreateUpdateApiRequestResult
import io.pushnode.apiclient.data.response.NotificationListApiRequestResult
import io.pushnode.apiclient.data.response.SegmentCreateUpdateApiRequestResult
import io.pushnode.apiclient.data.response.SegmentListApiRequestResult
import io.pushnode.apiclient.exception.PNApiHostIdentityVerificationException
import io.pushnode.apiclient.exception.PNApiRequestHeadersException
import io.pushnode.apiclient.exception.PNApiRequestParametersException
import io.pushnode.apiclient.internal.PNBuildConfig
import io.pushnode.apiclient.internal.data.constants.PNAPIConstants.Endpoint
import io.pushnode.apiclient.internal.data.model.PNSSLCertificatePin
import io.pushnode.apiclient.internal.extension.isNotNull
import io.pushnode.apiclient.internal.extension.isNull
import io.pushnode.apiclient.internal.lightHttp.PNLightHttp
import io.pushnode.apiclient.internal.util.Base64Util
import io.pushnode.apiclient.internal.util.PNSSLCertificatePinner

import java.io.File
import java.util.Collections
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

import org.apache.commons.lang3.SystemUtils

/**
 * Holds three credentials. accountAuthenticationHash authorizes maintenance and application
 * listing, while appId and appApiKey feed the app-scoped calls. One instance owns one PNLightHttp
 * and one pin cache, so concurrent callers on the same instance queue one after another inside the
 * pin check, not inside the requests themselves.
 */
class PushNodeApiClient(val accountAuthenticationHash: String, val appId: String, val appApiKey: String) {
    /**
     * Read once, when lightHttp is initialized during construction; changing this field afterwards
     * would not reach the client already built.
     */
    private var shouldTrustAllCertificates = false
    /**
     * Handed to lightHttp at construction and also read by printLog on every call, so it gates
     * this class's own log lines too.
     */
    private var printConsoleLogs = false

    companion object {
        const val TAG = "PushNodeApiClient"

        /**
         * Callable without an instance. It builds a fresh PNLightHttp with logging and trust-all
         * off for this one download and skips the pin check entirely. The defaults are 30000 ms to
         * connect and 10000 ms to read. connectTimeout is nullable, and a null is handed to
         * PNLightHttp unchanged.
         */
        @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
        fun downloadFile(
            url: String,
            followRedirects: Boolean = false,
            connectTimeout: Long? = TimeUnit.SECONDS.toMillis(30),
            readTimeoutMillis: Long = TimeUnit.SECONDS.toMillis(10),
            destinationFile: File
        ): ApiRequestResult {
            return PNLightHttp(
                printConsoleLogs = false,
                shouldTrustAllCertificates = false
            ).downloadFile(
                url = url,
                followRedirects = followRedirects,
                connectTimeout = connectTimeout,
                readTimeoutMillis = readTimeoutMillis,
                destinationFile = destinationFile
            )
        }
    }

    /**
     * Built once per instance in the form "<LIB_NAME>/<LIB_VERSION> (<LIB_VERSION_HASH>) <os name>
     * <os.version> <os.arch>", with trim stripping only the ends. getBaseParameterList puts this
     * string into every header list and every parameter list.
     */
    private val userAgent = "${PNBuildConfig.LIB_NAME}/${PNBuildConfig.LIB_VERSION} (${PNBuildConfig.LIB_VERSION_HASH}) ${getOperatingSystemName()} ${System.getProperty("os.version")} ${System.getProperty("os.arch")}".trim()

    /**
     * Forwards the instance's appApiKey and appId to the full overload below.
     */
    @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
    fun notificationActionCreate(
        notificationId: String,
        deviceNanoId: String,
        type: PNNotificationDeviceActionType,
        createdAt: Long
    ): BaseApiRequestResult {
        return notificationActionCreate(appApiKey, appId, notificationId, deviceNanoId, type, createdAt)
    }

    /**
     * Posts one device action for a notification. The pin check runs first, so a host-verification
     * failure is thrown before any argument is checked. Argument validation then happens while the
     * post arguments are being evaluated, so a bad argument throws before any request is sent.
     */
    @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
    fun notificationActionCreate(
        appApiKey: String,
        appId: String,
        notificationId: String,
        deviceNanoId: String,
        type: PNNotificationDeviceActionType,
        createdAt: Long
    ): BaseApiRequestResult {
        val url = Endpoint.V1.NOTIFICATION_ACTIONS
        // This call may refresh the pin list over the network. It throws
        // PNApiHostIdentityVerificationException when the host cannot be verified, and nothing
        // below it runs in that case.
        validateCallingURLIdentityOrThrow(url)

        // The HTTP call completes inside this expression; BaseApiRequestResult only wraps what
        // lightHttp returns.
        return BaseApiRequestResult(
            lightHttp.post(
                url = url,
                followRedirects = true,
                headers = getHeaders(appApiKey),
                params = getNotificationActionCreateParameters(appId, notificationId, deviceNanoId, type, createdAt)
            )
        )
    }

    /**
     * Sends a DELETE on the segments endpoint with appId and segmentId as parameters, authorized
     * with the given app API key; both ids are required by getSegmentsDeleteParameters.
     */
    @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
    fun segmentRemove(
        appApiKey: String,
        appId: String,
        segmentId: String
    ): BaseApiRequestResult {
        val url = Endpoint.V1.SEGMENTS
        validateCallingURLIdentityOrThrow(url)

        return BaseApiRequestResult(
            lightHttp.delete(
                url = url,
                followRedirects = true,
                headers = getHeaders(appApiKey),
                params = getSegmentsDeleteParameters(appId, segmentId)
            )
        )
    }

    /**
     * Uses the instance's key and app id.
     */
    @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
    fun segmentRemove(segmentId: String): BaseApiRequestResult {
        return segmentRemove(appApiKey, appId, segmentId)
    }

    /**
     * The same POST is sent with or without a segmentId; when it is null the parameter is left out
     * of the list. The constraints array is put into the list as-is, even when empty, and name is
     * required.
     */
    @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
    fun segmentCreateOrUpdate(
        appApiKey: String,
        appId: String,
        segmentId: String?,
        name: String,
        active: Boolean,
        constraints: Array<PNNConstraint>
    ): SegmentCreateUpdateApiRequestResult {
        val url = Endpoint.V1.SEGMENTS
        validateCallingURLIdentityOrThrow(url)

        return SegmentCreateUpdateApiRequestResult(
            lightHttp.post(
                url = url,
                followRedirects = true,
                headers = getHeaders(appApiKey),
                params = getSegmentCreateUpdateListParameters(appId, segmentId, name, active, constraints)
            )
        )
    }

    /**
     * Named arguments route this to the full overload with the instance's key and app id.
     */
    @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
    fun segmentCreateOrUpdate(
        segmentId: String?,
        name: String,
        active: Boolean,
        constraints: Array<PNNConstraint>
    ): SegmentCreateUpdateApiRequestResult {
        return segmentCreateOrUpdate(
            appApiKey = appApiKey,
            appId = appId,
            segmentId = segmentId,
            name = name,
            active = active,
            constraints = constraints
        )
    }

    /**
     * Sends a GET on the segments endpoint. getSegmentListParameters lowers a limit above 100 to
     * 100 and sends page unchanged; a non-null segmentId adds a segmentId parameter.
     */
    @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
    fun segmentList(
        appApiKey: String,
        appId: String,
        segmentId: String?,
        limit: Int = 100,
        page: Int = 0,
    ): SegmentListApiRequestResult {
        val url = Endpoint.V1.SEGMENTS
        validateCallingURLIdentityOrThrow(url)

        return SegmentListApiRequestResult(
            lightHttp.get(
                url = url,
                followRedirects = true,
                headers = getHeaders(appApiKey),
                params = getSegmentListParameters(appId, segmentId, limit, page)
            )
        )
    }

    /**
     * Same listing with the instance's key and app id; the defaults of 100 and 0 are passed
     * through.
     */
    @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
    fun segmentList(
        segmentId: String?,
        limit: Int = 100,
        page: Int = 0
    ): SegmentListApiRequestResult {
        return segmentList(
            appApiKey = appApiKey,
            appId = appId,
            segmentId = segmentId,
            limit = limit,
            page = page
        )
    }

    /**
     * Sends a DELETE on the notifications endpoint carrying appId and notificationId, both of
     * which must be present.
     */
    @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
    fun notificationCancel(
        appApiKey: String,
        appId: String,
        notificationId: String
    ): BaseApiRequestResult {
        val url = Endpoint.V1.NOTIFICATIONS
        validateCallingURLIdentityOrThrow(url)

        return BaseApiRequestResult(
            lightHttp.delete(
                url = url,
                followRedirects = true,
                headers = getHeaders(appApiKey),
                params = getNotificationCancelParameters(appId, notificationId)
            )
        )
    }

    /**
     * Forwards the instance's appApiKey and appId.
     */
    @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
    fun notificationCancel(notificationId: String): BaseApiRequestResult {
        return notificationCancel(appApiKey, appId, notificationId)
    }

    /**
     * The parameter builder requires only appId, title and content; every other nullable field is
     * dropped from the list when absent. timeToLiveDays defaults to 28, and the builder also turns
     * an explicit null into 28, so the value is always sent.
     */
    @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
    fun notificationCreateOrUpdate(
        appApiKey: String,
        appId: String,
        notificationId: String?,
        segmentId: String?,
        title: String,
        subtitle: String?,
        content: String,
        ticker: String?,
        sendAfter: Long?,
        threadId: String?,
        androidChannelName: String?,
        largeImageUrl: String?,
        bigPictureUrl: String?,
        vibrationPattern: Array<Long>?,
        silent: Boolean,
        data: String?,
        bypassDND: Boolean,
        androidLockScreenVisibility: PNAndroidLockScreenVisibility,
        timeToLiveDays: Int? = 28,
        notificationPriority: PNAndroidNotificationPriority,
        ledLightColor: String?,
        constraints: Array<PNNConstraint>?
    ): NotificationCreateUpdateApiRequestResult {
        val url = Endpoint.V1.NOTIFICATIONS
        validateCallingURLIdentityOrThrow(url)

        return NotificationCreateUpdateApiRequestResult(
            lightHttp.post(
                url = url,
                followRedirects = true,
                headers = getHeaders(appApiKey),
                params = getNotificationCreateUpdateListParameters(
                    appId = appId,
                    notificationId = notificationId,
                    segmentId = segmentId,
                    title = title,
                    subtitle = subtitle,
                    content = content,
                    ticker = ticker,
                    sendAfter = sendAfter,
                    threadId = threadId,
                    androidChannelName = androidChannelName,
                    largeImageUrl = largeImageUrl,
                    bigPictureUrl = bigPictureUrl,
                    vibrationPattern = vibrationPattern,
                    silent = silent,
                    data = data,
                    bypassDND = bypassDND,
                    androidLockScreenVisibility = androidLockScreenVisibility,
                    timeToLiveDays = timeToLiveDays,
                    notificationPriority = notificationPriority,
                    ledLightColor = ledLightColor,
                    constraints = constraints
                )
            )
        )
    }

    /**
     * Shorthand that fills in appApiKey and appId from the instance; its own timeToLiveDays
     * default of 28 is forwarded as a value.
     */
    @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
    fun notificationCreateOrUpdate(
        notificationId: String?,
        segmentId: String?,
        title: String,
        subtitle: String?,
        content: String,
        ticker: String?,
        sendAfter: Long?,
        threadId: String?,
        androidChannelName: String?,
        largeImageUrl: String?,
        bigPictureUrl: String?,
        vibrationPattern: Array<Long>?,
        silent: Boolean,
        data: String?,
        bypassDND: Boolean,
        androidLockScreenVisibility: PNAndroidLockScreenVisibility,
        timeToLiveDays: Int? = 28,
        notificationPriority: PNAndroidNotificationPriority,
        ledLightColor: String?,
        constraints: Array<PNNConstraint>?
    ): NotificationCreateUpdateApiRequestResult {
        return notificationCreateOrUpdate(
            appApiKey = appApiKey,
            appId = appId,
            notificationId = notificationId,
            segmentId = segmentId,
            title = title,
            subtitle = subtitle,
            content = content,
            ticker = ticker,
            sendAfter = sendAfter,
            threadId = threadId,
            androidChannelName = androidChannelName,
            largeImageUrl = largeImageUrl,
            bigPictureUrl = bigPictureUrl,
            vibrationPattern = vibrationPattern,
            silent = silent,
            data = data,
            bypassDND = bypassDND,
            androidLockScreenVisibility = androidLockScreenVisibility,
            timeToLiveDays = timeToLiveDays,
            notificationPriority = notificationPriority,
            ledLightColor = ledLightColor,
            constraints = constraints
        )
    }

    /**
     * Order matters here. The pin check runs before getNotificationCreateBatchListParameters, so
     * an empty notifications array is rejected only after any pin refresh has already gone over
     * the network.
     */
    @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
    fun notificationsCreateBatch(
        appApiKey: String,
        appId: String,
        notifications: Array<PNNotificationSchedule>
    ): NotificationCreateBatchApiRequestResult {
        val url = Endpoint.V1.NOTIFICATION_BATCH
        validateCallingURLIdentityOrThrow(url)

        return NotificationCreateBatchApiRequestResult(
            lightHttp.post(
                url = url,
                followRedirects = true,
                headers = getHeaders(appApiKey),
                params = getNotificationCreateBatchListParameters(
                    appId = appId,
                    notifications = notifications
                )
            )
        )
    }

    /**
     * Forwards the instance's key and app id.
     */
    @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
    fun notificationsCreateBatch(
        notifications: Array<PNNotificationSchedule>
    ): NotificationCreateBatchApiRequestResult {
        return notificationsCreateBatch(
            appApiKey = appApiKey,
            appId = appId,
            notifications = notifications
        )
    }

    /**
     * Sends a GET on the notifications endpoint with appId, an optional notificationId, limit
     * capped at 100, and page as given.
     */
    @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
    fun notificationList(
        appApiKey: String,
        appId: String,
        notificationId: String?,
        limit: Int = 100,
        page: Int = 0,
    ): NotificationListApiRequestResult {
        val url = Endpoint.V1.NOTIFICATIONS
        validateCallingURLIdentityOrThrow(url)

        return NotificationListApiRequestResult(
            lightHttp.get(
                url = url,
                followRedirects = true,
                headers = getHeaders(appApiKey),
                params = getNotificationListParameters(appId, notificationId, limit, page)
            )
        )
    }

    /**
     * Listing with the instance's credentials; defaults are 100 per page, page 0.
     */
    @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
    fun notificationList(
        notificationId: String?,
        limit: Int = 100,
        page: Int = 0
    ): NotificationListApiRequestResult {
        return notificationList(
            appApiKey = appApiKey,
            appId = appId,
            notificationId = notificationId,
            limit = limit,
            page = page
        )
    }

    /**
     * Authorized with the account hash, not an app key. The parameters are only the two base
     * entries, with no appId.
     */
    @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
    fun maintenanceList(accountAuthenticationHash: String): MaintenanceListApiRequestResult {
        val url = Endpoint.V1.MAINTENANCE
        validateCallingURLIdentityOrThrow(url)

        return MaintenanceListApiRequestResult(
            lightHttp.get(
                url = url,
                followRedirects = true,
                headers = getHeaders(accountAuthenticationHash),
                params = getBaseParameterList()
            )
        )
    }

    /**
     * Uses the accountAuthenticationHash given to the constructor.
     */
    @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
    fun maintenanceList(): MaintenanceListApiRequestResult {
        return maintenanceList(
            accountAuthenticationHash = accountAuthenticationHash
        )
    }

    /**
     * Fetches the pin list used by validateCallingURLIdentityOrThrow. It sends an empty header
     * list, so no Authorization, user-agent or Accept header goes out. It is not routed through
     * the pin check: the refresh calls it while the busy flag is held, so routing it there would
     * spin forever.
     */
    @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
    fun certificatePinsList(): CertificatePinsListApiRequestResult {
        return CertificatePinsListApiRequestResult(
            lightHttp.get(
                url = Endpoint.V1.CERTIFICATE_PINS,
                followRedirects = true,
                headers = listOf(),
                params = getBaseParameterList()
            )
        )
    }

    /**
     * Authorized with the account hash. Even in this overload the appId parameter comes from the
     * instance property, because the method takes no appId argument.
     */
    @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
    fun applicationList(
        accountAuthenticationHash: String,
        limit: Int = 100,
        page: Int = 0
    ): ApplicationListApiRequestResult {
        val url = Endpoint.V1.APPLICATIONS
        validateCallingURLIdentityOrThrow(url)

        return ApplicationListApiRequestResult(
            lightHttp.get(
                url = url,
                followRedirects = true,
                headers = getHeaders(accountAuthenticationHash),
                params = getApplicationListParameters(appId, limit, page)
            )
        )
    }

    /**
     * Forwards the instance's account hash with the given paging.
     */
    @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
    fun applicationList(
        limit: Int = 100,
        page: Int = 0
    ): ApplicationListApiRequestResult {
        return applicationList(
            accountAuthenticationHash = accountAuthenticationHash,
            limit = limit,
            page = page
        )
    }

    /**
     * Sends a GET on the devices endpoint. A non-null deviceNanoId is sent as nanoId, limit is
     * capped at 100, and page is sent unchanged.
     */
    @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
    fun deviceList(
        appApiKey: String,
        appId: String,
        deviceNanoId: String?,
        limit: Int = 100,
        page: Int = 0
    ): DeviceListApiRequestResult {
        val url = Endpoint.V1.DEVICES
        validateCallingURLIdentityOrThrow(url)

        return DeviceListApiRequestResult(
            lightHttp.get(
                url = url,
                followRedirects = true,
                headers = getHeaders(appApiKey),
                params = getDeviceListParameters(appId, deviceNanoId, limit, page)
            )
        )
    }

    /**
     * Forwards the instance's appApiKey and appId.
     */
    @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
    fun deviceList(
        deviceNanoId: String?,
        limit: Int = 100,
        page: Int = 0
    ): DeviceListApiRequestResult {
        return deviceList(
            appApiKey = appApiKey,
            appId = appId,
            deviceNanoId = deviceNanoId,
            limit = limit,
            page = page
        )
    }

    /**
     * locale and timezone are reduced to language, country and timezone-id strings by the first
     * builder overload. Besides appId, pushToken is the only device field that must be present;
     * every other nullable field is optional.
     */
    @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
    fun deviceCreateOrUpdate(
        appApiKey: String,
        appId: String,
        nanoId: String?,
        type: PNDeviceType,
        model: String?,
        manufacturer: String?,
        os: PNDeviceOS,
        systemVersion: String?,
        systemAPI: String?,
        appVersion: String?,
        appVersionCode: Int?,
        sessionCount: Int?,
        firstSessionMillis: Long?,
        lastSessionMillis: Long?,
        registered: Boolean?,
        unregisteredAt: Long?,
        pushToken: String,
        customUserId: String?,
        email: String?,
        locale: Locale?,
        timezone: TimeZone?
    ): DeviceCreateUpdateApiRequestResult {
        val url = Endpoint.V1.DEVICES
        validateCallingURLIdentityOrThrow(url)

        return DeviceCreateUpdateApiRequestResult(
            lightHttp.post(
                url = url,
                followRedirects = true,
                headers = getHeaders(appApiKey),
                params = getDeviceCreateUpdateParameters(
                    appId = appId,
                    nanoId = nanoId,
                    type = type,
                    model = model,
                    manufacturer = manufacturer,
                    os = os,
                    systemVersion = systemVersion,
                    systemAPI = systemAPI,
                    appVersion = appVersion,
                    appVersionCode = appVersionCode,
                    sessionCount = sessionCount,
                    firstSessionMillis = firstSessionMillis,
                    lastSessionMillis = lastSessionMillis,
                    registered = registered,
                    unregisteredAt = unregisteredAt,
                    pushToken = pushToken,
                    customUserId = customUserId,
                    email = email,
                    locale = locale,
                    timezone = timezone
                )
            )
        )
    }

    /**
     * Fills in the instance's key and app id and passes every device field through by name.
     */
    @Throws(PNApiRequestParametersException::class, PNApiRequestHeadersException::class, PNApiHostIdentityVerificationException::class)
    fun deviceCreateOrUpdate(
        nanoId: String?,
        type: PNDeviceType,
        model: String?,
        manufacturer: String?,
        os: PNDeviceOS,
        systemVersion: String?,
        systemAPI: String?,
        appVersion: String?,
        appVersionCode: Int?,
        sessionCount: Int?,
        firstSessionMillis: Long?,
        lastSessionMillis: Long?,
        registered: Boolean?,
        unregisteredAt: Long?,
        pushToken: String,
        customUserId: String?,
        email: String?,
        locale: Locale?,
        timezone: TimeZone?
    ): DeviceCreateUpdateApiRequestResult {
        return deviceCreateOrUpdate(
            appApiKey = appApiKey,
            appId = appId,
            nanoId = nanoId,
            type = type,
            model = model,
            manufacturer = manufacturer,
            os = os,
            systemVersion = systemVersion,
            systemAPI = systemAPI,
            appVersion = appVersion,
            appVersionCode = appVersionCode,
            sessionCount = sessionCount,
            firstSessionMillis = firstSessionMillis,
            lastSessionMillis = lastSessionMillis,
            registered = registered,
            unregisteredAt = unregisteredAt,
            pushToken = pushToken,
            customUserId = customUserId,
            email = email,
            locale = locale,
            timezone = timezone
        )
    }

    /**
     * Builds the header list in four parts: the two base entries (user-agent and Accept-Encoding
     * gzip), then Accept and Content-Type, both application/json, then a Basic Authorization
     * header. The credential is encoded on its own, with nothing prepended before encoding.
     */
    @Throws(PNApiRequestHeadersException::class)
    private fun getHeaders(authorization: String): MutableList<Pair<String, Any>> {
        if (authorization.isNull()) {
            throw PNApiRequestHeadersException("authorization is null!")
        }

        val result = this.getBaseParameterList()
        result.add("Accept" to "application/json")
        result.add("Content-Type" to "application/json")
        // A null from Base64Util.encode becomes the same exception type as a null credential, so
        // callers see one failure type for an unusable credential.
        val authorizationB64 = Base64Util.encode(authorization) ?: throw PNApiRequestHeadersException("authorization is null or not Base64 encodable!")
        result.add("Authorization" to "Basic $authorizationB64")
        return result
    }

    /**
     * Converts locale and timezone to plain strings, then delegates to the string overload below.
     * The named arguments language, country and timezoneId select that overload, since both
     * overloads share every leading parameter.
     */
    @Throws(PNApiRequestParametersException::class)
    private fun getDeviceCreateUpdateParameters(
        appId: String,
        nanoId: String?,
        type: PNDeviceType?,
        model: String?,
        manufacturer: String?,
        os: PNDeviceOS,
        systemVersion: String?,
        systemAPI: String?,
        appVersion: String?,
        appVersionCode: Int?,
        sessionCount: Int?,
        firstSessionMillis: Long?,
        lastSessionMillis: Long?,
        registered: Boolean?,
        unregisteredAt: Long?,
        pushToken: String,
        customUserId: String?,
        email: String?,
        locale: Locale?,
        timezone: TimeZone?
    ): MutableList<Pair<String, Any>> {
        // A null locale yields a null country, and the catch turns any exception from the lookup
        // into null as well.
        val country = try {
            locale?.country
        } catch (e: Exception) {
            null
        }

        // getISO3Language throws when no three-letter code exists; the catch turns that into null,
        // and the elvis then falls back to the plain language code. A German locale gives "deu". A
        // null locale leaves both sides null, so no language is sent.
        val language = try {
            locale?.isO3Language
        } catch (e: Exception) {
            null
        } ?: locale?.language

        // timezone?.id gives an identifier such as "Europe/Berlin"; a null timezone leaves the
        // timezone parameter out of the list.
        return getDeviceCreateUpdateParameters(
            appId = appId,
            nanoId = nanoId,
            type = type,
            model = model,
            manufacturer = manufacturer,
            os = os,
            systemVersion = systemVersion,
            systemAPI = systemAPI,
            appVersion = appVersion,
            appVersionCode = appVersionCode,
            sessionCount = sessionCount,
            firstSessionMillis = firstSessionMillis,
            lastSessionMillis = lastSessionMillis,
            registered = registered,
            unregisteredAt = unregisteredAt,
            pushToken = pushToken,
            customUserId = customUserId,
            email = email,
            language = language,
            country = country,
            timezoneId = timezone?.id
        )
    }

    /**
     * Produces the device parameter list. The order is fixed: required appId and pushToken, then
     * optional identity fields, OS and device details, app version, session counters, registration
     * state and locale data. Counters and timestamps are sent only when strictly positive, while
     * booleans are sent whenever they are non-null.
     */
    @Throws(PNApiRequestParametersException::class)
    private fun getDeviceCreateUpdateParameters(
        appId: String,
        nanoId: String?,
        type: PNDeviceType?,
        model: String?,
        manufacturer: String?,
        os: PNDeviceOS,
        systemVersion: String?,
        systemAPI: String?,
        appVersion: String?,
        appVersionCode: Int?,
        sessionCount: Int?,
        firstSessionMillis: Long?,
        lastSessionMillis: Long?,
        registered: Boolean?,
        unregisteredAt: Long?,
        pushToken: String,
        customUserId: String?,
        email: String?,
        language: String?,
        country: String?,
        timezoneId: String?
    ): MutableList<Pair<String, Any>> {
        if (appId.isNull()) {
            throw PNApiRequestParametersException("AppId is null!")
        }

        if (pushToken.isNull()) {
            throw PNApiRequestParametersException("pushToken is null!")
        }

        // Starts from the base entries, so the parameters also carry user-agent and
        // Accept-Encoding.
        val list = this.getBaseParameterList()

        // Optional strings are added only when isNotNull holds; the !! turns the String? into the
        // non-null value that Pair<String, Any> needs.
        if (customUserId.isNotNull()) {
            list.add(
                "customUserId" to customUserId!!
            )
        }

        if (email.isNotNull()) {
            list.add(
                "email" to email!!
            )
        }

        if (nanoId.isNotNull()) {
            list.add(
                "nanoId" to nanoId!!
            )
        }

        list.add(
            "pushToken" to pushToken
        )

        list.add(
            "appId" to appId
        )

        // os is required and is always sent as its type code.
        list.add(
            "os" to os.type
        )

        if (systemVersion.isNotNull()) {
            list.add(
                "osVersion" to systemVersion!!
            )
        }

        if (systemAPI.isNotNull()) {
            list.add(
                "osApi" to systemAPI!!
            )
        }

        // type is nullable in this builder even though both public deviceCreateOrUpdate overloads
        // take a non-null PNDeviceType; a null would simply omit the entry.
        if (type != null) {
            list.add(
                "type" to type.type
            )
        }

        if (model.isNotNull()) {
            list.add(
                "model" to model!!
            )
        }

        if (manufacturer.isNotNull()) {
            list.add(
                "manufacturer" to manufacturer!!
            )
        }

        if (systemVersion.isNotNull()) {
            list.add(
                "osVersion" to systemVersion!!
            )
        }

        if (appVersion.isNotNull()) {
            list.add(
                "appVersion" to appVersion!!
            )
        }

        // A null appVersionCode is left out, -1 throws, and 0 is accepted and sent.
        if (appVersionCode != null) {
            if (appVersionCode < 0) {
                throw PNApiRequestParametersException("appVersionCode below zero!")
            }

            list.add(
                "appVersionCode" to appVersionCode
            )
        }

        // Treating null as 0 means a null, 0 or negative count is left out; a count of 3 is sent
        // as 3.
        if ((sessionCount ?: 0) > 0) {
            list.add(
                "sessionCount" to sessionCount!!
            )
        }

        // A null, zero or negative first-session time is omitted, so only a real epoch timestamp
        // reaches the list.
        if ((firstSessionMillis ?: 0) > 0) {
            list.add(
                "firstSession" to firstSessionMillis!!
            )
        }

        // Same rule for the last session: only values above 0 are sent.
        if ((lastSessionMillis ?: 0) > 0) {
            list.add(
                "lastSession" to lastSessionMillis!!
            )
        }

        // An unregisteredAt of 0 or less, or null, is omitted.
        if ((unregisteredAt ?: 0) > 0) {
            list.add(
                "unregisteredAt" to unregisteredAt!!
            )
        }

        // Unlike the counters, false is sent; only null omits the entry.
        if (registered != null) {
            list.add(
                "registered" to registered
            )
        }

        // language is either the three-letter code or the fallback from the first overload.
        if (language.isNotNull()) {
            list.add(
                "language" to language!!
            )
        }

        // country comes from Locale.country and is omitted when the locale was null.
        if (country.isNotNull()) {
            list.add(
                "country" to country!!
            )
        }

        // Sent under the key "timezone" although it holds the id string.
        if (timezoneId.isNotNull()) {
            list.add(
                "timezone" to timezoneId!!
            )
        }

        return list
    }

    /**
     * Builds the device list query. appId is required, a non-null nanoId filter is added, limit is
     * capped and page is passed through.
     */
    @Throws(PNApiRequestParametersException::class)
    private fun getDeviceListParameters(
        appId: String,
        deviceNanoId: String?,
        limit: Int = 100,
        page: Int = 0
    ): MutableList<Pair<String, Any>> {
        if (appId.isNull()) {
            throw PNApiRequestParametersException("AppId is null!")
        }

        val list = this.getBaseParameterList()

        if (deviceNanoId.isNotNull()) {
            list.add(
                "nanoId" to deviceNanoId!!
            )
        }

        // Only an upper bound is applied: 250 becomes 100 and 40 stays 40, while a negative limit
        // passes through unchanged.
        val safeLimit = limit.coerceAtMost(100)

        list.add(
            "appId" to appId
        )

        list.add(
            "limit" to safeLimit
        )

        list.add(
            "page" to page
        )

        return list
    }

    /**
     * Unlike the other list builders, this one never throws for appId. It adds appId only when
     * isNotNull holds, then adds the capped limit and the page.
     */
    @Throws(PNApiRequestParametersException::class)
    private fun getApplicationListParameters(
        appId: String,
        limit: Int = 100,
        page: Int = 0
    ): MutableList<Pair<String, Any>> {
        val list = this.getBaseParameterList()

        if (appId.isNotNull()) {
            list.add(
                "appId" to appId
            )
        }

        // Caps the application page size at 100 the same way.
        val safeLimit = limit.coerceAtMost(100)

        list.add(
            "limit" to safeLimit
        )

        list.add(
            "page" to page
        )

        return list
    }

    /**
     * Builds the segment list query. appId is required, segmentId is optional, limit is capped at
     * 100 and page is passed unchanged.
     */
    @Throws(PNApiRequestParametersException::class)
    private fun getSegmentListParameters(
        appId: String,
        segmentId: String?,
        limit: Int = 100,
        page: Int = 0
    ): MutableList<Pair<String, Any>> {
        if (appId.isNull()) {
            throw PNApiRequestParametersException("AppId is null!")
        }

        val list = this.getBaseParameterList()

        list.add(
            "appId" to appId
        )

        if (segmentId.isNotNull()) {
            list.add(
                "segmentId" to segmentId!!
            )
        }

        val safeLimit = limit.coerceAtMost(100)

        list.add(
            "limit" to safeLimit
        )

        list.add(
            "page" to page
        )

        return list
    }

    /**
     * Builds the notification list query in this order: required appId, optional notificationId,
     * capped limit, page.
     */
    @Throws(PNApiRequestParametersException::class)
    private fun getNotificationListParameters(
        appId: String,
        notificationId: String?,
        limit: Int = 100,
        page: Int = 0
    ): MutableList<Pair<String, Any>> {
        if (appId.isNull()) {
            throw PNApiRequestParametersException("AppId is null!")
        }

        val list = this.getBaseParameterList()

        list.add(
            "appId" to appId
        )

        if (notificationId.isNotNull()) {
            list.add(
                "notificationId" to notificationId!!
            )
        }

        // A requested limit of 500 is sent as 100.
        val safeLimit = limit.coerceAtMost(100)

        list.add(
            "limit" to safeLimit
        )

        list.add(
            "page" to page
        )

        return list
    }

    /**
     * Requires appId and name. active is always sent, even when false, and segmentId appears only
     * when present.
     */
    @Throws(PNApiRequestParametersException::class)
    private fun getSegmentCreateUpdateListParameters(
        appId: String,
        segmentId: String?,
        name: String,
        active: Boolean,
        constraints: Array<PNNConstraint>
    ): MutableList<Pair<String, Any>> {
        if (appId.isNull()) {
            throw PNApiRequestParametersException("AppId is null!")
        }

        if (name.isNull()) {
            throw PNApiRequestParametersException("title is null!")
        }

        val list = this.getBaseParameterList()

        list.add(
            "name" to name
        )

        list.add(
            "active" to active
        )

        list.add(
            "appId" to appId
        )

        if (segmentId.isNotNull()) {
            list.add(
                "segmentId" to segmentId!!
            )
        }

        // The constraints array is added as-is, so an empty array is still sent as an empty
        // constraints entry.
        list.add(
            "constraints" to constraints
        )

        return list
    }

    /**
     * Requires appId, title and content, then appends optional fields only when present. silent,
     * bypassDND, lock-screen visibility, time to live and priority are always sent, so the server
     * always receives a value for each of them.
     */
    @Throws(PNApiRequestParametersException::class)
    private fun getNotificationCreateUpdateListParameters(
        appId: String,
        notificationId: String?,
        segmentId: String?,
        title: String,
        subtitle: String?,
        content: String,
        ticker: String?,
        sendAfter: Long?,
        threadId: String?,
        androidChannelName: String?,
        largeImageUrl: String?,
        bigPictureUrl: String?,
        vibrationPattern: Array<Long>?,
        silent: Boolean,
        data: String?,
        bypassDND: Boolean,
        androidLockScreenVisibility: PNAndroidLockScreenVisibility,
        timeToLiveDays: Int? = 28,
        notificationPriority: PNAndroidNotificationPriority,
        ledLightColor: String?,
        constraints: Array<PNNConstraint>?
    ): MutableList<Pair<String, Any>> {
        if (appId.isNull()) {
            throw PNApiRequestParametersException("AppId is null!")
        }

        if (title.isNull()) {
            throw PNApiRequestParametersException("title is null!")
        }

        if (content.isNull()) {
            throw PNApiRequestParametersException("content is null!")
        }

        val list = this.getBaseParameterList()

        list.add(
            "title" to title
        )

        list.add(
            "content" to content
        )

        list.add(
            "appId" to appId
        )

        if (notificationId.isNotNull()) {
            list.add(
                "notificationId" to notificationId!!
            )
        }

        if (segmentId.isNotNull()) {
            list.add(
                "segmentId" to segmentId!!
            )
        }

        if (subtitle.isNotNull()) {
            list.add(
                "subtitle" to subtitle!!
            )
        }

        if (threadId.isNotNull()) {
            list.add(
                "threadId" to threadId!!
            )
        }

        if (ticker.isNotNull()) {
            list.add(
                "ticker" to ticker!!
            )
        }

        // sendAfter is checked only for null, so 0 or a negative value is sent as given.
        if (sendAfter != null) {
            list.add(
                "sendAfter" to sendAfter
            )
        }

        if (androidChannelName.isNotNull()) {
            list.add(
                "androidChannelName" to androidChannelName!!
            )
        }

        if (largeImageUrl.isNotNull()) {
            list.add(
                "largeImageUrl" to largeImageUrl!!
            )
        }

        if (bigPictureUrl.isNotNull()) {
            list.add(
                "bigPictureUrl" to bigPictureUrl!!
            )
        }

        // A null or empty vibration pattern is left out; a pattern such as [0, 200, 100] is added
        // as the array itself.
        if (vibrationPattern?.isNotEmpty() == true) {
            list.add(
                "vibrationPattern" to vibrationPattern
            )
        }

        // Always present, false included.
        list.add(
            "silent" to silent
        )

        if (data.isNotNull()) {
            list.add(
                "data" to data!!
            )
        }

        list.add(
            "bypassDND" to bypassDND
        )

        // Sent under "androidLockscreenVisibility" as the enum's code value, not its name.
        list.add(
            "androidLockscreenVisibility" to androidLockScreenVisibility.code
        )

        // An explicit null becomes 28, the same as the default, so this entry is never missing.
        list.add(
            "timeToLiveDays" to (timeToLiveDays ?: 28)
        )

        // Sent as the enum's priority value under the key "priority".
        list.add(
            "priority" to notificationPriority.priority
        )

        if (ledLightColor.isNotNull()) {
            list.add(
                "ledLightColor" to ledLightColor!!
            )
        }

        // A null array is left out, but an empty array is still sent.
        if (constraints != null) {
            list.add(
                "constraints" to constraints
            )
        }

        return list
    }

    /**
     * Requires appId and a non-empty array. The notifications array is added as a single entry,
     * not one entry per notification.
     */
    @Throws(PNApiRequestParametersException::class)
    private fun getNotificationCreateBatchListParameters(
        appId: String,
        notifications: Array<PNNotificationSchedule>
    ): MutableList<Pair<String, Any>> {
        if (appId.isNull()) {
            throw PNApiRequestParametersException("AppId is null!")
        }

        // Throws before the list is built, so the base entries are never created for an empty
        // batch.
        if (notifications.isEmpty()) {
            throw PNApiRequestParametersException("notifications array is empty!")
        }

        val list = this.getBaseParameterList()

        list.add(
            "appId" to appId
        )

        list.add(
            "notifications" to notifications
        )

        return list
    }

    /**
     * Both ids are required, and the list is just the base entries plus appId and segmentId.
     */
    @Throws(PNApiRequestParametersException::class)
    private fun getSegmentsDeleteParameters(
        appId: String,
        segmentId: String,
    ): MutableList<Pair<String, Any>> {
        if (appId.isNull()) {
            throw PNApiRequestParametersException("appId is null!")
        }

        if (segmentId.isNull()) {
            throw PNApiRequestParametersException("segmentId is null!")
        }

        val list = this.getBaseParameterList()

        list.add(
            "appId" to appId
        )

        list.add(
            "segmentId" to segmentId
        )

        return list
    }

    /**
     * Requires both ids and returns the base entries plus appId and notificationId.
     */
    @Throws(PNApiRequestParametersException::class)
    private fun getNotificationCancelParameters(
        appId: String,
        notificationId: String
    ): MutableList<Pair<String, Any>> {
        if (appId.isNull()) {
            throw PNApiRequestParametersException("appId is null!")
        }

        if (notificationId.isNull()) {
            throw PNApiRequestParametersException("notificationId is null!")
        }

        val list = this.getBaseParameterList()

        list.add(
            "appId" to appId
        )

        list.add(
            "notificationId" to notificationId
        )

        return list
    }
    /**
     * Checks every argument before building the list. type is declared nullable here, but the
     * public notificationActionCreate passes a non-null value.
     */
    @Throws(PNApiRequestParametersException::class)
    private fun getNotificationActionCreateParameters(
        appId: String,
        notificationId: String,
        deviceNanoId: String,
        type: PNNotificationDeviceActionType?,
        createdAt: Long
    ): MutableList<Pair<String, Any>> {
        if (appId.isNull()) {
            throw PNApiRequestParametersException("AppId is null!")
        }

        if (notificationId.isNull()) {
            throw PNApiRequestParametersException("notificationId is null!")
        }

        if (deviceNanoId.isNull()) {
            throw PNApiRequestParametersException("deviceNanoId is null!")
        }

        if (type == null) {
            throw PNApiRequestParametersException("type is null!")
        }

        // Only negative timestamps are rejected; 0 is accepted and sent.
        if (createdAt < 0) {
            throw PNApiRequestParametersException("createdAt is null!")
        }

        val list = this.getBaseParameterList()

        list.add(
            "appId" to appId
        )

        list.add(
            "notificationId" to notificationId
        )

        // The device id goes out under the key "nanoId", the same key the device builders use.
        list.add(
            "nanoId" to deviceNanoId
        )

        // Sent as the action type's code, not the enum itself.
        list.add(
            "type" to type.type
        )

        list.add(
            "createdAt" to createdAt
        )

        return list
    }

    /**
     * Returns a new list on each call, so headers and every parameter builder can append to their
     * own copy without affecting one another.
     */
    private fun getBaseParameterList(): MutableList<Pair<String, Any>> = mutableListOf(
        "user-agent" to userAgent,
        "Accept-Encoding" to "gzip"
    )

    /**
     * Initialized in declaration order after userAgent and the two flags, so it sees their
     * construction-time values. Every instance request shares this one client, including the pin
     * fetch and the server-certificate read.
     */
    internal val lightHttp = PNLightHttp(
        printConsoleLogs = printConsoleLogs,
        shouldTrustAllCertificates = shouldTrustAllCertificates
    )

    /**
     * Wraps the single pin read from the server into a list, or returns an empty list when
     * lightHttp returns null for that URL.
     */
    private fun getCertificatesForUrl(url: String): List<PNSSLCertificatePin> {
        return lightHttp.getServerCertificates(url)?.let {
            listOf(it)
        } ?: listOf()
    }

    /**
     * Starts at -1, so the first check always refreshes. After a successful pin fetch it holds the
     * time of the fetch plus 5000 ms.
     */
    @Volatile
    private var plannedCertificatePinsRefreshMillis: Long = -1

    /**
     * Used as a busy flag: set by compareAndSet on entry to the check and reset in its finally
     * block, so only one thread runs the check at a time.
     */
    @Volatile
    private var isFetchingCertificatePins: AtomicBoolean = AtomicBoolean(false)

    /**
     * Synchronized so that reads from other threads do not see the list in the middle of a clear
     * or addAll.
     */
    @Volatile
    private var certificatePinList: MutableList<PNSSLCertificatePin> = Collections.synchronizedList(mutableListOf())

    /**
     * Refreshes the pins when they are missing or due, then verifies the host. Verification runs
     * only inside the refresh branch. With a fetch at 1000 ms the next refresh is due at 6000 ms:
     * a call at 3000 ms skips fetching and verifying, and a call at 6000 ms does both.
     */
    private fun validateCallingURLIdentityOrThrow(url: String) {
        // Wait while another call is refreshing the certificate pins, then mark a refresh in
        // progress in the same atomic step, so that other callers wait in this loop.
        while (!isFetchingCertificatePins.compareAndSet(false, true)) {
            // Asks for a 1-nanosecond pause between attempts; the real pause depends on the
            // platform timer, so waiters keep retrying until the holder resets the flag.
            Thread.sleep(0, 1)
        }

        // certificatePinsList is called below without passing through this method, so it does not
        // wait on this flag.

        try {
            // Either condition forces a refresh: an empty cache, or the planned refresh time
            // having arrived, including the initial -1.
            val shouldRefreshSSLCertificatePins = certificatePinList.isEmpty() || plannedCertificatePinsRefreshMillis <= System.currentTimeMillis()

            if (shouldRefreshSSLCertificatePins) {
                // Runs a network GET while the busy flag is held, so every other caller waits
                // until this request returns.
                val resultCorrectPins = certificatePinsList()
                println("resultCorrectPins -> $resultCorrectPins")
                // A failed or empty fetch leaves the previous pins and the old refresh time in
                // place, so the next call tries again.
                if (resultCorrectPins.success && resultCorrectPins.data.isNotEmpty()) {
                    certificatePinList.clear()
                    certificatePinList.addAll(resultCorrectPins.data)
                    // Pins stay fresh for 5 seconds after a successful fetch.
                    plannedCertificatePinsRefreshMillis = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(
                        5
                    )
                }

                // Reached when no fetch has ever succeeded; no request is sent without at least
                // one pin.
                if (certificatePinList.isEmpty()) {
                    throw PNApiHostIdentityVerificationException("SSL Pinning failed for url='${url}' ! SSL Certificate Pin list empty!")
                }

                // Compares the server's presented certificate with the fetched pins. An unreadable
                // server certificate passes an empty list to the pinner.
                val result = PNSSLCertificatePinner.validate(url, certificatePinList, getCertificatesForUrl(url))

                if (!result) {
                    throw PNApiHostIdentityVerificationException("SSL Pinning failed for url='${url}' ! Failed to verify API host identity!")
                }
            }
        } finally {
            // Runs even when an exception is thrown, so a failed check never leaves other callers
            // spinning on the flag.
            isFetchingCertificatePins.set(false)
        }
    }

    /**
     * Prints only when printConsoleLogs is true, with a fixed class-name prefix.
     */
    private fun printLog(log: String) {
        if (!printConsoleLogs) {
            return
        }

        val logToPrint = "[PushNodeApiClient] / $log"

        println(logToPrint)
    }

    /**
     * Returns the platform part of the user agent. It tries Android first by reflection, then the
     * SystemUtils flags in order, and finally falls back to the os.name property.
     */
    private fun getOperatingSystemName(): String {
        // Loading android.os.Build succeeds only on Android; the ClassNotFoundException elsewhere
        // is caught and gives false.
        val isAndroid = try {
            Class.forName("android.os.Build")
            true
        } catch (e: Exception) {
            false
        }

        if (isAndroid) {
            val androidVersionSDKInt = try {
                // Finds the nested VERSION class among Build's member classes and reads its static
                // SDK_INT field. Any failure, or a non-Int value, yields null.
                val buildClazz: Class<*>? = Class.forName("android.os.Build")
                ((buildClazz?.classes?.firstOrNull { it.simpleName == "VERSION" })?.getField("SDK_INT"))?.get(null) as? Int
            } catch (e: Exception) {
                null
            }

            // SDK level 33 gives "Android 33"; a null level gives "Android " and trim removes the
            // trailing space.
            return "Android ${androidVersionSDKInt ?: ""}".trim()
        }

        // when takes the first true branch, so the named macOS releases must come before the
        // general IS_OS_MAC_OSX and IS_OS_MAC checks.
        return when {
            SystemUtils.IS_OS_LINUX -> "Linux"
            SystemUtils.IS_OS_MAC_OSX_BIG_SUR -> "MacOS X Big Sur"
            SystemUtils.IS_OS_MAC_OSX_CATALINA -> "MacOS X Catalina"
            SystemUtils.IS_OS_MAC_OSX_EL_CAPITAN -> "MacOS X El Capitan"
            SystemUtils.IS_OS_MAC_OSX_JAGUAR -> "MacOS X Jaguar"
            SystemUtils.IS_OS_MAC_OSX_CHEETAH -> "MacOS X Cheetah"
            SystemUtils.IS_OS_MAC_OSX_HIGH_SIERRA -> "MacOS X High Siera"
            SystemUtils.IS_OS_MAC_OSX_LEOPARD -> "MacOS X Leopard"
            SystemUtils.IS_OS_MAC_OSX_LION -> "MacOS X Lion"
            SystemUtils.IS_OS_MAC_OSX_MAVERICKS -> "MacOS X Mavericks"
            SystemUtils.IS_OS_MAC_OSX_MOJAVE -> "MacOS X Mojave"
            SystemUtils.IS_OS_MAC_OSX_MOUNTAIN_LION -> "MacOS X Mountain Lion"
            SystemUtils.IS_OS_MAC_OSX_PANTHER -> "MacOS X Panthera"
            SystemUtils.IS_OS_MAC_OSX_PUMA -> "MacOS X Puma"
            SystemUtils.IS_OS_MAC_OSX_SIERRA -> "MacOS X Sierra"
            SystemUtils.IS_OS_MAC_OSX_SNOW_LEOPARD -> "MacOS X Snow Leopard"
            SystemUtils.IS_OS_MAC_OSX_TIGER -> "MacOS X Tiger"
            SystemUtils.IS_OS_MAC_OSX_YOSEMITE -> "MacOS X Yosemite"
            // Reached only by a macOS release not matched above.
            SystemUtils.IS_OS_MAC_OSX -> "MacOS X"
            SystemUtils.IS_OS_MAC -> "Macintosh"
            // Windows 10 and 2000 get their own labels; the other listed versions, and
            // IS_OS_WINDOWS as the catch-all, map to plain "Windows".
            SystemUtils.IS_OS_WINDOWS_10 -> "Windows 10"
            SystemUtils.IS_OS_WINDOWS_8 -> "Windows"
            SystemUtils.IS_OS_WINDOWS_7 -> "Windows"
            SystemUtils.IS_OS_WINDOWS_XP -> "Windows"
            SystemUtils.IS_OS_WINDOWS_VISTA -> "Windows"
            SystemUtils.IS_OS_WINDOWS_ME -> "Windows"
            SystemUtils.IS_OS_WINDOWS_NT -> "Windows"
            SystemUtils.IS_OS_WINDOWS_98 -> "Windows"
            SystemUtils.IS_OS_WINDOWS_95 -> "Windows"
            SystemUtils.IS_OS_WINDOWS_2000 -> "Windows 2000"
            SystemUtils.IS_OS_WINDOWS -> "Windows"
            SystemUtils.IS_OS_SOLARIS -> "Solaris"
            else -> System.getProperty("os.name")
        }
    }
}
