/*
 * Converts strings to and from Base64 text with Apache Commons Codec, and returns null instead of
 * throwing when the input is null or the codec fails.
 */
package io.pushnode.apiclient.internal.util

import io.pushnode.apiclient.internal.extension.isNull
import org.apache.commons.codec.binary.Base64
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets

/**
 * [Base64Util] provides "base-64" encoding and decoding utilities.
 */
internal object Base64Util {
    internal fun encode(input: String?): String? {
        if (input.isNull()) return null

        return try {
            // Encodes the string's bytes in the platform default charset. Decode instead takes a
            // charset that defaults to UTF-8, so non-ASCII text round-trips only when the two
            // charsets agree.
            Base64.encodeBase64String(input!!.toByteArray())
        } catch (e : Exception) {
            println("Base64Util.encode / exception -> ${e.message}")

            null
        }
    }

    internal fun decode(input: String?, charset: Charset = StandardCharsets.UTF_8): String? {
        if (input.isNull()) return null

        return try {
            val decodedBytes = Base64.decodeBase64(input)

            String(decodedBytes, charset)
        } catch (e : Exception) {
            // Unlike encode, a failure here is not printed.
            null
        }
    }
}
