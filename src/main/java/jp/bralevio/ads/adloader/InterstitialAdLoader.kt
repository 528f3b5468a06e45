/*
 * Keeps at most one AdMob interstitial in a field and shows it on demand. load returns an already
 * complete Completable while an ad is held; otherwise each subscription sends a request with nend
 * video extras and completes or fails from the load callback. Every loaded ad gets the shared
 * showAdCallback, which clears the field once the ad is shown or fails to show, so the next load
 * fetches a fresh ad. Callers should wait for load to complete before calling show, because show
 * does nothing while no ad is held.
 */
package jp.bralevio.ads.adloader

import android.app.Activity
import android.util.Log
import app.navigation.AppLog
import com.google.ads.mediation.nend.NendAdapter
import com.google.ads.mediation.nend.NendExtrasBundleBuilder
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import io.reactivex.Completable
import io.reactivex.CompletableEmitter

class InterstitialAdLoader(private val activity: Activity) {

    /**
     * Null before any load, after a failed load, and after the held ad has been shown or has
     * failed to show.
     */
    private var interstitialAd: InterstitialAd? = null

    fun load(adMobInterstitialAdUnitId: String): Completable {
        // The check happens when load is called, not on subscribe, so a Completable created while
        // the field was empty still requests a new ad, even if another load has filled the field
        // in the meantime.
        return if (interstitialAd != null) {
            Completable.complete()
        } else {
            Completable.create { subscriber ->
                loadInterstitialAd(adMobInterstitialAdUnitId, subscriber)
            }
        }
    }

    private fun loadInterstitialAd(adMobInterstitialAdUnitId: String, subscriber: CompletableEmitter) {
        val adLoadCallback = object : InterstitialAdLoadCallback() {

            override fun onAdLoaded(ad: InterstitialAd) {
                if (AppLog.logLevel >= 2) Log.d(AppLog.getTag(this@InterstitialAdLoader), AppLog.withThreadName("onAdLoaded"))
                // The show callback is attached before the ad is stored, so every stored ad clears
                // the field when it is shown.
                ad.fullScreenContentCallback = showAdCallback
                interstitialAd = ad
                subscriber.onComplete()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                val message = "onAdFailedToLoad, error: ${error.message}"
                if (AppLog.logLevel >= 1) Log.e(AppLog.getTag(this@InterstitialAdLoader), AppLog.withThreadName(message))
                interstitialAd = null
                subscriber.onError(Throwable(message))
            }
        }
        val extras =
            NendExtrasBundleBuilder()
                .setInterstitialType(NendAdapter.InterstitialType.TYPE_VIDEO)
                .build()
        val request =
            AdRequest
                .Builder()
                .addNetworkExtrasBundle(NendAdapter::class.java, extras)
                .build()
        if (AppLog.logLevel >= 2) Log.d(AppLog.getTag(this), AppLog.withThreadName("loadAd"))
        InterstitialAd.load(activity, adMobInterstitialAdUnitId, request, adLoadCallback)
    }

    /**
     * Declared below loadInterstitialAd but initialized at construction, so it is already set when
     * onAdLoaded reads it.
     */
    private val showAdCallback = object : FullScreenContentCallback() {

        override fun onAdShowedFullScreenContent() {
            if (AppLog.logLevel >= 2) Log.d(AppLog.getTag(this@InterstitialAdLoader), AppLog.withThreadName("onAdShowedFullScreenContent"))
            // Clearing on show rather than on dismiss lets load fetch the next ad while this one
            // is still on screen.
            interstitialAd = null
        }

        override fun onAdFailedToShowFullScreenContent(error: AdError) {
            if (AppLog.logLevel >= 1) Log.e(AppLog.getTag(this@InterstitialAdLoader), AppLog.withThreadName("onAdFailedToShowFullScreenContent, error: ${error.message}"))
            interstitialAd = null
        }

        // Only logs, because the field was already cleared when the ad was shown.
        override fun onAdDismissedFullScreenContent() {
            if (AppLog.logLevel >= 2) Log.d(AppLog.getTag(this@InterstitialAdLoader), AppLog.withThreadName("onAdDismissedFullScreenContent"))
        }

        override fun onAdImpression() {
            if (AppLog.logLevel >= 2) Log.d(AppLog.getTag(this@InterstitialAdLoader), AppLog.withThreadName("onAdImpression"))
        }
    }

    fun show() {
        // Does nothing when no ad is held, and it does not start a load.
        interstitialAd?.show(activity)
    }
}
