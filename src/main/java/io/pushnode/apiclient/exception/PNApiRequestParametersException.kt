package io.pushnode.apiclient.exception

/**
 * Thrown when a required request parameter is missing or invalid.
 */
class PNApiRequestParametersException(message: String) : Exception(message)
