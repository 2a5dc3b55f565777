/*
 * Models one notification constraint: a field and a value, joined by either an operator or a
 * relation, with each part nullable. The constructor arguments are copied into open mutable
 * properties in init. The two type flags classify the constraint from which of operator and
 * relation is set. toJSONObject and toJsonString turn it into a JSON payload, and the other
 * members give value equality and a readable form.
 */
package io.pushnode.apiclient.data.model

import io.pushnode.apiclient.data.constants.PNConstrainOperator
import io.pushnode.apiclient.data.constants.PNConstraintRelation
import org.json.JSONObject

open class PNNConstraint(
    operator: PNConstrainOperator?,
    field: String?,
    relation: PNConstraintRelation?,
    value: String?
) {

    open var operator: PNConstrainOperator? = null

    open var field: String? = null

    open var relation: PNConstraintRelation? = null

    open var value: String? = null

    init {
        this.operator = operator
        this.field = field
        this.relation = relation
        this.value = value
    }

    /**
     * True only when operator is set and relation is null; if both are set, or both are null,
     * neither this flag nor isTypeRelation is true.
     */
    val isTypeOperator: Boolean
        get() = operator != null && relation == null

    val isTypeRelation: Boolean
        get() = relation != null && operator == null


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PNNConstraint

        // Operator and relation are compared by reference (!==), while field and value use
        // structural equality.
        if (operator !== other.operator) return false
        if (field != other.field) return false
        if (relation !== other.relation) return false
        if (value != other.value) return false

        return true
    }

    override fun hashCode(): Int {
        // Null parts hash as 0, so a constraint with every part null hashes to 0.
        var result = operator?.hashCode() ?: 0
        result = 31 * result + (field?.hashCode() ?: 0)
        result = 31 * result + (relation?.hashCode() ?: 0)
        result = 31 * result + (value?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "PNNotificationConstraint(" +
                "operator=${operator?.operator}, " +
                "field=$field, " +
                "relation=${relation?.relation}, " +
                "value=$value" +
                ")"
    }

    /**
     * Serialises the inner operator and relation strings rather than the objects themselves; with
     * org.json, putting a null value removes that key, so any unset part is left out of the JSON.
     */
    fun toJSONObject(): JSONObject {
        return JSONObject()
            .put("operator", operator?.operator)
            .put("field", field)
            .put("value", value)
            .put("relation", relation?.relation)
    }

    /**
     * Builds a new JSONObject on each call and renders it in compact form.
     */
    fun toJsonString(): String {
        return toJSONObject().toString()
    }
}
