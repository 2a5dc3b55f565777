/*
 * Wraps an API result and lazily turns its "data" array into a cached list of maintenance windows.
 * Each window carries its start and end both as a string and as a millisecond value. Equality and
 * hashing use only the wrapped result, while toString reads the list and so forces the parse.
 */
package io.pushnode.apiclient.data.response

import io.pushnode.apiclient.data.model.ApiRequestResult
import io.pushnode.apiclient.data.model.PNMaintenance
import org.json.JSONObject

class MaintenanceListApiRequestResult(private val apiResult: ApiRequestResult) :
    BaseApiRequestResult(apiResult) {
    /**
     * All four fields of each element are required. If any element lacks one or is not an object,
     * the exception reaches the outer catch and the whole list becomes empty, dropping even the
     * windows parsed before it.
     */
    val data: List<PNMaintenance> by lazy {
        try {
            val list = mutableListOf<PNMaintenance>()
            (apiResult.result as? JSONObject)?.optJSONArray("data")?.let { dataJsonArray ->
                for (i in 0 until dataJsonArray.length()) {
                    dataJsonArray.getJSONObject(i).let { obj ->
                        val startAt = obj.getString("startAt")
                        val startAtMillis = obj.getLong("startAtMillis")
                        val endAt = obj.getString("endAt")
                        val endAtMillis = obj.getLong("endAtMillis")

                        list.add(
                            PNMaintenance(
                                startAt = startAt,
                                startAtMillis = startAtMillis,
                                endAt = endAt,
                                endAtMillis = endAtMillis
                            )
                        )
                    }
                }
            }
            list
        } catch (_: Exception) {
            emptyList()
        }
    }

    override fun toString(): String {
        return "MaintenanceListApiRequestResult(apiResult=$apiResult, list=$data)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MaintenanceListApiRequestResult

        if (apiResult != other.apiResult) return false

        return true
    }

    override fun hashCode(): Int {
        return apiResult.hashCode()
    }
}
