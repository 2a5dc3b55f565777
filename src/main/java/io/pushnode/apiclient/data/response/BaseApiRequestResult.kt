/*
 * Forms the base of the typed API results. It exposes the HTTP code, the success flag and the
 * server message of a wrapped result, and computes each one once on first access.
 */
package io.pushnode.apiclient.data.response

import io.pushnode.apiclient.data.model.ApiRequestResult
import org.json.JSONObject

open class BaseApiRequestResult internal constructor(
  private val apiResult: ApiRequestResult
) {
  val code by lazy { apiResult.httpCode }

  val success by lazy { apiResult.success }

  /**
   * This is null when the result is not a JSONObject. A missing "message" key gives the optString
   * default instead of null.
   */
  val message by lazy { (apiResult.result as? JSONObject)?.optString("message") }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as BaseApiRequestResult

    if (apiResult != other.apiResult) return false

    return true
  }

  override fun hashCode(): Int {
    return apiResult.hashCode()
  }

  override fun toString(): String {
    return "BaseApiRequestResult(apiResult=$apiResult)"
  }
}
