package io.pushnode.apiclient.internal

@Suppress("MemberVisibilityCanBePrivate", "SpellCheckingInspection", "ObjectPropertyName")
internal object PNBuildConfig {
    const val LIB_NAME: String = "PushNodeApiClient"
    const val LIB_VERSION: String = "1.0.3"
    const val LIB_VERSION_HASH: String = "46670520"

    const val BUILD_TIME: Long = 1737974947766L
    const val PRODUCTION: Boolean = true

    const val PRINT_CONSOLE_LOGS: Boolean = false

    /**
     * Every endpoint in PNAPIConstants is built on this URL, which carries no trailing slash. The
     * system property apiclient.apiUrl overrides it.
     */
    val API_URL: String = System.getProperty("apiclient.apiUrl", "https://api.notify-service.example")
}
