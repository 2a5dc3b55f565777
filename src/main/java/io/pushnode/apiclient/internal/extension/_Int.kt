/*
 * Treats any nonzero value, such as -1 or 2, as true.
 */
package io.pushnode.apiclient.internal.extension

internal fun Int.toBoolean(): Boolean = this != 0

internal fun Int.toBooleanOrNull(): Boolean? = try {
    this != 0
} catch (e: Exception) {
    null
}
