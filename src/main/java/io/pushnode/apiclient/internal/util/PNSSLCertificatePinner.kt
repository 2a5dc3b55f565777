/*
 * Builds pin records from a server's certificate chain and checks them against a list of expected
 * pins. parseCertificatesToPins turns each certificate into a SHA-256 hex string and tags the
 * result with the host of the given url. validate then picks the entries for that host from both
 * lists, matching host names case-insensitively, and compares their pin sets. A mismatch at any
 * step gives false rather than an exception.
 */
package io.pushnode.apiclient.internal.util

import io.pushnode.apiclient.internal.data.model.PNSSLCertificatePin
import io.pushnode.apiclient.internal.extension.isNull
import java.net.URL
import java.nio.charset.StandardCharsets
import java.security.cert.Certificate
import java.security.cert.X509Certificate

internal object PNSSLCertificatePinner {
    private const val TAG = "PNSSLCertificatePinner"

    internal fun validate(
            url: String,
            correctCerts: Array<PNSSLCertificatePin>,
            certs: Array<PNSSLCertificatePin>
    ): Boolean {
        return validate(url, correctCerts.toList(), certs.toList())
    }

    internal fun validate(
        url: String,
        correctCerts: List<PNSSLCertificatePin>,
        certs: List<PNSSLCertificatePin>
    ): Boolean {
        // An empty list of either kind leaves nothing to compare, so the result is false, not
        // true.
        if (url.isNull() || correctCerts.isEmpty() || certs.isEmpty()) return false

        // URL throws MalformedURLException for an unparseable url instead of returning false.
        val uri = URL(url)
        val host = uri.host

        val certificatesForThisHostWithinCorrectCertificatesList = correctCerts.filter {
            it.host.equals(host, true)
        }

        if (certificatesForThisHostWithinCorrectCertificatesList.isEmpty()) return false

        val certificatesForThisHost = certs.filter { it.host.equals(host, true) }

        if (certificatesForThisHost.isEmpty()) return false

        // The number of entries for the host must match; e.g. two expected entries against one
        // presented entry fails.
        if (certificatesForThisHostWithinCorrectCertificatesList.size != certificatesForThisHost.size) return false

        // From here on, only the first entry for the host in each list is compared.
        val certToBeVerified = certs.firstOrNull {
            it.host.equals(host, true)
        } ?: return false
        val certToBeVerifiedFromCorrectCerts = correctCerts.firstOrNull {
            it.host.equals(certToBeVerified.host, true)
        } ?: return false

        if (certToBeVerified.pins.size != certToBeVerifiedFromCorrectCerts.pins.size)
            return false

        // Sorting makes pin order irrelevant: [b, a] and [a, b] both join to "a,b" and match.
        return certToBeVerified.pins
            .sorted()
            .joinToString(",")
            .equals(
                other = certToBeVerifiedFromCorrectCerts.pins
                    .sorted()
                    .joinToString(","),
                ignoreCase = true
            )
    }

    internal fun parseCertificatesToPins(
        url: String,
        certs: Array<Certificate>?
    ): PNSSLCertificatePin? {
        if (url.isNull()) return null
        if (certs == null) return null
        if (certs.isEmpty()) return null

        val pinsList = mutableListOf<String>()

        // Produces one pin per certificate, in chain order. A certificate that is not an
        // X509Certificate falls back to an empty key.
        certs.forEach { certificate ->
            val publicKeyEncoded = Base64Util.encode(
                String(
                    (certificate as? X509Certificate)?.publicKey?.encoded
                        ?: ByteArray(0),
                    StandardCharsets.UTF_8
                )
            )

            val pin =
                HashUtil.sha256(publicKeyEncoded!!).trim()

            pinsList.add(pin)
        }

        // The host comes from the url, not from the certificates, so validate matches this record
        // by that url's host.
        return PNSSLCertificatePin(URL(url).host.trim(), pinsList.toTypedArray())
    }
}
