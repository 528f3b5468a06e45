/*
 * Holds the app configuration payload as nested objects, app then settings. Each level is
 * nullable, so a missing level yields null instead of an error. @Keep on each class stops code
 * shrinking from renaming or removing it, so its field names still match the payload keys.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep

@Keep
class ApplicationConfigResponse(
        val app: App? = null
) {
    @Keep
    class App(
            val settings: Settings? = null
    ) {
        /**
         * Every setting is a nullable String defaulting to null, including the ones that look like
         * flags or numbers. Callers must parse each value themselves and decide what an absent one
         * means.
         */
        @Keep
        class Settings(
                val isMaintenanced: String? = null,

                val newsVersion: String? = null,

                val newsTitle: String? = null,

                val newsUrl: String? = null,

                val latestAndroidVersion: String? = null,

                val fiveAdShowingPercent: String? = null,

                val idCardCheckRequiredAges: String? = null,

                val idCardCheckRequiredGenders: String? = null,

                val isIdCardCheckRequiredBlockerViewEnabled: String? = null,

                val isIdCardCheckRequiredForPostingInTimeline: String? = null,

                val isIdCardCheckForced: String? = null,

                val maintenanceFeatures: String? = null,

                val minimumAndroidAppVersionRequired: String? = null,

                val minimumAndroidVersionSupported: String? = null,

                val isPhoneNumberCheckRequiredBlockerViewEnabled: String? = null,

                val isOnBulkLikes: String? = null,

                val isOnGroupCall: String? = null,
                val isOnGroupCallTimelineHeader: String? = null,
                val isOnGroupCallLock: String? = null,
                val isOnCassandra: String? = null
        )
    }
}
