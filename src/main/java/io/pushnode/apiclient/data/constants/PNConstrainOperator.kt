package io.pushnode.apiclient.data.constants

/**
 * Constrain operator
 *
 * @property operator String
 */
enum class PNConstrainOperator(val operator: String) {
    /**
     * Constrain operator - AND
     *
     * @constructor
     */
    AND(operator = "AND"),

    /**
     * Constrain operator - OR
     *
     * @constructor
     */
    OR(operator = "OR");

    companion object {
        /**
         * Gets the operator from the passed string
         *
         * @param operator String?
         * @return PNConstrainOperator
         */
        fun getFromName(operator: String?) = if (operator.isNullOrEmpty()) {
            // Null or an empty string defaults to AND.
            AND
        } else if (operator.equals(other = AND.operator, ignoreCase = false)) {
            AND
        } else if (operator.equals(other = OR.operator, ignoreCase = false)) {
            // The comparison is case-sensitive. "or" and "Or" fall through to AND, as does any
            // other text, so only an exact "OR" gives OR.
            OR
        } else {
            AND
        }

        /**
         * Gets all valid enum values
         *
         * @return List<PNConstrainOperator>
         */
        fun getList(): List<PNConstrainOperator> {
            return values().toList()
        }

        /**
         * Gets list of all theirs names
         *
         * @return List<String>
         */
        fun getNamesList(): List<String> = getList().map { it.name }
    }
}
