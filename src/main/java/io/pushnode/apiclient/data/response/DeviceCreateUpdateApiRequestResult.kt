/*
 * Wraps the result of a device create or update call. It exposes the "data" string, read on first
 * access, and its equality follows the wrapped result only.
 */
package io.pushnode.apiclient.data.response

import io.pushnode.apiclient.data.model.ApiRequestResult
import org.json.JSONObject

class DeviceCreateUpdateApiRequestResult internal constructor(
  private val apiResult: ApiRequestResult
) : BaseApiRequestResult(apiResult) {
  /**
   * This is null when the result is not a JSONObject. When the "data" key is missing, optString
   * gives its default instead of null.
   */
  val data: String? by lazy {
    try {
      (apiResult.result as? JSONObject)?.optString("data")
    } catch (ex: Exception) { null }
  }

  override fun toString(): String {
    // This output labels the data value as nanoId.
    return "DeviceCreateUpdateApiRequestResult(apiResult=$apiResult, nanoId=$data)"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as DeviceCreateUpdateApiRequestResult

    if (apiResult != other.apiResult) return false

    return true
  }

  override fun hashCode(): Int {
    return apiResult.hashCode()
  }
}
