package io.pushnode.apiclient.exception

/**
 * Thrown before a request is sent when the API host's certificate does not match the pins.
 */
class PNApiHostIdentityVerificationException(message: String) : Exception(message)
