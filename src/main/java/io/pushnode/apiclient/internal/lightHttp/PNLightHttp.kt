/*
 * Wraps HttpsURLConnection in a small blocking client. The public get, post, put and delete
 * overloads turn pair lists or maps into string headers and a body map, and all of them go through
 * connect. connect builds the URL, configures the connection, writes a form or JSON body for POST
 * and PUT, then reads the status and parses the response text into a JSONObject. Results from
 * connect and downloadFile come back as an ApiRequestResult, where a 2xx code means success and
 * any caught exception becomes httpCode -1 with its message. Each call opens and disconnects its
 * own connection, so only the two constructor flags are shared between requests.
 */
package io.pushnode.apiclient.internal.lightHttp

import io.pushnode.apiclient.data.model.ApiRequestResult
import io.pushnode.apiclient.data.model.PNNConstraint
import io.pushnode.apiclient.data.model.PNNotificationSchedule
import io.pushnode.apiclient.internal.data.model.PNSSLCertificatePin
import io.pushnode.apiclient.internal.extension.closeQuietly
import io.pushnode.apiclient.internal.util.PNSSLCertificatePinner
import io.pushnode.apiclient.internal.util.URIUtil
import java.io.BufferedInputStream
import java.io.File
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.io.UnsupportedEncodingException
import java.net.URI
import java.net.URL
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import java.util.logging.Logger
import java.util.zip.GZIPInputStream
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import org.apache.commons.io.FileUtils
import org.apache.commons.lang3.RandomStringUtils
import org.json.JSONArray
import org.json.JSONObject

/**
 * printConsoleLogs gates every printLog call. shouldTrustAllCertificates makes connect (for https
 * URIs) and downloadFile replace the connection's hostname verifier and socket factory.
 */
