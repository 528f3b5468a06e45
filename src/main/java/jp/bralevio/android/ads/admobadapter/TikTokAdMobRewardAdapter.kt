/*
 * Serves TikTok reward videos through AdMob mediation, acting as both the mediation Adapter and
 * the rewarded ad it returns. loadRewardedAd reads the code id from the server parameters, keeps
 * the load callback and asks the SDK for one reward video. On load, ttRewardedAdListener stores
 * the ad, attaches the interaction listener, reports success and keeps the rewarded-ad callback
 * that AdMob returns. showAd plays the ad only after a successful load and only with an Activity.
 * Show, click, close, completion, error and reward events are then forwarded to that callback.
 */
package jp.bralevio.android.ads.admobadapter

import android.app.Activity
import android.content.Context
import androidx.annotation.Keep
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.InitializationCompleteCallback
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationConfiguration
import com.google.android.gms.ads.mediation.MediationRewardedAd
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration
import com.google.android.gms.ads.mediation.VersionInfo
import com.google.android.gms.ads.rewarded.RewardItem
import java.util.concurrent.atomic.AtomicBoolean

@Keep
internal class TikTokAdMobRewardAdapter : Adapter(), MediationRewardedAd {

    /**
     * Stored only after the code id passes validation, so a blank code id fails through the method
     * argument directly.
     */
    private var adMobAdLoadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>? =
        null
    /**
     * Returned by onSuccess; stays null until a load succeeds and is cleared again on error, so
     * interaction events before then are dropped.
     */
    private var adMobRewardedAdCallback: MediationRewardedAdCallback? = null

    private var ttRewardVideoAd: TTRewardVideoAd? = null
    /**
     * Gate read by showAd: set on load success and reset on load error.
     */
    private val isLoadSuccess: AtomicBoolean = AtomicBoolean(false)

    // Parses a "major.minor.micro" version string
    private fun toVersionInfo(version: String): VersionInfo {
        // For example, "1.2.3" gives VersionInfo(1, 2, 3). Fewer than three parts throws
        // IndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        val parts = version.split(".")
        return VersionInfo(parts[0].toInt(), parts[1].toInt(), parts[2].toInt())
    }

    override fun getSDKVersionInfo(): VersionInfo {
        // The SDK's own version string goes through the same three-part parser.
        val sdkVersion = TTAdSdk.getAdManager().sdkVersion
        return toVersionInfo(sdkVersion)
    }

    override fun getVersionInfo(): VersionInfo {
        return toVersionInfo(ADAPTER_VERSION)
    }

    override fun initialize(
        context: Context,
        initializationCompleteCallback: InitializationCompleteCallback,
        list: List<MediationConfiguration>
    ) {
        // Only the context type is checked and no SDK call is made: an Activity succeeds, any
        // other context fails with this message.
        if (context !is Activity) {
            initializationCompleteCallback.onInitializationFailed("TikTokAd SDK requires an Activity context to initialize")
            return
        }
        initializationCompleteCallback.onInitializationSucceeded()
    }

    override fun loadRewardedAd(
        mediationRewardedAdConfiguration: MediationRewardedAdConfiguration,
        mediationAdLoadCallback: MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback>
    ) {
        val context = mediationRewardedAdConfiguration.context
        // The code id comes from the server parameter "parameter".
        val codeId =
            mediationRewardedAdConfiguration.serverParameters.getString("parameter")
        if (codeId.isNullOrBlank()) {
            mediationAdLoadCallback.onFailure("CodeId is null or blank")
            return
        }

        adMobAdLoadCallback = mediationAdLoadCallback
        val adNativeLoader = TTAdSdk.getAdManager().createAdNative(context)
        // Requests a vertical 1080x1920 reward video with deep links allowed, declaring a reward
        // named "reward" with amount 1.
        adNativeLoader.loadRewardVideoAd(
            AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .setOrientation(TTAdConstant.VERTICAL)
                .setRewardName("reward")
                .setRewardAmount(1)
                .build(),
            ttRewardedAdListener
        )
    }

    private val ttRewardedAdListener: TTAdNative.RewardVideoAdListener =
        object : TTAdNative.RewardVideoAdListener {

            // TODO: これ、突然呼ばれる可能性あるか？
            // loadRewardedAd する必要あるのか？
            override fun onRewardVideoAdLoad(rewardVideoAd: TTRewardVideoAd) {
                // The flag and the ad are set, and the listener attached, before onSuccess, so
                // that a showAd from AdMob is able to play it.
                isLoadSuccess.set(true)
                ttRewardVideoAd = rewardVideoAd

                ttRewardVideoAd?.setRewardAdInteractionListener(ttRewardedInteractiveListener)
                adMobRewardedAdCallback = adMobAdLoadCallback?.onSuccess(this@TikTokAdMobRewardAdapter)
            }

            override fun onError(code: Int, error: String) {
                // Clears all load state and passes the SDK's message to AdMob unchanged.
                isLoadSuccess.set(false)
                ttRewardVideoAd = null
                adMobRewardedAdCallback = null

                adMobAdLoadCallback?.onFailure(error)
            }

            override fun onRewardVideoCached() {
                // unused
            }
        }

    override fun showAd(context: Context) {
        // Does nothing, and reports nothing, when no load has succeeded or the context is not an
        // Activity.
        if (isLoadSuccess.get()) {
            val activity = context as? Activity ?: return
            ttRewardVideoAd?.showRewardVideoAd(activity)
        }
    }

    private val ttRewardedInteractiveListener = object : TTRewardVideoAd.RewardAdInteractionListener {
        // One show event is reported to AdMob as both opened and video started.
        override fun onAdShow() {
            adMobRewardedAdCallback?.onAdOpened()
            adMobRewardedAdCallback?.onVideoStart()
        }

        override fun onAdVideoBarClick() {
            adMobRewardedAdCallback?.reportAdClicked()
        }

        override fun onAdClose() {
            adMobRewardedAdCallback?.onAdClosed()
        }

        override fun onVideoComplete() {
            adMobRewardedAdCallback?.onVideoComplete()
        }

        override fun onVideoError() {
            // A playback error is reported as a failure to show, with an empty message.
            adMobRewardedAdCallback?.onAdFailedToShow("")
        }

        override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String) {
            // A reward is reported only when the SDK verifies it, using the SDK's name and amount.
            if (rewardVerify) {
                adMobRewardedAdCallback?.onUserEarnedReward(object : RewardItem {
                    override fun getType(): String = rewardName
                    override fun getAmount(): Int = rewardAmount
                })
            }
        }

        override fun onSkippedVideo() {
            // unused
        }
    }

    private companion object {

        // TikTok のバージョンではなく TikTokAdapter の独自バージョンを使用する。
        private const val ADAPTER_VERSION = "0.0.1"
    }

}
