/*
 * Null, empty and whitespace-only strings all count as null here.
 */
package io.pushnode.apiclient.internal.extension

internal fun String?.isNull(): Boolean {
    return this == null || isBlank() || isEmpty()
}

internal fun String?.isNotNull(): Boolean {
    return !isNull()
}
