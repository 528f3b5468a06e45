/*
 * Initializes the ad SDKs once at construction and then decides, for the current user, whether and
 * which ads to show. Interstitial and reward counters live in CorePreferences and are reached
 * through property references picked by cause. Each record call increments a persisted count, and
 * later checks compare it against the cause's threshold. Interstitials load and show by themselves
 * once a count reaches its threshold. Reward checks instead hold an action behind a dialog, and a
 * completed reward resets the count and is broadcast on rewardEvents.
 */
package jp.bralevio.android.core.ads

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import app.common.ads.tiktok.TikTokInitializer
import app.navigation.DeviceInfo
import app.date.Clock
import com.amazon.device.ads.AdRegistration
import com.applovin.sdk.AppLovinPrivacySettings
import com.five_corp.ad.FiveAd
import com.five_corp.ad.FiveAdConfig
import com.five_corp.ad.FiveAdFormat
import com.google.android.gms.ads.MobileAds
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import java.util.EnumSet
import java.util.concurrent.TimeUnit
import jp.bralevio.ads.adloader.BannerAdController
import jp.bralevio.ads.adloader.BannerAdLoader
import jp.bralevio.ads.adloader.FiveAdBannerAdLoader
import jp.bralevio.ads.adloader.InterstitialAdLoader
import jp.bralevio.ads.adloader.RewardedAdLoader
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.base.BaseView
import jp.bralevio.android.core.common.CommonDialogs
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.model.Gender
import kotlin.reflect.KMutableProperty0

