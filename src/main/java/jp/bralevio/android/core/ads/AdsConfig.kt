/*
 * Holds the identifiers AdManager hands to each ad SDK, with separate AdMob units picked for
 * female users. isDebug switches SDK test modes, and isAmazonAdEnabled decides whether Amazon is
 * registered and used for banners.
 */
package jp.bralevio.android.core.ads

data class AdsConfig(
    val isDebug: Boolean = false,
    val fiveAppId: String,
    val fiveInFeedSlotId: String,
    val fiveInFeedDarkModeSlotId: String,
    val fiveBannerSlotId: String,
    val fiveRewardSlotId: String,
    val adMobNativeAdUnitId: String,
    val adMobBannerAdUnitId: String,
    val adMobBannerWomanAdUnitId: String,
    val adMobRewardAdUnitId: String,
    val adMobRewardWomanAdUnitId: String,
    val adMobInterstitialAdUnitId: String,
    val adMobInterstitialWomanAdUnitId: String,
    val isAmazonAdEnabled: Boolean,
    val amazonAdAppId: String,
    val amazonAdBannerAdSlotId: String,
    val tikTokAppId: String,
    val tikTokAppName: String
)
