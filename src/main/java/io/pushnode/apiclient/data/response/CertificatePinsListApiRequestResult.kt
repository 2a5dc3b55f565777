/*
 * Parses, on first access, a list of host pin entries from the wrapped result. The pin strings for
 * each host are gathered in one reused buffer, copied into an array for the pin object, and then
 * cleared before the next host.
 */
package io.pushnode.apiclient.data.response

import io.pushnode.apiclient.data.model.ApiRequestResult
import io.pushnode.apiclient.internal.data.model.PNSSLCertificatePin
import org.json.JSONObject

class CertificatePinsListApiRequestResult internal constructor(
  private val apiResult: ApiRequestResult
) : BaseApiRequestResult(apiResult) {
  val data: List<PNSSLCertificatePin> by lazy {
    try {
      val list: MutableList<PNSSLCertificatePin> = java.util.ArrayList()
      // This buffer is shared across loop turns and is emptied at the end of each item.
      val pinsArray: MutableList<String> = java.util.ArrayList()
      val responseDataJsonArray = (apiResult.result as? JSONObject)?.optJSONArray("data")
      if (responseDataJsonArray != null) {
        for (i in 0 until responseDataJsonArray.length()) {
          val itemJsonObject = responseDataJsonArray.getJSONObject(i)
          val host = itemJsonObject.getString("host")
          val jsonArrayPins = itemJsonObject.getJSONArray("pins")
          for (a in 0 until jsonArrayPins.length()) {
            pinsArray.add(jsonArrayPins.getString(a))
          }
          // toTypedArray copies the buffer, so clearing it below leaves the stored pins untouched.
          list.add(PNSSLCertificatePin(host, pinsArray.toTypedArray()))
          // Without this, a later host would also get the pins of every earlier host.
          pinsArray.clear()
        }
      }
      list
    } catch (e: Exception) {
      // Any missing host or pins key, or a wrong type, logs the trace and drops all entries, even
      // ones parsed before the failure.
      e.printStackTrace()
      emptyList()
    }
  }

  override fun toString(): String {
    return "CertificatePinsListApiRequestResult(apiResult=$apiResult, list=$data)"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as CertificatePinsListApiRequestResult

    if (apiResult != other.apiResult) return false

    return true
  }

  override fun hashCode(): Int {
    return apiResult.hashCode()
  }
}
