package io.pushnode.apiclient.internal.extension

import java.io.Closeable

/**
 * Closes and ignores any exception the close throws.
 */
internal fun Closeable.closeQuietly() {
    try {
        close()
    } catch (e: Exception) {
        // ignored
    }
}
