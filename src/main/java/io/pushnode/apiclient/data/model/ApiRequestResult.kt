/*
 * Holds an API call's outcome: HTTP status code, success flag, optional message and untyped result
 * payload.
 */
package io.pushnode.apiclient.data.model

data class ApiRequestResult(

    val httpCode: Int,
    val success: Boolean,
    val message: String? = null,
    val result: Any? = null
) {
    override fun toString(): String {
        return "LightHttpApiResult(httpCode=$httpCode, success=$success, message=$message, result=$result)"
    }
}
