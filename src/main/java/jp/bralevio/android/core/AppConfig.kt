/*
 * Immutable holder for app-wide settings, passed whole into components such as
 * AppLifecycleController, which reads the VIP subscription product id from it.
 */
package jp.bralevio.android.core

/**
 * As a data class, its equality, hashCode, copy and toString cover every constructor field, so two
 * configs compare equal only when all settings match.
 */
data class AppConfig(
    val isDebug: Boolean,
    val baseUrl: String,
    val configBaseUrl: String,
    val cassandraBaseUrl: String,
    val appNameForAppServer: String,
    val appNameForConfig: String,
    val idCheckAppName: String,
    val idCheckSecretKey: String,
    val idCheckFreeDays: Long,
    val databaseName: String,
    val serverName: String,
    val agoraAppId: String,
    val apiKey: String,
    val appVersion: String,
    val appVersionKey: String,
    val sharedKey: String,
    val supportEmail: String,
    val supportLineId: String,
    val faqUrl: String,
    val appSharingUrl: String,
    val recaptchaSiteKey: String,
    val vipPriceJpYen: String,
    val iapProductIdVip: String,
    val sharedStoreKey: String,
    val twitterConsumerKey: String,
    val twitterConsumerSecret: String,
    val lineChannelId: String,
    val firstPostTextJP: String,
    val iapGiftPrefix: String,
    val deepLinkSchemeHashtag: String,
)
