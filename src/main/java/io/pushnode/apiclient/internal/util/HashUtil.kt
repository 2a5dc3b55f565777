package io.pushnode.apiclient.internal.util

import org.apache.commons.codec.binary.Hex
import org.apache.commons.codec.digest.DigestUtils
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

/**
 * The [HashUtil] provides hash algorithm utilities.
 */
internal object HashUtil {
    /**
     * [md2] is an Message-Digest algorithm that is optimised for 8-bit machines.
     */
    internal fun md2(input: String): String {
        // DigestUtils hashes the UTF-8 bytes of input and returns lowercase hex, e.g. 16 bytes as
        // 32 characters for md2 and md5.
        return DigestUtils.md2Hex(input)
    }

    /**
     * [md5] is an Message-Digest algorithm that is widely used to verify data integrity.
     */
    internal fun md5(input: String): String {
        return DigestUtils.md5Hex(input)
    }

    /**
     * [sha1] is an Secure Hash Algorithm that produces a 20-byte hash value (40 char. strings).
     */
    internal fun sha1(input: String): String {
        return DigestUtils.sha1Hex(input)
    }

    /**
     * [sha256] is an SHA-2 family Secure Hash Algorithm that produces a
     * 32-byte hash value (64 char. strings).
     */
    internal fun sha256(input: String): String {
        return DigestUtils.sha256Hex(input)
    }

    /**
     * [sha384] is an SHA-2 family Secure Hash Algorithm that
     * produces a 48-byte hash value (96 char. strings).
     */
    internal fun sha384(input: String): String {
        return DigestUtils.sha384Hex(input)
    }

    /**
     * [sha512] is an SHA-2 family Secure Hash Algorithm that
     * produces a 64-byte hash value (128 char. strings).
     */
    internal fun sha512(input: String): String {
        return DigestUtils.sha512Hex(input)
    }

    /**
     * [sha3_224] is an SHA-3 family Keccak algorithm that
     * produces a 28-byte hash value (56 char. strings).
     */
    internal fun sha3_224(input: String): String {
        // SHA3 names are looked up through MessageDigest, so they fail on runtimes without a SHA-3
        // provider.
        return handleSha("SHA3-224", input)
    }

    /**
     * [sha3_256] is an SHA-3 family Keccak algorithm that
     * produces a 32-byte hash value (64 char. strings).
     */
    internal fun sha3_256(input: String): String {
        return handleSha("SHA3-256", input)
    }

    /**
     * [sha3_384] is an SHA-3 family Keccak algorithm that
     * produces a 48-byte hash value (96 char. strings).
     */
    internal fun sha3_384(input: String): String {
        return handleSha("SHA3-384", input)
    }

    /**
     * [sha3_512] is an SHA-3 family Keccak algorithm that
     * produces a 64-byte hash value (128 char. strings).
     */
    internal fun sha3_512(input: String): String {
        return handleSha("SHA3-512", input)
    }

    /**
     * Hex.encodeHexString gives lowercase hex, like the DigestUtils functions, so outputs from
     * both paths have the same form.
     */
    private fun handleSha(algorithm: String, input: String): String {
        try {
            // A fresh instance per call, since a MessageDigest holds state and must not be shared
            // across threads.
            val digest = MessageDigest.getInstance(algorithm)
            return Hex.encodeHexString(digest.digest(input.toByteArray(StandardCharsets.UTF_8)))
        } catch (e: NoSuchAlgorithmException) {
            // Turns the checked lookup failure into an unchecked one, so sha3 callers see
            // IllegalArgumentException.
            throw IllegalArgumentException(e)
        }
    }
}
