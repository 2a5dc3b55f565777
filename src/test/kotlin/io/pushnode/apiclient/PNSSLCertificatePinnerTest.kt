/*
 * Checks the pin comparison and the conversion of certificates to pins. validate is expected to
 * find the URL's host in both lists, ignoring host case, and then require the same pins in any
 * order and any letter case. parseCertificatesToPins is expected to give one lower-case
 * 64-character hex pin per certificate, filed under the URL's host.
 */
package io.pushnode.apiclient

import io.pushnode.apiclient.internal.data.model.PNSSLCertificatePin
import io.pushnode.apiclient.internal.util.PNSSLCertificatePinner
import java.io.File
import java.security.KeyStore
import java.security.cert.Certificate
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class PNSSLCertificatePinnerTest {
    private val url = "https://api.example.org/v1/devices"

    private fun pin(host: String, vararg pins: String) = PNSSLCertificatePin(host, arrayOf(*pins))

    @Test
    fun validateMatchesIgnoringPinOrderAndCase() {
        assertTrue(PNSSLCertificatePinner.validate(url, listOf(pin("api.example.org", "aa", "bb")), listOf(pin("API.example.org", "BB", "AA"))))
        assertFalse(PNSSLCertificatePinner.validate(url, listOf(pin("api.example.org", "aa", "bb")), listOf(pin("api.example.org", "aa", "cc"))))
        // A subset is not enough: the second list lacks bb, so validation must fail.
        assertFalse(PNSSLCertificatePinner.validate(url, listOf(pin("api.example.org", "aa", "bb")), listOf(pin("api.example.org", "aa"))))
    }

    @Test
    fun validateRefusesMissingHostsUnequalCountsAndEmptyLists() {
        val good = listOf(pin("api.example.org", "aa"))
        assertFalse(PNSSLCertificatePinner.validate(url, listOf(pin("other.org", "aa")), good))
        assertFalse(PNSSLCertificatePinner.validate(url, good, listOf(pin("other.org", "aa"))))
        // Two entries for the same host against one entry must fail, as must an empty list on
        // either side.
        assertFalse(PNSSLCertificatePinner.validate(url, good + pin("api.example.org", "aa"), good))
        assertFalse(PNSSLCertificatePinner.validate(url, emptyList(), good))
        assertFalse(PNSSLCertificatePinner.validate(url, good, emptyList()))
    }

    @Test
    fun parseCertificatesToPinsGivesOnePinPerCertificateUnderTheUrlHost() {
        // Two certificates come from the JDK's default trust store, so this test assumes it holds
        // at least two entries with different pins.
        val keyStore = KeyStore.getInstance(File(System.getProperty("java.home"), "lib/security/cacerts"), null as CharArray?)
        val certs: Array<Certificate> = keyStore.aliases().toList().take(2).map { keyStore.getCertificate(it) }.toTypedArray()

        val result = PNSSLCertificatePinner.parseCertificatesToPins(url, certs)!!

        assertEquals("api.example.org", result.host)
        assertEquals(2, result.pins.size)
        assertTrue(result.pins.all { it.matches(Regex("[0-9a-f]{64}")) })
        assertTrue(result.pins[0] != result.pins[1])
        // Pinning the same certificates in reverse order must still validate, which ties the
        // output of parseCertificatesToPins to validate.
        assertTrue(PNSSLCertificatePinner.validate(url, listOf(result), listOf(PNSSLCertificatePinner.parseCertificatesToPins(url, certs.reversedArray())!!)))
    }
}