class AdManager(
    context: Context,
    private val device: DeviceInfo,
    private val adsConfig: AdsConfig,
    private val corePreferences: CorePreferences,
    private val userInteractor: UserInteractor
) {

    /**
     * Emits once for each completed rewarded ad; it is exposed only through hide(), so callers can
     * observe events but not push them.
     */
    private val rewardEventsSubject = PublishSubject.create<Unit>()

    val rewardEvents: Observable<Unit> = rewardEventsSubject.hide()

    init {
        MobileAds.initialize(context)

        // Five is limited to the four formats listed, and isTest follows the debug flag, so debug
        // builds run it in test mode.
        FiveAd.initialize(context, FiveAdConfig(adsConfig.fiveAppId).apply {
            formats = EnumSet.of(
                FiveAdFormat.CUSTOM_LAYOUT,
                FiveAdFormat.INTERSTITIAL_LANDSCAPE,
                FiveAdFormat.INTERSTITIAL_PORTRAIT,
                FiveAdFormat.VIDEO_REWARD
            )
            isTest = adsConfig.isDebug
        })


        // Amazon is registered only when enabled, and its logging and testing follow the debug
        // flag.
        if (adsConfig.isAmazonAdEnabled) {
            AdRegistration.getInstance(adsConfig.amazonAdAppId, context)

            AdRegistration.enableLogging(adsConfig.isDebug)
            AdRegistration.enableTesting(adsConfig.isDebug)
        }

        TikTokInitializer.initialize(
            context,
            adsConfig.tikTokAppId,
            adsConfig.tikTokAppName,
            adsConfig.isDebug
        )

        // AppLovin user consent is always marked as granted here.
        AppLovinPrivacySettings.setHasUserConsent(true, context)
    }

    /**
     * Runs right after the count was incremented, so reaching exactly the threshold triggers the
     * ad. Example: a male user's 15th profile visit makes the count 15, which meets the base
     * threshold of 15.
     */
    private fun showInterstitialIfNeeded(baseView: BaseView, cause: InterstitialAdCause) {
        val countProperty = interstitialCountProperty(cause)

        // Users registered less than 30 days ago get their own threshold
        val isLessThanMonthOldUser = Clock.hasElapsed(
            TimeUnit.SECONDS.toMillis(userInteractor.currentUser?.createdAt ?: 0L),
            TimeUnit.DAYS.toMillis(30L)
        ).not()

        // Cases are tried in order: a new female user gets newFemaleThreshold, other female users
        // get femaleThreshold, and everyone else gets baseThreshold. For CHAT_MESSAGE_SEND these
        // are 50, 30 and 25.
        val threshold = when {
            isFemaleUser() && isLessThanMonthOldUser -> cause.newFemaleThreshold
            isFemaleUser() -> cause.femaleThreshold
            else -> cause.baseThreshold
        }

        if (countProperty.get() < threshold) return

        with(baseView.adLoader) {

            // The count is reset only once loading completes. If loading fails, the count stays at
            // or above the threshold, so the next recorded event tries again.
            val showDisposable = loadInterstitialAd(this).subscribe {
                // The ad is shown as soon as it has loaded, whatever the cause
                countProperty.set(0)
                show()
            }

            baseView.addDisposable(showDisposable)
        }
    }

    /**
     * Returns a property reference, so get and set read and write the persisted CorePreferences
     * counter for that cause directly.
     */
    private fun interstitialCountProperty(cause: InterstitialAdCause): KMutableProperty0<Int> {
        return when (cause) {
            InterstitialAdCause.PROFILE_VISIT -> corePreferences::adsInterstitialProfileVisitCount
            InterstitialAdCause.CHAT_MESSAGE_SEND -> corePreferences::adsInterstitialChatMessageSendCount
        }
    }

    private fun rewardCountProperty(cause: RewardCause): KMutableProperty0<Int> {
        return when (cause) {
            RewardCause.USER_SEARCH -> corePreferences::adsRewardUserSearchCount
            RewardCause.CHAT_ROOM_CREATE -> corePreferences::adsRewardChatRoomCreateCount
        }
    }

    private fun isFemaleUser(): Boolean {
        return userInteractor.currentUser?.gender == Gender.FEMALE.code
    }

    /**
     * For ad-enabled users, the action runs only while the cause's count is below its threshold;
     * at or above it, the reward dialog is shown instead and the action is not run. Example:
     * USER_SEARCH with a count of 5 meets its threshold of 5.
     */
    fun runWithRewardCheck(dialogs: CommonDialogs, cause: RewardCause, action: () -> Unit) {
        if (!isAdEnabled()) {
            action.invoke()
            return
        }

        if (rewardCountProperty(cause).get() >= cause.threshold) {
            dialogs.showRewardDialog(cause)
        } else {
            action.invoke()
        }
    }

    fun recordInterstitialCause(baseView: BaseView, cause: InterstitialAdCause) {
        if (!isAdEnabled()) return

        interstitialCountProperty(cause).run { set(get() + 1) }

        showInterstitialIfNeeded(baseView, cause)
    }

    /**
     * Counts even for VIP users; VIP users skip the count in runWithRewardCheck instead.
     */
    fun recordRewardCause(cause: RewardCause) {
        rewardCountProperty(cause).run { set(get() + 1) }
    }

    /**
     * With no current user, vip is null and ads stay enabled; only vip == true disables them.
     */
    fun isAdEnabled(): Boolean {
        return userInteractor.currentUser?.vip != true
    }

    /**
     * Loads a Five banner sized to the screen width; disabled users get an error Single instead.
     */
    fun loadBannerAd(context: Context): Single<View> {
        return if (isAdEnabled()) {
            FiveAdBannerAdLoader.loadBannerAd(
                context,
                adsConfig.fiveBannerSlotId,
                device.getScreenSize().width
            )
        } else {
            Single.error(Throwable("Ad is not enabled"))
        }
    }

    /**
     * No VIP check is made here; recordInterstitialCause makes it before this path is reached.
     */
    fun loadInterstitialAd(adLoader: InterstitialAdLoader): Completable {
        val adUnitId =
            if (isFemaleUser()) adsConfig.adMobInterstitialWomanAdUnitId
            else adsConfig.adMobInterstitialAdUnitId

        return adLoader.load(adUnitId)
    }

    fun loadRewardAd(adMobRewardAdLoader: RewardedAdLoader): Completable {
        val adUnitId =
            if (isFemaleUser()) adsConfig.adMobRewardWomanAdUnitId
            else adsConfig.adMobRewardAdUnitId

        return adMobRewardAdLoader.load(adUnitId)
    }

    fun resetRewardCount(cause: RewardCause) {
        rewardCountProperty(cause).run { set(0) }
    }

    fun showNativeAd(lifecycle: Lifecycle, containerView: ViewGroup) {
        if (!isAdEnabled()) return

        val unitId =
            if (isFemaleUser()) adsConfig.adMobBannerWomanAdUnitId
            else adsConfig.adMobBannerAdUnitId

        // With Amazon enabled, the controller gets both the AdMob unit and the Amazon slot;
        // otherwise AdMob alone loads into the container.
        if (adsConfig.isAmazonAdEnabled) {
            BannerAdController(lifecycle, unitId, adsConfig.amazonAdBannerAdSlotId)
                .attachTo(containerView)
        } else {
            BannerAdLoader.loadBannerAd(lifecycle, containerView, unitId)
        }
    }

    /**
     * Passes show a callback that resets the cause's count when a cause is given and then emits on
     * rewardEvents; a null cause only emits.
     */
    fun setRewardListener(
        adLoader: RewardedAdLoader,
        cause: RewardCause?
    ) {
        adLoader.show {
            cause?.let(::resetRewardCount)

            rewardEventsSubject.onNext(Unit)
        }
    }

    companion object
}
