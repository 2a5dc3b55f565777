package io.pushnode.apiclient.internal.data.model

/**
 * The configuration class for the certificate pinner to provide
 * intermediate certificate fingerprints.
 *
 * @property host    The host to pin the certificate for.
 * @property pins    The certificate fingerprints (pins) to pin the certificate with.
 */
data class PNSSLCertificatePin(
    val host: String,
    val pins: Array<String>,
) {

    /**
     * @see Object.equals
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as PNSSLCertificatePin

        if (host != other.host) return false
        // Arrays in a data class compare by reference, so pins is compared by content: the same
        // strings in the same order are equal.
        if (!pins.contentEquals(other.pins)) return false

        return true
    }

    /**
     * @see Object.hashCode
     */
    override fun hashCode(): Int {
        var result = host.hashCode()
        // Kept in step with equals, so equal pin arrays always give equal hashes.
        result = 31 * result + pins.contentHashCode()
        return result
    }

    /**
     * @see Object.toString
     */
    override fun toString(): String {
        return "PNSSLCertificate(host='$host', pins=${pins.contentToString()})"
    }
}
