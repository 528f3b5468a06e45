/*
 * Declares the Koin definitions for the app's fixed settings. These are AppConfig's server and key
 * settings, the feature switches, the API and ad settings, the style and factory classes behind
 * the core library's interfaces, the image-loader names and region storage. Every entry is a
 * single, so Koin builds it on the first request and hands the same instance to every later get.
 * The module needs androidContext to be set in startKoin, which PartyChatApplication does before
 * loading it.
 */
package com.elvinix.partychat.di

import com.elvinix.partychat.BuildConfig
import com.elvinix.partychat.imageconfig.CallImageConfig
import com.elvinix.partychat.imageconfig.ChatImageConfig
import com.elvinix.partychat.imageconfig.FootprintImageConfig
import com.elvinix.partychat.imageconfig.ProfileFeatureConfig
import com.elvinix.partychat.imageconfig.ReportItemConfig
import com.elvinix.partychat.imageconfig.SearchImageConfig
import com.elvinix.partychat.imageconfig.TimelineFeatureConfig
import jp.bralevio.android.core.AccountManager
import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.RegionPreferences
import jp.bralevio.android.core.activitylist.ImageLoaderConfig
import jp.bralevio.android.core.ads.AdsConfig
import jp.bralevio.android.core.animation.AvatarIconRes
import jp.bralevio.android.core.animation.ButtonStyleBase
import jp.bralevio.android.core.animation.CallButtonStyler
import jp.bralevio.android.core.animation.ComponentNameHolder
import jp.bralevio.android.core.animation.FootprintFeedFactory
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.animation.IconRes
import jp.bralevio.android.core.animation.ListItemPadding
import jp.bralevio.android.core.animation.ProfileFactory
import jp.bralevio.android.core.animation.SearchItemFactory
import jp.bralevio.android.core.animation.SearchResults
import jp.bralevio.android.core.animation.TimelineFactory
import jp.bralevio.android.core.chat2.ApiConfig
import jp.bralevio.android.core.model.Language
import jp.bralevio.android.core.region.RegionSaver
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/**
 * The app server (app API, config, Cassandra activities and the identity service) is one host,
 * read from the Java system property `app.server.url`.
 */
val serverUrl: String
    get() = System.getProperty("app.server.url", "http://127.0.0.1:8080/")

/**
 * The app's settings and styles. Keys and names are placeholders; the server stand-in holds the
 * same keys.
 */
val appSettingsModule = module {
    // The four base URLs all take serverUrl, whose getter runs when this single is first built; a
    // system property set after that is not seen. faqUrl and appSharingUrl append their path right
    // after serverUrl, so the property must end in a slash, as the default does.
    single {
        AppConfig(
            isDebug = BuildConfig.DEBUG,
            baseUrl = serverUrl,
            configBaseUrl = serverUrl,
            cassandraBaseUrl = serverUrl,
            appNameForAppServer = "partychat",
            appNameForConfig = "partychat",
            idCheckAppName = "partychat",
            idCheckSecretKey = "partychat-id-check-key",
            idCheckFreeDays = 0L,
            databaseName = "partychat.realm",
            serverName = "partychat",
            agoraAppId = "partychat-agora-app-id",
            apiKey = "partychat-api-key",
            appVersion = "1.0.0",
            appVersionKey = "partychat-app-version-key",
            sharedKey = "partychat-shared-key",
            supportEmail = "support@partychat.invalid",
            supportLineId = "partychat",
            faqUrl = "${serverUrl}faq",
            appSharingUrl = "${serverUrl}app",
            recaptchaSiteKey = "partychat-recaptcha-site-key",
            vipPriceJpYen = "980",
            iapProductIdVip = "partychat_vip",
            sharedStoreKey = "partychat-store-key",
            twitterConsumerKey = "partychat-twitter-key",
            twitterConsumerSecret = "partychat-twitter-secret",
            lineChannelId = "partychat-line-channel",
            firstPostTextJP = "はじめまして！よろしくお願いします。",
            iapGiftPrefix = "partychat_gift",
            deepLinkSchemeHashtag = "partychat",
        )
    }
    // FeatureConfig holds only constants, so one shared instance serves every reader.
    single { FeatureConfig() }
    single { ApiConfig(isV2AllTimelineEnabled = true, isV2UserTimelineEnabled = true) }
    // Uses the same BuildConfig.DEBUG as AppConfig, so the debug state of the ad settings and the
    // app settings always matches.
    single {
        AdsConfig(
            isDebug = BuildConfig.DEBUG,
            fiveAppId = "five-app-id",
            fiveInFeedSlotId = "five-in-feed",
            fiveInFeedDarkModeSlotId = "five-in-feed-dark",
            fiveBannerSlotId = "five-banner",
            fiveRewardSlotId = "five-reward",
            adMobNativeAdUnitId = "admob-native",
            adMobBannerAdUnitId = "admob-banner",
            adMobBannerWomanAdUnitId = "admob-banner-woman",
            adMobRewardAdUnitId = "admob-reward",
            adMobRewardWomanAdUnitId = "admob-reward-woman",
            adMobInterstitialAdUnitId = "admob-interstitial",
            adMobInterstitialWomanAdUnitId = "admob-interstitial-woman",
            isAmazonAdEnabled = false,
            amazonAdAppId = "amazon-app-id",
            amazonAdBannerAdSlotId = "amazon-banner",
            tikTokAppId = "tiktok-app-id",
            tikTokAppName = "partychat",
        )
    }

    // single<T> registers each object under the core interface T, so get<T>() returns this app's
    // class. The class names differ from the interfaces they serve, for example ReportItemConfig
    // answers for GenderSelectionStyle, so check this mapping before renaming either side.
    single<GenderSelectionStyle> { ReportItemConfig() }
    single<CallButtonStyler> { CallImageConfig() }
    single<ButtonStyleBase> { ChatImageConfig() }
    // get() resolves FootprintImageConfig's argument from Koin when this single is first built. If
    // no definition exists for it, the failure comes at that first request, not at startup.
    single<FootprintFeedFactory> { FootprintImageConfig(get()) }
    single<ProfileFactory> { ProfileFeatureConfig() }
    single<SearchItemFactory> { SearchImageConfig() }
    single<TimelineFactory> { TimelineFeatureConfig() }

    // Which of imageLoaderModule's loaders a screen takes: user icons use the circle loader, the
    // floating call button the call loader.
    single { ImageLoaderConfig("circle_image_loader") }
    // IconRes and AvatarIconRes take the same loader name as ImageLoaderConfig, so changing that
    // name means changing all three lines.
    single { IconRes("circle_image_loader", null) }
    single { AvatarIconRes("circle_image_loader", null) }
    single { ComponentNameHolder("image_loader_call") }
    single { ListItemPadding() }

    // The takeover screen may offer sign-in and device restore; the tutorial's pages (none given).
    single { AccountManager() }
    single { SearchResults() }
    // SelectRegionActivity's Done keeps the picked region in RegionPreferences.
    single { RegionPreferences(androidContext()) }
    // The preference keeps region.name as a string, so a saved region is only matched again while
    // its name stays the same.
    single<RegionSaver> {
        object : RegionSaver {
            override fun saveRegion(preferences: RegionPreferences, region: Language) {
                preferences.region = region.name
            }
        }
    }
}
