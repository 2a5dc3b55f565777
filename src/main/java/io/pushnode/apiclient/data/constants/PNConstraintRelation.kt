package io.pushnode.apiclient.data.constants

/**
 * Constraint relation
 *
 * @property relation String
 */
enum class PNConstraintRelation(val relation: String) {
    /**
     * Constraint relation - exists
     *
     * @constructor
     */
    EXISTS(relation = "exists"),

    /**
     * Constraint relation - equal
     *
     * @constructor
     */
    EQUALS(relation = "=="),

    /**
     * Constraint relation - not equals
     *
     * @constructor
     */
    NOT_EQUALS(relation = "!="),

    /**
     * Constraint relation - higher than
     *
     * @constructor
     */
    HIGHER_THAN(relation = ">"),

    /**
     * Constraint relation - smaller than
     *
     * @constructor
     */
    SMALLER_THAN(relation = "<"),

    /**
     * Constraint relation - smaller than or equal
     *
     * @constructor
     */
    SMALLER_THAN_OR_EQUAL(relation = "<="),

    /**
     * Constraint relation - higher than or equal
     *
     * @constructor
     */
    HIGHER_THAN_OR_EQUAL(relation = ">=");

    companion object {
        /**
         * Gets the relation from the passed relation symbol
         *
         * @param relation String?
         * @return PNConstraintRelation
         */
        fun getFromRelation(relation: String?): PNConstraintRelation = if (relation.isNullOrEmpty()) {
            // A missing relation defaults to EQUALS, as does any symbol not recognised below.
            EQUALS
        } else if (relation.equals(other = EQUALS.relation, ignoreCase = true)) {
            EQUALS
        } else if (relation.equals(other = EXISTS.relation, ignoreCase = true)) {
            // ignoreCase only has an effect here, because the other symbols contain no letters.
            // "EXISTS" and "Exists" also map to EXISTS.
            EXISTS
        } else if (relation.equals(other = NOT_EQUALS.relation, ignoreCase = true)) {
            NOT_EQUALS
        } else if (relation.equals(other = HIGHER_THAN.relation, ignoreCase = true)) {
            HIGHER_THAN
        } else if (relation.equals(other = SMALLER_THAN.relation, ignoreCase = true)) {
            SMALLER_THAN
        } else if (relation.equals(other = SMALLER_THAN_OR_EQUAL.relation, ignoreCase = true)) {
            // Each symbol is compared whole, so "<=" never matches SMALLER_THAN, and the order of
            // the branches does not change the result.
            SMALLER_THAN_OR_EQUAL
        } else if (relation.equals(other = HIGHER_THAN_OR_EQUAL.relation, ignoreCase = true)) {
            HIGHER_THAN_OR_EQUAL
        } else {
            EQUALS
        }

        /**
         * Gets the relation from the passed enum name
         *
         * @param relation String?
         * @return PNConstraintRelation
         */
        fun getFromName(relation: String?): PNConstraintRelation = when {
            // This looks up the enum name, not the symbol. Null, empty or a symbol such as "=="
            // gives EQUALS here, whereas getFromRelation maps "==" to EQUALS by symbol.
            relation.isNullOrEmpty() -> {
                EQUALS
            }
            relation.equals(other = "EQUALS", ignoreCase = true) -> {
                EQUALS
            }
            relation.equals(other = "EXISTS", ignoreCase = true) -> {
                EXISTS
            }
            relation.equals(other = "NOT_EQUALS", ignoreCase = true) -> {
                NOT_EQUALS
            }
            relation.equals(other = "HIGHER_THAN", ignoreCase = true) -> {
                HIGHER_THAN
            }
            relation.equals(other = "SMALLER_THAN", ignoreCase = true) -> {
                SMALLER_THAN
            }
            relation.equals(other = "SMALLER_THAN_OR_EQUAL", ignoreCase = true) -> {
                SMALLER_THAN_OR_EQUAL
            }
            relation.equals(other = "HIGHER_THAN_OR_EQUAL", ignoreCase = true) -> {
                HIGHER_THAN_OR_EQUAL
            }
            else -> {
                EQUALS
            }
        }

        /**
         * Gets all valid enum values
         *
         * @return List<PNConstraintRelation>
         */
        fun getList(): List<PNConstraintRelation> {
            // The list follows declaration order, with EXISTS first, not the lookup order.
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