internal class PNLightHttp(
    val printConsoleLogs: Boolean = false,
    val shouldTrustAllCertificates: Boolean = false
) {
    /**
     * Each constant's name is passed as the HTTP request method, so the names must stay valid HTTP
     * verbs.
     */
    enum class Method {
        GET, POST, PUT, DELETE
    }

    /**
     * 60 seconds becomes 60000 milliseconds, which connect later narrows with toInt for
     * HttpsURLConnection.
     */
    private val defaultConnectTimeout = TimeUnit.SECONDS.toMillis(60)
    private val defaultReadTimeout = TimeUnit.SECONDS.toMillis(60)

    /**
     * Only reorders arguments for the private downloadFile, so that overload's 10-second defaults
     * never apply on this path. A null connectTimeout still falls back to defaultConnectTimeout
     * there.
     */
    fun downloadFile(
        url: String,
        followRedirects: Boolean = false,
        connectTimeout: Long? = defaultConnectTimeout,
        readTimeoutMillis: Long = defaultReadTimeout,
        destinationFile: File
    ): ApiRequestResult = downloadFile(
        followRedirects,
        connectTimeout,
        readTimeoutMillis,
        url,
        destinationFile
    )

    /**
     * Both header and parameter values are turned into strings with toString. associate keeps the
     * last pair for a repeated key, so [("a", 1), ("a", 2)] sends a=2.
     */
    fun delete(
        url: String,
        followRedirects: Boolean = false,
        connectTimeout: Long = defaultConnectTimeout,
        readTimeoutMillis: Long = defaultReadTimeout,
        headers: List<Pair<String, Any>> = emptyList(),
        params: List<Pair<String, Any>> = emptyList()
    ) = connect(
        method = Method.DELETE,
        followRedirects = followRedirects,
        connectTimeout = connectTimeout,
        readTimeoutMillis = readTimeoutMillis,
        url = url,
        headers = headers.associate {
            it.first to it.second.toString()
        },
        body = params.associate {
            it.first to it.second.toString()
        }
    )

    /**
     * Passes the maps straight through, so parameter values reach connect as their original
     * objects rather than strings.
     */
    fun delete(
        url: String,
        followRedirects: Boolean = false,
        connectTimeout: Long = defaultConnectTimeout,
        readTimeoutMillis: Long = defaultReadTimeout,
        headers: Map<String, String> = emptyMap(),
        parameters: Map<String, Any> = emptyMap()
    ) = connect(
        method = Method.DELETE,
        followRedirects = followRedirects,
        connectTimeout = connectTimeout,
        readTimeoutMillis = readTimeoutMillis,
        url = url,
        headers = headers,
        body = parameters
    )

    /**
     * Like the list-based delete, this stringifies every parameter value before connect sees it.
     */
    fun put(
        url: String,
        followRedirects: Boolean = false,
        connectTimeout: Long = defaultConnectTimeout,
        readTimeoutMillis: Long = defaultReadTimeout,
        headers: List<Pair<String, Any>> = emptyList(),
        parameters: List<Pair<String, Any>> = emptyList(),
    ) = connect(
        method = Method.PUT,
        followRedirects = followRedirects,
        connectTimeout = connectTimeout,
        readTimeoutMillis = readTimeoutMillis,
        url = url,
        headers = headers.associate {
            it.first to it.second.toString()
        },
        body = parameters.associate {
            it.first to it.second.toString()
        }
    )

    fun put(
        url: String,
        followRedirects: Boolean = false,
        connectTimeout: Long = defaultConnectTimeout,
        readTimeoutMillis: Long = defaultReadTimeout,
        headers: Map<String, String> = emptyMap(),
        parameters: Map<String, Any> = emptyMap(),
    ) = connect(
        method = Method.PUT,
        followRedirects = followRedirects,
        connectTimeout = connectTimeout,
        readTimeoutMillis = readTimeoutMillis,
        url = url,
        headers = headers,
        body = parameters
    )

    /**
     * Unlike delete and put, parameter values are kept as objects, so arrays such as constraints
     * or vibrationPattern reach the JSON builder in connect unchanged.
     */
    fun post(
        url: String,
        followRedirects: Boolean = false,
        connectTimeout: Long = defaultConnectTimeout,
        readTimeoutMillis: Long = defaultReadTimeout,
        headers: List<Pair<String, Any>> = emptyList(),
        params: List<Pair<String, Any>> = emptyList(),
    ) = connect(
        method = Method.POST,
        followRedirects = followRedirects,
        connectTimeout = connectTimeout,
        readTimeoutMillis = readTimeoutMillis,
        url = url,
        headers = headers.associate {
            it.first to it.second.toString()
        },
        body = params.associate {
            it.first to it.second
        }
    )

    fun post(
        url: String,
        followRedirects: Boolean = false,
        connectTimeout: Long = defaultConnectTimeout,
        readTimeoutMillis: Long = defaultReadTimeout,
        headers: Map<String, String> = emptyMap(),
        parameters: Map<String, Any> = emptyMap(),
    ) = connect(
        method = Method.POST,
        followRedirects = followRedirects,
        connectTimeout = connectTimeout,
        readTimeoutMillis = readTimeoutMillis,
        url = url,
        headers = headers,
        body = parameters
    )

    /**
     * Header values are stringified, but parameter values stay objects until connect appends them
     * to the URL and copies them into request headers.
     */
    fun get(
        url: String,
        followRedirects: Boolean = false,
        connectTimeout: Long = defaultConnectTimeout,
        readTimeoutMillis: Long = defaultReadTimeout,
        headers: List<Pair<String, Any>> = emptyList(),
        params: List<Pair<String, Any>> = emptyList(),
    ) = connect(
        method = Method.GET,
        followRedirects = followRedirects,
        connectTimeout = connectTimeout,
        readTimeoutMillis = readTimeoutMillis,
        url = url,
        headers = headers.associate {
            it.first to it.second.toString()
        },
        body = params.associate {
            it.first to it.second
        }
    )

    fun get(
        url: String,
        followRedirects: Boolean = false,
        connectTimeout: Long = defaultConnectTimeout,
        readTimeoutMillis: Long = defaultReadTimeout,
        headers: Map<String, String> = emptyMap(),
        parameters: Map<String, Any> = emptyMap(),
    ) = connect(
        method = Method.GET,
        followRedirects = followRedirects,
        connectTimeout = connectTimeout,
        readTimeoutMillis = readTimeoutMillis,
        url = url,
        headers = headers,
        body = parameters
    )

    /**
     * Runs one request end to end and never throws from its try block; any Exception is caught and
     * turned into a failed result. The connection and writer are declared outside the try so the
     * finally block can release whatever was opened before a failure.
     */
    private fun connect(
        method: Method,
        followRedirects: Boolean = false,
        connectTimeout: Long = defaultConnectTimeout,
        readTimeoutMillis: Long = defaultReadTimeout,
        url: String,
        headers: Map<String, String> = emptyMap(),
        body: Map<String, Any> = emptyMap()
    ): ApiRequestResult {
        // Ten random alphanumeric characters tag this request's log lines, so output from
        // concurrent calls can be told apart.
        val requestId = RandomStringUtils.randomAlphanumeric(10)

        var urlConnection: HttpsURLConnection? = null
        var outputStreamWriter: OutputStreamWriter? = null

        printLog("[$requestId][result] / method -> ${method.name} / url -> $url")

        return try {
            // GET and DELETE carry parameters in the URL, but only when there are any. POST and
            // PUT always use the URL as given and send parameters in the body instead.
            val uri = when (method) {
                Method.GET, Method.DELETE ->
                    if (body.isEmpty()) {
                        URI.create(url)
                    } else {
                        URIUtil.appendParameters(url, body)
                    }

                Method.POST -> URI.create(url)
                Method.PUT -> URI.create(url)
            }.toURL()

            // Both flags come from the same Content-Type header through headersContainValue, so a
            // header like "application/json; charset=utf-8" sets only the JSON flag.
            val headersContainContentTypeXWWWUrlEncoded =
                headersContainValue(headers, "application/x-www-form-urlencoded")
            val headersContainContentTypeApplicationJson =
                headersContainValue(headers, "application/json")

            // A plain http URL opens a connection that is not an HttpsURLConnection, so this
            // throws. The catch then reports httpCode -1, which means only https URLs can succeed.
            urlConnection = (uri.openConnection() as? HttpsURLConnection) ?: throw RuntimeException("urlConnection is null!")

            urlConnection.requestMethod = method.name
            // Only POST and PUT open the output stream, so only they ever write a request body.
            urlConnection.doOutput = method == Method.POST || method == Method.PUT
            urlConnection.doInput = true
            urlConnection.instanceFollowRedirects = followRedirects
            urlConnection.defaultUseCaches = false
            // toInt keeps the low 32 bits of the Long. A value beyond Int range can become
            // negative, the setter then rejects it, and the call ends in the -1 result.
            urlConnection.readTimeout = readTimeoutMillis.toInt()
            urlConnection.connectTimeout = connectTimeout.toInt()

            // Because of the cast above, the scheme check is only true for https URIs.
            val shouldTrustAllCerts = shouldTrustAllCertificates && uri.toURI().scheme == "https"
            if (shouldTrustAllCerts) {
                System.getProperties().setProperty(
                    "-Dcom.sun.jndi.ldap.object.disableEndpointIdentification",
                    "true"
                )
                System.getProperties().setProperty(
                    "-Dorg.bouncycastle.jsse.client.assumeOriginalHostName",
                    "true"
                )
                System.getProperties().setProperty("-Djdk.tls.trustNameService", "true")
                // getSSLSocketFactoryTrustAllCerts returns null when building the TLS context
                // fails. HttpsURLConnection rejects a null factory with an exception, and that
                // exception produces the -1 result.
                urlConnection.hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
                urlConnection.sslSocketFactory = getSSLSocketFactoryTrustAllCerts()
            }

            // setRequestProperty replaces any earlier value for a key. Because the map already has
            // unique keys, each header is sent exactly once.
            headers.forEach {
                urlConnection.setRequestProperty(it.key, it.value)
            }

            // For GET and DELETE, each body entry is also added as a request header holding the
            // value's toString, alongside the copy appended to the URL.
            if (method == Method.GET || method == Method.DELETE) {
                body.forEach {
                    urlConnection.addRequestProperty(it.key, it.value.toString())
                }
            }

            // A POST or PUT body is written only when Content-Type mentions form encoding or JSON;
            // the form check runs first, so it wins if both match.
            if (method == Method.POST || method == Method.PUT) {
                // use closes the output stream right after the encoded bytes are written, which
                // finishes the request body before the response code is read.
                if (headersContainContentTypeXWWWUrlEncoded) {
                    urlConnection.outputStream.use { os ->
                        val xwwwUrlEncodedDataString = getXWWWUrlEncodedDataString(body)
                        val input = xwwwUrlEncodedDataString.toByteArray(StandardCharsets.UTF_8)
                        os.write(input, 0, input.size)
                    }
                } else if (headersContainContentTypeApplicationJson) {
                    // Keys are matched case-insensitively against three names whose values are
                    // converted to JSON arrays; any other value goes into the JSONObject as it is.
                    // For example, title to "Hi" plus vibrationPattern to arrayOf(100L, 200L)
                    // produces {"title":"Hi","vibrationPattern":[100,200]}.
                    val json = JSONObject()
                    body.forEach { (key, v) ->
                        when {
                            key.equals(
                                other = "constraints",
                                ignoreCase = true
                            ) -> {
                                val jsonArray = JSONArray()
                                // The value must be an Array of PNNConstraint. Anything else
                                // throws ClassCastException, and the outer catch turns that into
                                // the -1 result.
                                val constraints = (v as Array<PNNConstraint>)
                                constraints.forEach {
                                    jsonArray.put(
                                        it.toJSONObject()
                                    )
                                }

                                json.put(key, jsonArray)
                            }
                            key.equals(
                                other = "notifications",
                                ignoreCase = true
                            ) -> {
                                val jsonArray = JSONArray()
                                // The value must be an Array of PNNotificationSchedule. Each
                                // element adds its own toJSONObject output to the array, in order.
                                val notifications = (v as Array<PNNotificationSchedule>)
                                notifications.forEach {
                                    jsonArray.put(
                                        it.toJSONObject()
                                    )
                                }

                                json.put(key, jsonArray)
                            }

                            key.equals(
                                other = "vibrationPattern",
                                ignoreCase = true
                            ) -> {
                                // The value must be an Array<Long>. JSONArray copies its elements,
                                // so the pattern is sent as a plain number array.
                                val vibrationPatternArray = (v as Array<Long>)
                                json.put(key, JSONArray(vibrationPatternArray))
                            }

                            else -> json.put(key, v)
                        }
                    }
                    // OutputStreamWriter without a charset uses the platform default encoding. The
                    // writer is kept in the outer variable so the finally block can flush and
                    // close it.
                    outputStreamWriter = OutputStreamWriter(urlConnection.outputStream)
                    outputStreamWriter.write(json.toString())
                    outputStreamWriter.flush()

                }
            }

            // Reading the response code sends the request if it has not been sent yet. It must
            // follow the body write, because the request body can no longer be written once the
            // response is read.
            val responseCode = urlConnection.responseCode
            // The body is parsed from the normal stream for 2xx codes and from the error stream
            // otherwise, so failed requests can still carry a parsed JSON error.
            val result = getResultAsJSONObjectFromInputStream(responseCode, urlConnection)
            val requestResult = ApiRequestResult(
                httpCode = responseCode,
                success = isResponseCodeSuccess(responseCode),
                result = result
            )

            //Log result only if there was an error
            if (printConsoleLogs && !requestResult.success) {
                printLog("[$requestId] / response / responseCode -> $responseCode")
                printLog("[$requestId] / response / result -> ${result?.toString()}")
            }

            requestResult
        } catch (e: Exception) {
            e.printStackTrace()
            // No HTTP status is known here, so -1 marks a local failure such as a bad URL, a cast
            // error or a timeout.
            ApiRequestResult(httpCode = -1, success = false, message = e.message)
        } finally {
            // A flush failure is ignored so that closing the writer and disconnecting still
            // happen. Both references are cleared after release.
            try {
                outputStreamWriter?.flush()
            } catch (e: Exception) {
            } finally {
                outputStreamWriter?.closeQuietly()
                outputStreamWriter = null
            }
            urlConnection?.disconnect()
            urlConnection = null
        }
    }

    /**
     * Returns a JSONObject or null, never another type, despite the Any? signature. A missing
     * stream, a read error or a body that is not a JSON object all give null, so an empty body ""
     * or an array "[1]" yields null.
     */
    private fun getResultAsJSONObjectFromInputStream(
        httpCode: Int,
        httpUrlConnection: HttpsURLConnection?
    ): Any? {
        if (httpUrlConnection == null) {
            return null
        }

        var inputStreamReader: InputStreamReader? = null

        try {
            val isSuccess = isResponseCodeSuccess(httpCode)

            // getHeaderField returns null when the header is absent, and Kotlin's nullable equals
            // then gives false, so the body is read as uncompressed. The comparison ignores case,
            // so "GZIP" also matches.
            val isGzip = httpUrlConnection.getHeaderField("Content-Encoding")
                .equals("gzip", true)

            inputStreamReader = if (isGzip) {
                InputStreamReader(
                    GZIPInputStream(
                        BufferedInputStream(if (isSuccess) httpUrlConnection.inputStream else httpUrlConnection.errorStream)
                    )
                )
            } else {
                InputStreamReader(
                    BufferedInputStream(if (isSuccess) httpUrlConnection.inputStream else httpUrlConnection.errorStream)
                )
            }
            // Both readers are built without a charset and decode with the platform default. use
            // closes the reader even if readText fails.
            val rawResult = inputStreamReader.use { it.readText() }

            return try {
                JSONObject(rawResult)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        } finally {
            inputStreamReader?.closeQuietly()
            inputStreamReader = null
        }
    }

    /**
     * Fetches the body with GET and writes it to destinationFile. Getting the input stream fails
     * for error statuses, so 4xx and 5xx responses go to the catch block.
     */
    private fun downloadFile(
        followRedirects: Boolean = false,
        connectTimeout: Long? = TimeUnit.SECONDS.toMillis(10),
        readTimeoutMillis: Long? = TimeUnit.SECONDS.toMillis(10),
        url: String,
        destinationFile: File
    ): ApiRequestResult {

        var urlConnection: HttpsURLConnection? = null

        return try {
            val uri = URL(url)
            urlConnection = (uri.openConnection() as HttpsURLConnection)

            urlConnection.requestMethod = "GET"
            urlConnection.doOutput = true
            urlConnection.doInput = true
            urlConnection.instanceFollowRedirects = followRedirects
            urlConnection.defaultUseCaches = false
            // A null timeout falls back to the 60-second class default, not to this method's
            // 10-second parameter default.
            urlConnection.readTimeout = readTimeoutMillis?.toInt() ?: defaultReadTimeout.toInt()
            urlConnection.connectTimeout =
                connectTimeout?.toInt() ?: defaultConnectTimeout.toInt()

            if (shouldTrustAllCertificates) {
                urlConnection.hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
                urlConnection.sslSocketFactory = getSSLSocketFactoryTrustAllCerts()
            }

            val inputStream = urlConnection.inputStream
            FileUtils.copyInputStreamToFile(
                inputStream,
                destinationFile
            )

            // A file that exists but is empty does not count. A 200 response with no bytes
            // therefore gives success false and a null result while still reporting httpCode 200.
            val destinationFileExists = destinationFile.exists() && destinationFile.length() > 0

            val responseCode = urlConnection.responseCode
            val isSuccess = isResponseCodeSuccess(responseCode) && destinationFileExists

            val result = ApiRequestResult(
                httpCode = responseCode,
                success = isSuccess,
                result = if (isSuccess) destinationFile else null
            )

            return result

        } catch (e: Exception) {
            e.printStackTrace()

            ApiRequestResult(
                // A connection that never got a response throws again here, so it reports -1.
                httpCode = try { urlConnection?.responseCode } catch (e: Exception) { null } ?: -1,
                success = false,
                message = e.message
            )
        } finally {
            urlConnection?.disconnect()
        }
    }

    /**
     * A null code becomes -1 and fails the check. For example, 204 passes, while 301 and 404 fail.
     */
    private fun isResponseCodeSuccess(responseCode: Int?) = (responseCode ?: -1) in 200..299

    /**
     * Reads the whole reader, closes it through use, and throws if the text is not a JSON object.
     */
    private fun getJSONObjectFromResponse(inputStreamReader: InputStreamReader): JSONObject {
        inputStreamReader.use {
            return JSONObject(it.readText())
        }
    }

    /**
     * Looks at the first key equal to Content-Type ignoring case and checks whether its value
     * contains searchValue, also ignoring case. An empty map, a blank search value, a missing
     * header or a null value all give false.
     */
    private fun headersContainValue(map: Map<String, String?>, searchValue: String): Boolean {
        return if (map.isEmpty() || searchValue.isEmpty() || searchValue.isBlank()) {
            false
        } else {
            val key = map.keys.firstOrNull { it.equals("Content-Type", true) }
            return if (key != null) {
                map[key]?.contains(searchValue, true) ?: false
            } else {
                false
            }
        }
    }

    /**
     * Joins the pairs in map iteration order, which for maps built by associate is insertion
     * order. Keys and values are URL-encoded as UTF-8, so "a b" to 1 and "c" to "x&y" become
     * "a+b=1&c=x%26y". An empty map gives an empty string.
     */
    @Throws(UnsupportedEncodingException::class)
    private fun getXWWWUrlEncodedDataString(params: Map<String, Any>): String {
        val charset = StandardCharsets.UTF_8.name()

        val result = StringBuilder()
        var first = true
        for ((key, value) in params) {
            if (first) {
                first = false
            } else {
                result.append("&")
            }
            result.append(URLEncoder.encode(key, charset))
            result.append("=")
            result.append(URLEncoder.encode(value.toString(), charset))
        }

        return result.toString()
    }

    /**
     * Created on first access at INFO level and named after the runtime class. printLog writes
     * with println and does not use this logger.
     */
    internal val logger: Logger by lazy {
        Logger.getLogger(this::class.java.name).apply {
            level = Level.INFO
        }
    }

    /**
     * Null key managers mean no client certificate is offered, and each call builds a fresh TLS
     * context. Any failure while setting it up returns null instead of throwing.
     */
    private fun getSSLSocketFactoryTrustAllCerts(): SSLSocketFactory? {
        return try {
            // Validates certificate chains against the platform's default trust store
            val trustManagerFactory =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            trustManagerFactory.init(null as KeyStore?)

            val sc = SSLContext.getInstance("TLS")
            sc.init(null, trustManagerFactory.trustManagers, SecureRandom())

            sc.socketFactory
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Tags each line with TAG and writes it to standard output only when printConsoleLogs is set.
     */
    private fun printLog(message: String) {
        if (!printConsoleLogs) return

        val logMessage = "[$TAG] / $message"
        println(logMessage)
    }

    /**
     * Opens a connection only to read the server's certificate chain, without applying the
     * trust-all setting or any timeouts. An empty chain raises SecurityException, which the catch
     * turns into null like any other failure.
     */
    internal fun getServerCertificates(
        url: String
    ): PNSSLCertificatePin? {
        var urlConnection: HttpsURLConnection? = null

        return try {
            val uri = URL(url)
            urlConnection = (uri.openConnection() as HttpsURLConnection)
            urlConnection.connect()

            val certs = urlConnection.serverCertificates ?: emptyArray()
            if (certs.isEmpty()) {
                throw SecurityException(
                    "Cant get certificates for url='$url'"
                )
            }

            // The URL and the whole chain are handed to PNSSLCertificatePinner, and the connection
            // is then disconnected in finally.
            PNSSLCertificatePinner.parseCertificatesToPins(url, certs)
        } catch (e: Exception) {
            null
        } finally {
            urlConnection?.disconnect()
            urlConnection = null
        }
    }


    companion object {
        private const val TAG = "PNLightHttp"
    }
}
