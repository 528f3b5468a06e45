package jp.bralevio.android.core.chat2

import io.reactivex.Single

import io.realm.g0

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
    private val dataStore: LocalDataSource<g0>,
    private val corePreferences: CorePreferences,
    private val appConfig: AppConfig,
    private val maintenance: MaintenanceGate,
) {
    fun fetchAppConfig(): Single<ApplicationConfigResponse> =
        api.getAppConfig(appConfig.appNameForConfig).doOnSuccess(::applyAppConfig)

    fun fetchBanWords(): Single<BanWordsResponse> =
        api.getBanWords().retry(10).doOnSuccess(::applyBanWords)

    companion object

    private fun parseFlag(s: String?): Boolean = s == "1"
    private fun parseIntOrZero(s: String?): Int = s?.toIntOrNull() ?: 0
    private fun splitCommaList(s: String?): List<String> = s.orEmpty().split(",").map(String::trim)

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
        corePreferences.setIdCardCheckRequiredAgesList(ages)

        val genders = splitCommaList(settings?.idCardCheckRequiredGenders)
            .mapNotNull { it.toIntOrNull() }
            .mapNotNull { code -> Gender.values().firstOrNull { it.code == code } }
        corePreferences.setIdCardCheckRequiredGendersList(genders)

        corePreferences.setIdCardCheckRequiredBlockerViewEnabled(
            parseFlag(settings?.isIdCardCheckRequiredBlockerViewEnabled)
        )
        corePreferences.setIdCardCheckRequiredForPostingInTimeline(
            parseFlag(settings?.isIdCardCheckRequiredForPostingInTimeline)
        )
        corePreferences.setIdCardCheckForced(parseFlag(settings?.isIdCardCheckForced))
    }

    private fun saveMaintenanceConfig(settings: ApplicationConfigResponse.App.Settings?) {
        maintenance.setEnabled(parseFlag(settings?.isMaintenanced))

        val features = splitCommaList(settings?.maintenanceFeatures)
            .mapNotNull { path -> Feature.values().firstOrNull { it.path == path } }
        maintenance.setFeatures(features)
    }

    private fun saveMiscConfig(settings: ApplicationConfigResponse.App.Settings?) {
        corePreferences.setLatestAppVersion(parseIntOrZero(settings?.latestAndroidVersion))
        corePreferences.setMinimumAndroidVersionSupported(
            parseIntOrZero(settings?.minimumAndroidVersionSupported)
        )
        corePreferences.setMinimumAppVersionRequired(settings?.minimumAndroidAppVersionRequired.orEmpty())
        corePreferences.setFiveAdsShowingPercent(
            parseIntOrZero(settings?.fiveAdShowingPercent).coerceIn(0, 100)
        )
        corePreferences.setPhoneNumberCheckRequiredBlockerViewEnabled(
            parseFlag(settings?.isPhoneNumberCheckRequiredBlockerViewEnabled)
        )
        corePreferences.setFirstPostPromoteBannerEnabled(parseFlag(settings?.isOnBulkLikes))
        corePreferences.setGroupCallEnabled(parseFlag(settings?.isOnGroupCall))
        corePreferences.setGroupCallTimelineHeaderEnabled(
            parseFlag(settings?.isOnGroupCallTimelineHeader)
        )
        corePreferences.setGroupCallLockEnabled(parseFlag(settings?.isOnGroupCallLock))
        corePreferences.setCassandraEnabled(parseFlag(settings?.isOnCassandra))
    }

    private fun saveNewsConfig(settings: ApplicationConfigResponse.App.Settings?) {
        val newsVersion = parseIntOrZero(settings?.newsVersion)
        if (newsVersion == corePreferences.latestNewsVersion2) return

        corePreferences.setShouldShowNews(newsVersion != 0 && !settings?.newsUrl.isNullOrBlank())
        corePreferences.setLatestNewsVersion(newsVersion)
        corePreferences.setNewsTitle(settings?.newsTitle)
        corePreferences.setNewsUrl(settings?.newsUrl)
    }
}
