/*
 * Pulls two server config bundles and, on each successful response, copies their values into
 * CorePreferences, MaintenanceGate or the local data source. fetchAppConfig hands the response's
 * settings, which may be null, to four save steps that parse strings leniently: "1" means true,
 * numbers that don't parse become zero, and comma lists are trimmed with unknown entries dropped.
 * All writes run in doOnSuccess, so nothing is stored unless a caller subscribes and the request
 * succeeds, and the caller still receives the unchanged response.
 */
package jp.bralevio.android.core.chat2

import io.reactivex.Single

import io.realm.RealmObject

import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.api.ApplicationConfigResponse
import jp.bralevio.android.core.api.BanWordsResponse
import jp.bralevio.android.core.api.ConfigApi
import jp.bralevio.android.core.maintenance.Feature
import jp.bralevio.android.core.maintenance.MaintenanceGate
import jp.bralevio.android.core.model.Gender
import jp.bralevio.android.core.store.LocalDataSource

/**
 * Fetches server-driven config bundles and writes their content to local stores.
 */
class ConfigSyncRepository(
    private val api: ConfigApi,
    private val dataStore: LocalDataSource<RealmObject>,
    private val corePreferences: CorePreferences,
    private val appConfig: AppConfig,
    private val maintenance: MaintenanceGate,
) {
    fun fetchAppConfig(): Single<ApplicationConfigResponse> =
        api.getAppConfig(appConfig.appNameForConfig).doOnSuccess(::applyAppConfig)

    /**
     * On error the request is resubscribed up to 10 more times before failing; ban words are saved
     * only after an attempt succeeds.
     */
    fun fetchBanWords(): Single<BanWordsResponse> =
        api.getBanWords().retry(10).doOnSuccess(::applyBanWords)

    companion object {}

    private fun parseFlag(s: String?): Boolean = s == "1"
    private fun parseIntOrZero(s: String?): Int = s?.toIntOrNull() ?: 0
    /**
     * A null or empty string gives one empty entry, which the callers' mapNotNull steps then
     * discard; for example " 18, 20" becomes ["18", "20"].
     */
    private fun splitCommaList(s: String?): List<String> = s.orEmpty().split(",").map(String::trim)

    /**
     * A null app or null settings still runs every step, so flags are stored as false, numbers as
     * zero and lists as empty, except news, which changes only when its version differs.
     */
    private fun applyAppConfig(response: ApplicationConfigResponse) {
        val settings = response.app?.settings
        saveMaintenanceConfig(settings)
        saveNewsConfig(settings)
        saveIdCardCheckConfig(settings)
        saveMiscConfig(settings)
    }

    private fun applyBanWords(response: BanWordsResponse) {
        dataStore.saveBanWords(response.banWords)
    }

    private fun saveIdCardCheckConfig(settings: ApplicationConfigResponse.App.Settings?) {
        val ages = splitCommaList(settings?.idCardCheckRequiredAges)
            .mapNotNull { it.toIntOrNull() }
        corePreferences.idCardCheckRequiredAges = ages

        val genders = splitCommaList(settings?.idCardCheckRequiredGenders)
            .mapNotNull { it.toIntOrNull() }
            .mapNotNull { code -> Gender.values().firstOrNull { it.code == code } }
        corePreferences.idCardCheckRequiredGenders = genders

        corePreferences.idCardCheckRequiredBlockerViewEnabled = parseFlag(settings?.isIdCardCheckRequiredBlockerViewEnabled)
        corePreferences.idCardCheckRequiredForPostingInTimeline = parseFlag(settings?.isIdCardCheckRequiredForPostingInTimeline)
        corePreferences.isIdCardCheckForced = parseFlag(settings?.isIdCardCheckForced)
    }

    private fun saveMaintenanceConfig(settings: ApplicationConfigResponse.App.Settings?) {
        maintenance.isEnabled = parseFlag(settings?.isMaintenanced)

        val features = splitCommaList(settings?.maintenanceFeatures)
            .mapNotNull { path -> Feature.values().firstOrNull { it.path == path } }
        maintenance.features = features
    }

    private fun saveMiscConfig(settings: ApplicationConfigResponse.App.Settings?) {
        corePreferences.latestAppVersion = parseIntOrZero(settings?.latestAndroidVersion)
        corePreferences.minimumAndroidVersionSupported = parseIntOrZero(settings?.minimumAndroidVersionSupported)
        // Kept as the raw string, or empty when the setting is missing.
        corePreferences.minimumAppVersionRequired = settings?.minimumAndroidAppVersionRequired.orEmpty()
        // Clamped to a percentage, so "150" stores 100 and "-5" stores 0.
        corePreferences.fiveAdsShowingPercent = parseIntOrZero(settings?.fiveAdShowingPercent).coerceIn(0, 100)
        corePreferences.isPhoneNumberCheckRequiredBlockerViewEnabled = parseFlag(settings?.isPhoneNumberCheckRequiredBlockerViewEnabled)
        corePreferences.isFirstPostPromoteBannerEnabled = parseFlag(settings?.isOnBulkLikes)
        corePreferences.isGroupCallEnabled = parseFlag(settings?.isOnGroupCall)
        corePreferences.isGroupCallTimelineHeaderEnabled = parseFlag(settings?.isOnGroupCallTimelineHeader)
        corePreferences.isGroupCallLockEnabled = parseFlag(settings?.isOnGroupCallLock)
        corePreferences.isCassandraEnabled = parseFlag(settings?.isOnCassandra)
    }

    private fun saveNewsConfig(settings: ApplicationConfigResponse.App.Settings?) {
        val newsVersion = parseIntOrZero(settings?.newsVersion)
        // An unchanged version returns early and keeps the current shouldShowNews value, so the
        // flag is recomputed only when the server version moves.
        if (newsVersion == corePreferences.latestNewsVersion) return

        // News is flagged only for a non-zero version with a non-blank URL; a version of 0
        // arriving after version 3 clears the flag.
        corePreferences.shouldShowNews = newsVersion != 0 && !settings?.newsUrl.isNullOrBlank()
        corePreferences.latestNewsVersion = newsVersion
        corePreferences.newsTitle = settings?.newsTitle
        corePreferences.newsUrl = settings?.newsUrl
    }
}
