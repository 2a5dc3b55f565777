package io.pushnode.apiclient.internal.util

import kotlin.Pair
import java.net.URI
import java.net.URISyntaxException
import java.net.URLEncoder
import java.nio.charset.StandardCharsets

/**
 * [URIUtil] provides Strings to [URI] conversion utilities.
 */
internal object URIUtil {
    /**
     * [appendParameters] is used to append query parameters into a URI.
     */
    @Throws(URISyntaxException::class)
    fun appendParameters(uri: String, body: Map<String, *>): URI {
        // URI.create throws IllegalArgumentException, not URISyntaxException, for a malformed
        // string.
        var url = URI.create(uri)
        for ((key, value) in body) {
            // Values are formatted with toString, so a null value becomes key=null.
            url = appendParameter(url, "${encode(key)}=${encode(value)}")
        }
        return url
    }

    /**
     * [appendParameters] is used to append query parameters into a URI.
     */
    @Throws(URISyntaxException::class)
    fun appendParameters(
        uri: String,
        parameters: List<Pair<String, *>>
    ): URI {
        var url = URI.create(uri)
        for ((key, value) in parameters) {
            url = appendParameter(url, "${encode(key)}=${encode(value)}")
        }
        return url
    }

    /**
     * [appendParameter] is used to append a query parameter into a URI.
     */
    @Throws(URISyntaxException::class)
    fun appendParameter(oldUri: URI, parameter: Pair<String, *>): URI {
        // Formats the pair as first=second, each form-encoded.
        return appendParameter(oldUri, "${encode(parameter.first)}=${encode(parameter.second)}")
    }

    /**
     * [appendParameter] is used to append a query parameter into a URI.
     */
    @Throws(URISyntaxException::class)
    fun appendParameter(oldUri: URI, appendQuery: String): URI {
        // appendQuery is taken as already encoded and the old query is kept in its raw form, so
        // an escaped & or = stays escaped. Joins with &, e.g. query a=1 plus b=2 gives a=1&b=2.
        return URI(
            URI(oldUri.scheme, oldUri.authority, oldUri.path, null, null).toString() + "?" + (if (oldUri.rawQuery == null)
                appendQuery
            else
                oldUri.rawQuery + "&" + appendQuery) +
                (oldUri.rawFragment?.let { "#$it" } ?: "")
        )
    }

    /**
     * Form-encodes a query key or value in UTF-8, so &, = and + inside it are escaped.
     */
    private fun encode(value: Any?): String = URLEncoder.encode(value.toString(), StandardCharsets.UTF_8)
}
