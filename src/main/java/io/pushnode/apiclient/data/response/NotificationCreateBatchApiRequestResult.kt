/*
 * Wraps the result of a batch notification create call and lazily maps each element of its "data"
 * array to a per-item outcome. Unlike the other list results, toString does not read data, so
 * printing never triggers parsing. Equality and hashing use only the wrapped result.
 */
package io.pushnode.apiclient.data.response

import io.pushnode.apiclient.data.model.ApiRequestResult
import io.pushnode.apiclient.data.model.NotificationCreateSingleResult
import io.pushnode.apiclient.internal.extension.isNull
import org.json.JSONObject

class NotificationCreateBatchApiRequestResult(private val apiResult: ApiRequestResult) : BaseApiRequestResult(apiResult) {
    val data: List<NotificationCreateSingleResult> by lazy {
        try {
            val list = mutableListOf<NotificationCreateSingleResult>()
            (apiResult.result as? JSONObject)?.optJSONArray("data")?.let { dataJsonArray ->
                for (i in 0 until dataJsonArray.length()) {
                    dataJsonArray.getJSONObject(i).let { obj ->
                        val message = obj.optString("message")
                        // Success is not read from a field of its own but derived from message
                        // through the isNull extension. Both message and notificationId default to
                        // an empty string when absent.
                        val isSuccess = message.isNull()
                        val notificationId = obj.optString("notificationId")
                        list.add(NotificationCreateSingleResult(isSuccess, message, notificationId))
                    }
                }
            }
            list
        } catch (e: Exception) {
            emptyList()
        }
    }

    override fun toString(): String {
        return "NotificationCreateBatchApiRequestResult(apiResult=$apiResult)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as NotificationCreateBatchApiRequestResult

        if (apiResult != other.apiResult) return false

        return true
    }

    override fun hashCode(): Int {
        return apiResult.hashCode()
    }
}
