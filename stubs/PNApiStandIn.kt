/*
 * Stand-in for the push API service, which can't be reached here. It is not the real service: a
 * small HTTPS server on this machine, on the JDK's HttpsServer and org.json, that does the work of
 * each endpoint the client calls on what it is sent. Accounts, applications and maintenance
 * windows come from stubs/data.json; devices, segments, notifications and actions live in memory,
 * per appId. Files for the download are served from stubs/files/.
 */
package io.pushnode.standin

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.security.MessageDigest
import java.time.Instant
import java.util.Base64
import java.util.HexFormat
import java.util.UUID
import java.util.concurrent.Executors
import java.util.zip.GZIPOutputStream
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

const val KEY_STORE_PASSWORD = "standin"
const val KEY_ALIAS = "standin"

/** An answer other than 200: the status and the "message" that goes with it. */
class PNApiError(val status: Int, message: String) : Exception(message)

class PNApiStandIn(
    port: Int,
    private val dataFile: File = File("stubs/data.json"),
    private val filesDir: File = File("stubs/files"),
    private val keyStoreFile: File = File("target/standin.p12")
) {
    private val seed = JSONObject(dataFile.readText())
    private val devices = mutableMapOf<String, MutableMap<String, JSONObject>>()
    private val segments = mutableMapOf<String, MutableMap<String, JSONObject>>()
    private val notifications = mutableMapOf<String, MutableMap<String, JSONObject>>()
    private val actions = mutableListOf<JSONObject>()

    private val keyStore = loadOrCreateKeyStore(keyStoreFile)
    private val server = HttpsServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port: Int get() = server.address.port

    init {
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            .apply { init(keyStore, KEY_STORE_PASSWORD.toCharArray()) }.keyManagers
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(keyManagers, null, null) })
        server.executor = Executors.newCachedThreadPool()
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val (status, body) = try {
            if (path.startsWith("/files/")) {
                return serveFile(exchange, path.removePrefix("/files/"))
            }
            val query = parseQuery(exchange.requestURI.rawQuery)
            val request = if (exchange.requestMethod == "POST") JSONObject(exchange.requestBody.readBytes().toString(StandardCharsets.UTF_8)) else query
            val data: Any = when ("${exchange.requestMethod} $path") {
                "GET /v1/certs" -> certificatePins(exchange)
                "GET /v1/maintenance" -> account(exchange).let { maintenance() }
                "GET /v1/applications" -> page(account(exchange).getJSONArray("applications").map { it as JSONObject }, request)
                "POST /v1/devices" -> deviceCreateOrUpdate(app(exchange, request), request)
                "GET /v1/devices" -> page(itemsOf(app(exchange, request), request, "nanoId", devices), request)
                "POST /v1/segments" -> segmentCreateOrUpdate(app(exchange, request), request)
                "GET /v1/segments" -> page(itemsOf(app(exchange, request), request, "segmentId", segments), request)
                "DELETE /v1/segments" -> remove(app(exchange, request), required(request, "segmentId"), segments)
                "POST /v1/notifications" -> withStats(notificationCreateOrUpdate(app(exchange, request), request))
                "GET /v1/notifications" -> page(itemsOf(app(exchange, request), request, "notificationId", notifications).map { withStats(it) }, request)
                "DELETE /v1/notifications" -> notificationCancel(app(exchange, request), required(request, "notificationId"))
                "POST /v1/notificationsBatch" -> notificationsBatch(app(exchange, request), request)
                "POST /v1/notifications/actions" -> actionCreate(app(exchange, request), request)
                else -> throw PNApiError(404, "no endpoint ${exchange.requestMethod} $path")
            }
            200 to JSONObject().put("data", data)
        } catch (e: PNApiError) {
            e.status to JSONObject().put("message", e.message)
        } catch (e: Exception) {
            400 to JSONObject().put("message", "bad request: ${e.message}")
        }
        send(exchange, status, body.toString().toByteArray(StandardCharsets.UTF_8), "application/json")
    }

    private fun send(exchange: HttpExchange, status: Int, bytes: ByteArray, contentType: String) {
        val gzip = exchange.requestHeaders["Accept-Encoding"].orEmpty().any { it.contains("gzip", true) }
        val out = if (gzip) ByteArrayOutputStream().also { b -> GZIPOutputStream(b).use { it.write(bytes) } }.toByteArray() else bytes
        exchange.responseHeaders.add("Content-Type", contentType)
        if (gzip) exchange.responseHeaders.add("Content-Encoding", "gzip")
        exchange.sendResponseHeaders(status, if (out.isEmpty()) -1 else out.size.toLong())
        exchange.responseBody.write(out)
    }

    private fun serveFile(exchange: HttpExchange, name: String) {
        val file = File(filesDir, name).canonicalFile
        if (exchange.requestMethod != "GET" || !file.isFile || file.parentFile != filesDir.canonicalFile) {
            return send(exchange, 404, "not found".toByteArray(), "text/plain")
        }
        send(exchange, 200, file.readBytes(), "application/octet-stream")
    }

    private fun parseQuery(rawQuery: String?): JSONObject = JSONObject().also { query ->
        rawQuery?.split("&")?.filter { it.isNotEmpty() }?.forEach {
            val key = URLDecoder.decode(it.substringBefore("="), StandardCharsets.UTF_8)
            query.put(key, URLDecoder.decode(it.substringAfter("=", ""), StandardCharsets.UTF_8))
        }
    }

    private fun required(request: JSONObject, key: String): String =
        request.optString(key).takeIf { it.isNotBlank() } ?: throw PNApiError(400, "$key is required")

    private fun authorizationKey(exchange: HttpExchange): String {
        val header = exchange.requestHeaders.getFirst("Authorization") ?: throw PNApiError(401, "Authorization missing")
        return try {
            String(Base64.getDecoder().decode(header.removePrefix("Basic ").trim()), StandardCharsets.UTF_8)
        } catch (e: IllegalArgumentException) {
            throw PNApiError(401, "Authorization is not Base64")
        }
    }

    private fun account(exchange: HttpExchange): JSONObject {
        val key = authorizationKey(exchange)
        return seed.getJSONArray("accounts").map { it as JSONObject }.firstOrNull { it.getString("authenticationHash") == key }
            ?: throw PNApiError(401, "unknown account key")
    }

    /** The appId named by the request, once the key sent is that application's apiKey. */
    private fun app(exchange: HttpExchange, request: JSONObject): String {
        val appId = required(request, "appId")
        val key = authorizationKey(exchange)
        seed.getJSONArray("accounts").map { it as JSONObject }.flatMap { it.getJSONArray("applications").map { a -> a as JSONObject } }
            .firstOrNull { it.getString("appId") == appId && it.getString("apiKey") == key }
            ?: throw PNApiError(401, "wrong api key for appId $appId")
        return appId
    }

    private fun newId() = UUID.randomUUID().toString().replace("-", "").take(21)

    private fun page(items: List<JSONObject>, request: JSONObject): JSONArray {
        val limit = request.optInt("limit", 100).coerceAtLeast(0)
        val page = request.optInt("page", 0).coerceAtLeast(0)
        return JSONArray(items.drop(page * limit).take(limit))
    }

    private fun itemsOf(appId: String, request: JSONObject, idKey: String, store: Map<String, Map<String, JSONObject>>): List<JSONObject> {
        val items = store[appId].orEmpty()
        val id = request.optString(idKey)
        return if (id.isBlank()) items.values.toList() else listOfNotNull(items[id])
    }

    private fun remove(appId: String, id: String, store: MutableMap<String, MutableMap<String, JSONObject>>): String {
        store[appId]?.remove(id) ?: throw PNApiError(404, "unknown id $id")
        return id
    }

    private fun copy(from: JSONObject, to: JSONObject, keys: Map<String, String>) {
        keys.forEach { (sent, kept) -> if (from.has(sent)) to.put(kept, from.get(sent)) }
    }

    private fun certificatePins(exchange: HttpExchange): JSONArray {
        val host = (exchange.requestHeaders.getFirst("Host") ?: "localhost").substringBeforeLast(":")
        val pins = keyStore.getCertificateChain(KEY_ALIAS).map { certificate ->
            val publicKeyText = String(certificate.publicKey.encoded, StandardCharsets.UTF_8)
            val base64 = Base64.getEncoder().encodeToString(publicKeyText.toByteArray(StandardCharsets.UTF_8))
            HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(base64.toByteArray(StandardCharsets.UTF_8)))
        }
        return JSONArray().put(JSONObject().put("host", host).put("pins", JSONArray(pins)))
    }

    private fun maintenance(): JSONArray {
        val now = System.currentTimeMillis()
        return JSONArray(seed.getJSONArray("maintenance").map { it as JSONObject }.filter { it.getLong("endAt") > now }.map {
            JSONObject().put("startAt", Instant.ofEpochMilli(it.getLong("startAt")).toString()).put("startAtMillis", it.getLong("startAt"))
                .put("endAt", Instant.ofEpochMilli(it.getLong("endAt")).toString()).put("endAtMillis", it.getLong("endAt"))
        })
    }

    private val deviceKeys = listOf(
        "customUserId", "email", "pushToken", "os", "osVersion", "osApi", "type", "model", "manufacturer", "appVersion",
        "appVersionCode", "sessionCount", "firstSession", "lastSession", "registered", "language", "country", "timezone"
    ).associateWith { it } + ("unregisteredAt" to "unRegisteredAt")

    private fun deviceCreateOrUpdate(appId: String, request: JSONObject): String {
        required(request, "pushToken")
        required(request, "os")
        val appDevices = devices.getOrPut(appId) { mutableMapOf() }
        val device = if (request.optString("nanoId").isNotBlank()) {
            appDevices[request.getString("nanoId")] ?: throw PNApiError(404, "unknown device ${request.getString("nanoId")}")
        } else {
            JSONObject().put("appId", appId).put("nanoId", newId()).put("createdAt", System.currentTimeMillis()).put("registered", true)
                .also { appDevices[it.getString("nanoId")] = it }
        }
        copy(request, device, deviceKeys)
        return device.getString("nanoId")
    }

    private fun segmentCreateOrUpdate(appId: String, request: JSONObject): JSONObject {
        val name = required(request, "name")
        val appSegments = segments.getOrPut(appId) { mutableMapOf() }
        val segment = if (request.optString("segmentId").isNotBlank()) {
            (appSegments[request.getString("segmentId")] ?: throw PNApiError(404, "unknown segment ${request.getString("segmentId")}"))
                .put("updatedAt", System.currentTimeMillis())
        } else {
            JSONObject().put("nanoId", newId()).put("appId", appId).put("createdAt", System.currentTimeMillis())
                .also { appSegments[it.getString("nanoId")] = it }
        }
        return segment.put("name", name).put("active", request.optBoolean("active"))
            .put("constraints", request.optJSONArray("constraints") ?: JSONArray())
    }

    private val notificationKeys = listOf(
        "segmentId", "title", "subtitle", "content", "ticker", "androidChannelName", "constraints", "threadId", "largeImageUrl",
        "bigPictureUrl", "vibrationPattern", "bypassDND", "androidLockscreenVisibility", "silent", "data", "timeToLiveDays", "sendAfter"
    ).associateWith { it } + mapOf("ledLightColor" to "lightColor", "priority" to "androidNotificationPriority")

    private fun notificationCreateOrUpdate(appId: String, request: JSONObject): JSONObject {
        required(request, "title")
        required(request, "content")
        if (request.optString("segmentId").isNotBlank() && segments[appId]?.containsKey(request.getString("segmentId")) != true) {
            throw PNApiError(404, "unknown segment ${request.getString("segmentId")}")
        }
        val appNotifications = notifications.getOrPut(appId) { mutableMapOf() }
        val notification = if (request.optString("notificationId").isNotBlank()) {
            (appNotifications[request.getString("notificationId")] ?: throw PNApiError(404, "unknown notification ${request.getString("notificationId")}"))
                .put("updatedAt", System.currentTimeMillis())
        } else {
            JSONObject().put("notificationId", newId()).put("appId", appId).put("bypassDND", false).put("silent", false)
                .put("androidLockscreenVisibility", 1).put("androidNotificationPriority", 0).put("timeToLiveDays", 28)
                .put("sendAfter", System.currentTimeMillis()).put("state", 2).put("createdAt", System.currentTimeMillis())
                .also { appNotifications[it.getString("notificationId")] = it }
        }
        copy(request, notification, notificationKeys)
        return notification
    }

    private fun notificationCancel(appId: String, notificationId: String): String {
        notifications[appId]?.get(notificationId)?.put("state", 4) ?: throw PNApiError(404, "unknown notification $notificationId")
        return notificationId
    }

    private fun notificationsBatch(appId: String, request: JSONObject): JSONArray = JSONArray(request.getJSONArray("notifications").map {
        try {
            JSONObject().put("notificationId", notificationCreateOrUpdate(appId, it as JSONObject).getString("notificationId"))
        } catch (e: PNApiError) {
            JSONObject().put("message", e.message)
        }
    })

    private val statsKeys = mapOf(0 to "deliveredCount", 1 to "notSentCount", 2 to "sentCount", 3 to "dismissedCount", 4 to "clickedCount")

    private fun actionCreate(appId: String, request: JSONObject): String {
        val notificationId = required(request, "notificationId")
        val nanoId = required(request, "nanoId")
        if (notifications[appId]?.containsKey(notificationId) != true) throw PNApiError(404, "unknown notification $notificationId")
        if (devices[appId]?.containsKey(nanoId) != true) throw PNApiError(404, "unknown device $nanoId")
        if (request.getInt("type") !in statsKeys) throw PNApiError(400, "unknown action type ${request.getInt("type")}")
        actions.add(JSONObject().put("appId", appId).put("notificationId", notificationId).put("nanoId", nanoId)
            .put("type", request.getInt("type")).put("createdAt", request.optLong("createdAt", System.currentTimeMillis())))
        return notificationId
    }

    private fun withStats(notification: JSONObject): JSONObject {
        val stats = JSONObject()
        statsKeys.values.forEach { stats.put(it, 0) }
        actions.filter { it.getString("notificationId") == notification.getString("notificationId") }
            .forEach { stats.increment(statsKeys.getValue(it.getInt("type"))) }
        return JSONObject(notification.toString()).put("stats", stats)
    }
}

