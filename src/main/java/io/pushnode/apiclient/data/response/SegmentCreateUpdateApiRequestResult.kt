/*
 * Parses the "data" object of an ApiRequestResult into a single PNSegment, once, the first time
 * data is read. The segment's constraints are read first and then passed in with its required and
 * optional fields. Any error outside a single constraint makes data null, so callers must handle a
 * missing segment. Equality and hashing use only the wrapped ApiRequestResult.
 */
package io.pushnode.apiclient.data.response

import io.pushnode.apiclient.data.constants.PNConstrainOperator
import io.pushnode.apiclient.data.constants.PNConstraintRelation
import io.pushnode.apiclient.data.model.ApiRequestResult
import io.pushnode.apiclient.data.model.PNNConstraint
import io.pushnode.apiclient.data.model.PNSegment
import org.json.JSONObject

class SegmentCreateUpdateApiRequestResult(
    private val apiResult: ApiRequestResult,
) : BaseApiRequestResult(apiResult) {
    /**
     * The result is null in three cases: the result is not a JSONObject, getJSONObject throws
     * because "data" is missing or not an object, or a required segment key fails. Each case is
     * cached by lazy and never rethrown.
     */
    val data: PNSegment? by lazy {
        try {
            (apiResult.result as? JSONObject)
                ?.getJSONObject("data")
                ?.let { jsonObject ->
                    val constraintList = mutableListOf<PNNConstraint>()
                    jsonObject.optJSONArray("constraints")?.let { constraintJSONArray ->
                        (0 until constraintJSONArray.length()).forEach { index ->
                            constraintJSONArray.getJSONObject(index).let { constraintJSONObject ->
                                val constraint = try {
                                    // Unlike the list parsers, this one requires all four keys to
                                    // be present and non-null, so a JSON null operator or relation
                                    // stays null instead of being looked up.
                                    PNNConstraint(
                                        operator = if (constraintJSONObject.has("operator") && !constraintJSONObject.isNull("operator")) PNConstrainOperator.getFromName(
                                            constraintJSONObject.optString("operator")
                                        ) else null,
                                        field = if (constraintJSONObject.has("field") && !constraintJSONObject.isNull(
                                                "field"
                                            )
                                        ) constraintJSONObject.optString("field") else null,
                                        relation = if (constraintJSONObject.has("relation") && !constraintJSONObject.isNull(
                                                "relation"
                                            )
                                        ) PNConstraintRelation.getFromRelation(
                                            constraintJSONObject.optString("relation")
                                        ) else null,
                                        value = if (constraintJSONObject.has("value") && !constraintJSONObject.isNull("value")) constraintJSONObject.optString(
                                            "value"
                                        ) else null,
                                    )
                                } catch (e: Exception) {
                                    // A failing constraint is logged and dropped, and the segment
                                    // is still built from the remaining ones.
                                    e.printStackTrace()
                                    null
                                }
                                constraint?.let { pnConstraint -> constraintList.add(pnConstraint) }
                            }
                        }
                    }

                    // nanoId, appId, name, active and createdAt must be present with the right
                    // type, while a missing updatedAt becomes 0.
                    PNSegment(
                        nanoId = jsonObject.getString("nanoId"),
                        appId = jsonObject.getString("appId"),
                        name = jsonObject.getString("name"),
                        active = jsonObject.getBoolean("active"),
                        constraints = constraintList.toTypedArray(),
                        createdAt = jsonObject.getLong("createdAt"),
                        updatedAt = jsonObject.optLong("updatedAt")
                    )
                }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Unlike the list results, this string leaves out data, so calling toString does not trigger
     * parsing.
     */
    override fun toString(): String {
        return "SegmentCreateUpdateApiRequestResult(apiResult=$apiResult)"
    }

    /**
     * Equality compares only the class and apiResult, which matches hashCode below.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SegmentCreateUpdateApiRequestResult

        if (apiResult != other.apiResult) return false

        return true
    }

    override fun hashCode(): Int {
        return apiResult.hashCode()
    }
}
