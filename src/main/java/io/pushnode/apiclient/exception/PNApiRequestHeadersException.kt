package io.pushnode.apiclient.exception

/**
 * Thrown when the request headers, such as Authorization, cannot be built.
 */
class PNApiRequestHeadersException(message: String) : Exception(message)