/**
 * Loads the stand-in's key store, first making it with the JDK's keytool when it is absent:
 * PKCS12, self-signed, CN=localhost with the names localhost and 127.0.0.1.
 */
fun loadOrCreateKeyStore(file: File): KeyStore {
    synchronized(PNApiStandIn::class.java) {
        if (!file.exists()) {
            file.absoluteFile.parentFile.mkdirs()
            val keytool = File(System.getProperty("java.home"), "bin/keytool").path
            val process = ProcessBuilder(
                keytool, "-genkeypair", "-alias", KEY_ALIAS, "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-storetype", "PKCS12", "-keystore", file.path, "-storepass", KEY_STORE_PASSWORD, "-keypass", KEY_STORE_PASSWORD,
                "-dname", "CN=localhost", "-ext", "san=dns:localhost,ip:127.0.0.1"
            ).inheritIO().start()
            check(process.waitFor() == 0) { "keytool failed" }
        }
    }
    return KeyStore.getInstance(file, KEY_STORE_PASSWORD.toCharArray())
}

/** Starts the stand-in alone on the port given (8443 by default) until the process is stopped. */
fun main(args: Array<String>) {
    val standIn = PNApiStandIn(args.firstOrNull()?.toInt() ?: 8443).start()
    println("API stand-in listening on https://localhost:${standIn.port}")
}
