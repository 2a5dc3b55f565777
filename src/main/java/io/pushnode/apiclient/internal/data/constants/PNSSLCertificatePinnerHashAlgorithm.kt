package io.pushnode.apiclient.internal.data.constants

/**
 * Hash algorithm used for SSL certificate pinning.
 */
enum class PNSSLCertificatePinnerHashAlgorithm(val hashAlgorithm: String) {
    /**
     * SHA-256 algorithm.
     */
    SHA256("SHA-256"),

    /**
     * SHA-512 algorithm.
     */
    SHA512("SHA-512");

    /**
     * namesList yields constant names such as "SHA256", while getFromName expects the
     * hashAlgorithm values such as "SHA-256".
     */
    companion object {
        /**
         * Get a hash algorithm by their String representation.
         *
         * @param hashAlgorithm The String representation of the hash algorithm.
         *
         * @return The PNSSLCertificatePinnerHashAlgorithm representation of the hash algorithm.
         */
        fun getFromName(hashAlgorithm: String?): PNSSLCertificatePinnerHashAlgorithm? {
            // Matching is case-sensitive against the hyphenated value: "SHA-256" matches, but
            // "sha-256" and "SHA256" do not. A null argument returns null.
            return if (hashAlgorithm.equals(SHA256.hashAlgorithm, ignoreCase = false)) {
                SHA256
            } else if (hashAlgorithm.equals(SHA512.hashAlgorithm, ignoreCase = false)) {
                SHA512
            } else {
                null
            }
        }

        /**
         * Get the list of all available hash algorithms.
         *
         * @return The list of all available hash algorithms.
         */
        val list: List<PNSSLCertificatePinnerHashAlgorithm>
            get() = entries

        /**
         * Get the list of all available hash algorithm names.
         *
         * @return The list of all available hash algorithm names.
         */
        val namesList: List<String>
            get() = list.map { it.name }
    }
}
