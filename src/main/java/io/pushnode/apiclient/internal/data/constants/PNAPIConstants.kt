/*
 * Builds the client's versioned endpoint URLs by appending path segments to the configured API
 * base URL.
 */
package io.pushnode.apiclient.internal.data.constants

import io.pushnode.apiclient.internal.PNBuildConfig

internal object PNAPIConstants {
    object Endpoint {
        object V1 {
            const val VERSION = "v1"
            /**
             * BASE must be a val, not const, because it reads API_URL at run time, so the override
             * property changes every endpoint.
             */
            val BASE = "${PNBuildConfig.API_URL}/${VERSION}"

            val CERTIFICATE_PINS = "${BASE}/certs"
            val MAINTENANCE = "${BASE}/maintenance"
            val NOTIFICATIONS = "${BASE}/notifications"
            val NOTIFICATION_BATCH = "${BASE}/notificationsBatch"
            /**
             * This nests under NOTIFICATIONS, so it ends in /v1/notifications/actions.
             */
            val NOTIFICATION_ACTIONS = "${NOTIFICATIONS}/actions"
            val APPLICATIONS = "${BASE}/applications"
            val DEVICES = "${BASE}/devices"
            val SEGMENTS = "${BASE}/segments"
        }
    }
}
