/*
 * Holds string keys for API traffic, grouped by where each one appears: response fields, HTTP
 * header names with auth scheme words, and request body field names. Each group keeps its keys in
 * a companion object as compile-time constants, so callers refer to them as, for example,
 * PNRequestConstants.Body.EMAIL. The nesting keeps equal values such as the two "data" keys apart.
 */
package io.pushnode.apiclient.data.constants

class PNRequestConstants {
    /**
     * These are the keys for reading a response body: one holds the payload and one holds a
     * message.
     */
    class Response {
        companion object {
            const val DATA = "data"
            const val MESSAGE = "message"
        }
    }

    class Headers {
        companion object {
            const val ACCEPT = "Accept"
            const val CONTENT_TYPE = "Content-Type"
            const val AUTHORIZATION = "Authorization"
            /**
             * These two are Authorization scheme names as defined by HTTP, not header names.
             */
            const val BASIC = "Basic"
            const val BEARER = "Bearer"
            const val ACCESS_TOKEN = "access_token"
            /**
             * This one is lowercase unlike the others, but HTTP header names are case-insensitive,
             * so it still names the User-Agent header.
             */
            const val USER_AGENT = "user-agent"
            const val ACCEPT_ENCODING = "Accept-Encoding"
        }
    }

    /**
     * These are the request body field names. Because they are const vals, their values are
     * inlined into calling code at compile time, so changing one requires rebuilding all code that
     * uses it.
     */
    class Body {
        companion object {
            const val ACTIVE = "active"
            const val CONFIRMATION_HASH = "confirmationHash"
            const val NAME = "name"
            const val CREATED_AT = "createdAt"
            const val FILTER_ID = "filterId"
            const val FILTER = "filter"
            const val LIMIT = "limit"
            const val PAGE = "page"
            const val RELATION = "relation"
            const val KEY = "key"
            const val VALUE = "value"
            const val FIELD = "field"
            const val NOTIFICATIONS = "notifications"
            const val TYPE = "type"
            const val ACTION_TYPE = "actionType"
            const val NOTIFICATION_ID = "notificationId"
            const val NANO_ID = "nanoId"
            const val DEVICE_IDS = "deviceIds"
            const val CUSTOM_USER_ID = "customUserId"
            const val SEND_AFTER = "sendAfter"
            const val APP_ID = "appId"
            const val SEGMENT_ID = "segmentId"
            const val TIMEZONE = "timezone"
            const val LANGUAGE = "language"
            const val COUNTRY = "country"
            const val EMAIL = "email"
            const val PUSH_TOKEN = "pushToken"
            const val REGISTERED = "registered"
            const val UNREGISTERED_AT = "unregisteredAt"
            const val FIRST_SESSION = "firstSession"
            const val LAST_SESSION = "lastSession"
            const val SESSION_COUNT = "sessionCount"
            const val APP_VERSION = "appVersion"
            const val APP_VERSION_CODE = "appVersionCode"
            const val OS = "os"
            const val OS_API = "osApi"
            const val OS_VERSION = "osVersion"
            const val MODEL = "model"
            const val MANUFACTURER = "manufacturer"
            const val SUBTITLE = "subtitle"
            const val THREAD_ID = "threadId"
            const val TITLE = "title"
            const val CONTENT = "content"
            const val TICKER = "ticker"
            const val ANDROID_CHANNEL_NAME = "androidChannelName"
            const val LARGE_IMAGE_URL = "largeImageUrl"
            const val BIG_PICTURE_URL = "bigPictureUrl"
            const val VIBRATION_PATTERN = "vibrationPattern"
            const val LED_LIGHT_COLOR = "ledLightColor"
            const val BYPASS_DND = "bypassDND"
            const val SILENT = "silent"
            /**
             * Same text as Response.DATA but a separate constant, so either one can change without
             * affecting the other.
             */
            const val DATA = "data"
            const val ANDROID_LOCKSCREEN_VISIBILITY = "androidLockscreenVisibility"
            const val TIME_TO_LIVE_DAYS = "timeToLiveDays"
            const val PRIORITY = "priority"
            const val CONSTRAINTS = "constraints"
        }
    }
}
