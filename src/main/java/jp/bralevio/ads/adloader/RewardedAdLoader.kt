/*
 * Keeps at most one AdMob rewarded ad and shows it on request, reporting earned rewards through a
 * function the caller passes in. load completes at once while an ad is held; otherwise each
 * subscription sends a plain AdRequest and completes or fails from the load callback. The single
 * RewardedShowCallback attached to every loaded ad clears the field when the ad is shown or fails
 * to show, so the next load requests a new one. show does nothing until a load has completed.
 */
package jp.bralevio.ads.adloader

import android.app.Activity
import android.util.Log
import app.navigation.AppLog
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import io.reactivex.Completable
import io.reactivex.CompletableEmitter

/**
 * using AdMob
 */
class RewardedAdLoader(private val activity: Activity) {

    /**
     * Null before any load, after a failed load, and after the ad has been shown or has failed to
     * show.
     */
    private var rewardedAd: RewardedAd? = null

    fun load(adUnitId: String): Completable {
        // The check happens when load is called, so a Completable created while the field was
        // empty always issues a request when subscribed.
        return if (rewardedAd != null) {
            Completable.complete()
        } else {
            Completable.create { subscriber ->
                loadRewardedAd(adUnitId, subscriber)
            }
        }
    }

    private fun loadRewardedAd(adUnitId: String, subscriber: CompletableEmitter) {
        val adLoadCallback =
            object : RewardedAdLoadCallback() {
                override fun onAdLoaded(ad: RewardedAd) {
                    if (AppLog.logLevel >= 2) Log.d(AppLog.getTag(this@RewardedAdLoader), AppLog.withThreadName("onAdLoaded"))
                    // The show callback is attached before the ad is stored, so every stored ad
                    // clears the field once it is shown.
                    ad.fullScreenContentCallback = showAdCallback
                    rewardedAd = ad
                    subscriber.onComplete()
                }

                override fun onAdFailedToLoad(error: LoadAdError) {
                    val message = "onAdFailedToLoad, error: ${error.message}"
                    if (AppLog.logLevel >= 1) Log.e(AppLog.getTag(this@RewardedAdLoader), AppLog.withThreadName(message))
                    rewardedAd = null
                    subscriber.onError(Throwable(message))
                }
            }
        if (AppLog.logLevel >= 2) Log.d(AppLog.getTag(this), AppLog.withThreadName("loadAd"))
        RewardedAd.load(activity, adUnitId, AdRequest.Builder().build(), adLoadCallback)
    }

    /**
     * An inner class, so its callbacks can write the enclosing rewardedAd field.
     */
    private inner class RewardedShowCallback : FullScreenContentCallback() {

        override fun onAdShowedFullScreenContent() {
            if (AppLog.logLevel >= 2) Log.d(AppLog.getTag(this@RewardedAdLoader), AppLog.withThreadName("onAdShowedFullScreenContent"))
            // Clearing on show rather than on dismiss lets a new load start while this ad is still
            // displayed.
            rewardedAd = null
        }

        override fun onAdFailedToShowFullScreenContent(error: AdError) {
            if (AppLog.logLevel >= 1) Log.e(AppLog.getTag(this@RewardedAdLoader), AppLog.withThreadName("onAdFailedToShowFullScreenContent, error: ${error.message}"))
            rewardedAd = null
        }

        override fun onAdDismissedFullScreenContent() {
            if (AppLog.logLevel >= 2) Log.d(AppLog.getTag(this@RewardedAdLoader), AppLog.withThreadName("onAdDismissedFullScreenContent"))
        }

        override fun onAdImpression() {
            if (AppLog.logLevel >= 2) Log.d(AppLog.getTag(this@RewardedAdLoader), AppLog.withThreadName("onAdImpression"))
        }
    }

    /**
     * Initialized at construction, so it is already set when onAdLoaded reads it.
     */
    private val showAdCallback = RewardedShowCallback()

    fun show(onRewarded: () -> Unit) {
        // When no ad is held, neither the ad nor onRewarded runs, and the caller gets no signal
        // that nothing was shown.
        rewardedAd?.show(activity) { _: RewardItem ->
            if (AppLog.logLevel >= 2) Log.d(AppLog.getTag(this@RewardedAdLoader), AppLog.withThreadName("onUserEarnedReward"))
            // Called only from the reward listener and not on dismissal, so closing the ad without
            // earning a reward skips it.
            onRewarded()
        }
    }
}
