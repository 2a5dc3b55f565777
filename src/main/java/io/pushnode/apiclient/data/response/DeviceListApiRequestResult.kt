/*
 * Wraps a raw API result and, on first read of data, turns its "data" array into device models,
 * keeping the parsed list for later reads. toString, equals and hashCode all start from the same
 * wrapped ApiRequestResult. toString reads the list and so forces the parse, while equals and
 * hashCode compare only the wrapped result.
 */
package io.pushnode.apiclient.data.response

import io.pushnode.apiclient.data.constants.PNDeviceOS
import io.pushnode.apiclient.data.constants.PNDeviceType
import io.pushnode.apiclient.data.model.ApiRequestResult
import io.pushnode.apiclient.data.model.PNDevice
import org.json.JSONObject

class DeviceListApiRequestResult(private val apiResult: ApiRequestResult) : BaseApiRequestResult(apiResult) {

    /**
     * The list is parsed once, by lazy. It is empty if the result is not a JSONObject or "data" is
     * missing or not an array. Because a single catch covers the whole loop, one element that
     * throws makes the entire list empty rather than partial.
     */
    val data: List<PNDevice> by lazy {
        try {
            val list = mutableListOf<PNDevice>()
            (apiResult.result as? JSONObject)?.optJSONArray("data")?.let { dataJsonArray ->
                for (i in 0 until dataJsonArray.length()) {
                    val obj = dataJsonArray.getJSONObject(i)

                    // appId, nanoId, os, type, createdAt and registered are read with get* and
                    // must be present, or the whole list comes out empty. The opt* fields fall
                    // back to an empty string or 0, so a device with no email gets "" rather than
                    // null.
                    val appId = obj.getString("appId")
                    val nanoId = obj.getString("nanoId")
                    val email = obj.optString("email")
                    val customUserId = obj.optString("customUserId")
                    val os = PNDeviceOS.getFromName(obj.getString("os"))
                    val osVersion = obj.optString("osVersion")
                    val osApi = obj.optString("osApi")
                    val type = PNDeviceType.getFromName(obj.getString("type"))
                    val model = obj.optString("model")
                    val manufacturer = obj.optString("manufacturer")
                    val appVersion = obj.optString("appVersion")
                    val appVersionCode = obj.optInt("appVersionCode")
                    val sessionCount = obj.optInt("sessionCount")
                    val country = obj.optString("country")
                    val language = obj.optString("language")
                    val timezone = obj.optString("timezone")
                    // When absent, the session and unregister times default to 0, so 0 stands for
                    // no value here. createdAt, by contrast, is required.
                    val firstSession = obj.optLong("firstSession")
                    val lastSession = obj.optLong("lastSession")
                    val unRegisteredAt = obj.optLong("unRegisteredAt")
                    val createdAt = obj.getLong("createdAt")
                    val registered = obj.getBoolean("registered")


                    list.add(
                        PNDevice(
                            appId = appId,
                            nanoId = nanoId,
                            email = email,
                            customUserId = customUserId,
                            os = os,
                            osVersion = osVersion,
                            osApi = osApi,
                            type = type,
                            model = model,
                            manufacturer = manufacturer,
                            appVersion = appVersion,
                            appVersionCode = appVersionCode,
                            sessionCount = sessionCount,
                            country = country,
                            language = language,
                            timezone = timezone,
                            firstSession = firstSession,
                            lastSession = lastSession,
                            unRegisteredAt = unRegisteredAt,
                            createdAt = createdAt,
                            registered = registered
                        )
                    )
                }
            }
            list
        } catch (_: Exception) {
            emptyList()
        }
    }

    override fun toString(): String {
        // Reading data here runs the lazy parse if it has not run yet.
        return "DeviceListApiRequestResult(apiResult=$apiResult, list=$data)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DeviceListApiRequestResult

        // Equality rests only on the wrapped result, matching hashCode. Two wrappers of equal
        // results are therefore equal whether or not either has parsed its list.
        if (apiResult != other.apiResult) return false

        return true
    }

    override fun hashCode(): Int {
        return apiResult.hashCode()
    }
}
