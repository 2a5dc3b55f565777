package io.pushnode.apiclient.internal.util

import kotlin.Pair
import java.net.URI
import java.net.URISyntaxException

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
            url = appendParameter(url, "$key=$value")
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
            url = appendParameter(url, "$key=$value")
        }
        return url
    }

    /**
     * [appendParameter] is used to append a query parameter into a URI.
     */
    @Throws(URISyntaxException::class)
    fun appendParameter(oldUri: URI, parameter: Pair<String, *>): URI {
        // Formats the pair as first=second.
        return appendParameter(oldUri, "${parameter.first}=${parameter.second}")
    }

    /**
     * [appendParameter] is used to append a query parameter into a URI.
     */
    @Throws(URISyntaxException::class)
    fun appendParameter(oldUri: URI, appendQuery: String): URI {
        // The multi-argument constructor quotes characters illegal in a query, and joins with &,
        // e.g. query a=1 plus b=2 gives a=1&b=2.
        return URI(
            oldUri.scheme, oldUri.authority, oldUri.path, if (oldUri.query == null)
                appendQuery
            else
                oldUri.query + "&" + appendQuery,
            oldUri.fragment
        )
    }
}
