/*
 * Holds one maintenance window, with start and end each given as a string and as a millisecond
 * count, and compares two windows by value. All four fields feed toString, equals and hashCode
 * alike, so two windows match only when both forms of both bounds agree.
 */
package io.pushnode.apiclient.data.model

public open class PNMaintenance(
    public val startAt: String,
    public val startAtMillis: Long,
    public val endAt: String,
    public val endAtMillis: Long
) {
    override fun toString(): String {
        return "PNMaintenance(startAt='$startAt', startAtMillis=$startAtMillis, endAt='$endAt', endAtMillis=$endAtMillis)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The class is open, so this exact-class test keeps a subclass instance from ever
        // equalling a base instance with the same fields.
        if (javaClass != other?.javaClass) return false

        other as PNMaintenance

        if (startAt != other.startAt) return false
        if (startAtMillis != other.startAtMillis) return false
        if (endAt != other.endAt) return false
        if (endAtMillis != other.endAtMillis) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the same four fields that equals compares, in a 31-multiplier chain.
        var result = startAt.hashCode()
        result = 31 * result + startAtMillis.hashCode()
        result = 31 * result + endAt.hashCode()
        result = 31 * result + endAtMillis.hashCode()
        return result
    }
}
