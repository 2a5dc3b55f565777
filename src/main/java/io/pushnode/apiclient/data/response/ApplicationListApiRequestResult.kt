/*
 * Turns a raw API result into a list of applications. The list is parsed on the first read of data
 * and then cached. The status code, success flag and message come from the base class. Equality
 * and hashing depend only on the wrapped result.
 */
package io.pushnode.apiclient.data.response

import io.pushnode.apiclient.data.constants.PNApplicationType
import io.pushnode.apiclient.data.model.ApiRequestResult
import io.pushnode.apiclient.data.model.PNApplication
import org.json.JSONObject

class ApplicationListApiRequestResult internal constructor(
  private val apiResult: ApiRequestResult
) : BaseApiRequestResult(apiResult) {
  /**
   * If any item lacks a required key (appId, apiKey, name, type or createdAt) or has a wrong type,
   * the whole list becomes empty rather than partial. The description, package and updatedAt
   * fields use the opt defaults instead.
   */
  val data: List<PNApplication> by lazy {
    try {
      val list = ArrayList<PNApplication>()
      // A result that is not a JSONObject, or one with no "data" array, gives an empty list
      // without throwing.
      val responseData = (apiResult.result as? JSONObject)?.optJSONArray("data")
      if (responseData != null) {
        for (i in 0 until responseData.length()) {
          val itemJSONObject = responseData.getJSONObject(i)
          list.add(
            PNApplication(
              itemJSONObject.getString("appId"),
              itemJSONObject.getString("apiKey"),
              itemJSONObject.getString("name"),
              itemJSONObject.optString("description"),
              itemJSONObject.optString("packageName"),
              itemJSONObject.optString("packageAppId"),
              PNApplicationType.getFromValue(itemJSONObject.getInt("type")),
              itemJSONObject.getLong("createdAt"),
              itemJSONObject.optLong("updatedAt")
            )
          )
        }
      }
      list
    } catch (ex: Exception) {
      emptyList()
    }
  }

  override fun toString(): String {
    // Reading data here starts the lazy parse if it has not run yet.
    return "ApplicationListApiRequestResult(apiResult=$apiResult, list=$data)"
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (javaClass != other?.javaClass) return false

    other as ApplicationListApiRequestResult

    // The parsed lists are not compared, since they come from apiResult anyway.
    if (apiResult != other.apiResult) return false

    return true
  }

  override fun hashCode(): Int {
    return apiResult.hashCode()
  }
}
