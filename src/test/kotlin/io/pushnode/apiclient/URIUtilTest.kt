/*
 * Checks that URIUtil form-encodes parameter values, so &, = and + inside a value cannot split or
 * change a parameter, and that appending to a URI keeps its already-encoded query as it is.
 */
package io.pushnode.apiclient

import io.pushnode.apiclient.internal.util.URIUtil
import java.net.URI
import kotlin.test.Test
import kotlin.test.assertEquals

class URIUtilTest {
    @Test
    fun reservedCharactersInValuesStayInTheirParameter() {
        val uri = URIUtil.appendParameters("https://api.example/v1/devices", listOf("email" to "a+b@example.org", "name" to "Tom & Jerry=1"))
        assertEquals("email=a%2Bb%40example.org&name=Tom+%26+Jerry%3D1", uri.rawQuery)

        assertEquals("q=x%26y%3Dz&page=2", URIUtil.appendParameter(URI("https://api.example/v1/devices?q=x%26y%3Dz"), "page" to 2).rawQuery)
    }
}
