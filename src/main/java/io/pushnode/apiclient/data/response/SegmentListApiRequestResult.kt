/*
 * Parses the "data" array of an ApiRequestResult into a list of PNSegment objects, once, the first
 * time data is read. For each element, it collects that element's constraints and then builds a
 * segment from required and optional keys. A constraint that fails to build is logged and dropped,
 * but any other failure empties the whole list. Equality and hashing depend only on the wrapped
 * ApiRequestResult.
 */
package io.pushnode.apiclient.data.response

import io.pushnode.apiclient.data.constants.PNConstrainOperator
import io.pushnode.apiclient.data.constants.PNConstraintRelation
import io.pushnode.apiclient.data.model.ApiRequestResult
import io.pushnode.apiclient.data.model.PNNConstraint
import io.pushnode.apiclient.data.model.PNSegment
import org.json.JSONArray
import org.json.JSONObject

class SegmentListApiRequestResult(private val apiResult: ApiRequestResult): BaseApiRequestResult(apiResult) {
    /**
     * The default lazy computes and caches the list once, under a lock; every exception is caught,
     * so a failed parse stays an empty list for the life of this object.
     */
    val data: List<PNSegment> by lazy {
        try {
            val resultList = mutableListOf<PNSegment>()
            // A result that is not a JSONObject, or one with no "data" array, returns an empty
            // list.
            val jsonArray: JSONArray =
                (apiResult.result as? JSONObject)?.optJSONArray("data")
                    ?: return@lazy emptyList<PNSegment>()
            (0 until jsonArray.length()).forEach { index ->
                val dataJSONObject = jsonArray.getJSONObject(index)
                // This list is created new for each element, so each segment holds only its own
                // constraints; a constraint entry that is not a JSON object throws before the
                // inner try and empties the whole list.
                val constraintList = mutableListOf<PNNConstraint>()
                (dataJSONObject.optJSONArray("constraints"))?.let { constraintJSONArray ->
                    (0 until constraintJSONArray.length()).forEach { index ->
                        constraintJSONArray.getJSONObject(index).let { constraintJSONObject ->
                            val constraint = try {
                                // operator and relation are looked up whenever their key exists,
                                // but field and value also need a non-null value; a missing key
                                // gives a null property.
                                PNNConstraint(
                                    operator = if (constraintJSONObject.has("operator")) PNConstrainOperator.getFromName(
                                        constraintJSONObject.optString("operator")
                                    ) else null,
                                    field = if (constraintJSONObject.has("field") && !constraintJSONObject.isNull(
                                            "field"
                                        )
                                    ) constraintJSONObject.optString(
                                        "field"
                                    ) else null,
                                    relation = if (constraintJSONObject.has("relation")) PNConstraintRelation.getFromRelation(
                                        constraintJSONObject.optString("relation")
                                    ) else null,
                                    value = if (constraintJSONObject.has("value") && !constraintJSONObject.isNull(
                                            "value"
                                        )
                                    ) constraintJSONObject.optString("value") else null,
                                )
                            } catch (e: Exception) {
                                // The failing constraint is logged and skipped, and the segment
                                // keeps its other constraints.
                                e.printStackTrace()
                                null
                            }

                            constraint?.let { pnConstraint -> constraintList.add(pnConstraint) }
                        }
                    }
                }

                // If any element lacks nanoId, appId, name, active or createdAt, the get call
                // throws and the outer catch returns an empty list; three segments with one
                // missing "name" give zero segments, not two. A missing updatedAt falls back to 0.
                resultList.add(
                    PNSegment(
                        nanoId = dataJSONObject.getString("nanoId"),
                        appId = dataJSONObject.getString("appId"),
                        name = dataJSONObject.getString("name"),
                        active = dataJSONObject.getBoolean("active"),
                        constraints = constraintList.toTypedArray(),
                        createdAt = dataJSONObject.getLong("createdAt"),
                        updatedAt = dataJSONObject.optLong("updatedAt")
                    )
                )
            }.let { return@lazy resultList }
        } catch (e: Exception) {
            e.printStackTrace()
            return@lazy emptyList()
        }
    }

    /**
     * Interpolating data runs the parse if it has not run yet.
     */
    override fun toString(): String {
        return "SegmentListApiRequestResult(apiResult=$apiResult, list=$data)"
    }

    /**
     * Compares only the class and apiResult, because data is derived from apiResult.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SegmentListApiRequestResult

        if (apiResult != other.apiResult) return false

        return true
    }

    override fun hashCode(): Int {
        return apiResult.hashCode()
    }
}
