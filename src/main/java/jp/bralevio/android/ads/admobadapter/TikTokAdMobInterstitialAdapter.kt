/*
 * Lets AdMob mediation serve full-screen video ads from the TTAdSdk as a custom interstitial
 * event. AdMob calls requestInterstitialAd, which stores the context and listener and asks the SDK
 * to load an ad for the given code id. FullScreenAdListener gets the result, records success in
 * isLoadSuccess, keeps the ad and reports the load or the failure to AdMob. showInterstitial later
 * shows the stored ad, and the interaction listener passes on open, click and close events.
 * onDestroy drops the ad and the context.
 */
package jp.bralevio.android.ads.admobadapter

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.util.Log
import androidx.annotation.Keep
import app.navigation.AppLog
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.google.android.gms.ads.mediation.MediationAdRequest
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener
import java.util.concurrent.atomic.AtomicBoolean

@Keep
class TikTokAdMobInterstitialAdapter : CustomEventInterstitial {
    private var ttFullVideoAd: TTFullScreenVideoAd? = null
    private var adMobAdListener: CustomEventInterstitialListener? = null
    /**
     * Written from SDK callbacks and read in showInterstitial; being atomic makes each write
     * visible to other threads.
     */
    private val isLoadSuccess = AtomicBoolean(false)
    /**
     * showInterstitial can display an ad only when this is an Activity.
     */
    private var context: Context? = null

    /**
     * One listener instance serves every request this adapter makes.
     */
    private val ttFullScreenAdListener: TTAdNative.FullScreenVideoAdListener = FullScreenAdListener()

    override fun onDestroy() {
        ttFullVideoAd = null
        context = null
    }

    override fun onPause() {}

    override fun onResume() {}

    override fun requestInterstitialAd(
        context: Context,
        adMobAdListener: CustomEventInterstitialListener?,
        codeId: String?,
        request: MediationAdRequest?,
        bundle: Bundle?
    ) {
        this.context = context
        this.adMobAdListener = adMobAdListener
        TTAdSdk.getAdManager().createAdNative(this.context)
            .loadFullScreenVideoAd(
                AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setOrientation(1)
                    .build(),
                ttFullScreenAdListener
            )
    }

    override fun showInterstitial() {
        // Showing does nothing if no load has succeeded, if the stored context is not an Activity
        // (such as an application context), or if no ad is stored.
        if (!isLoadSuccess.get()) return
        val activity = if (context is Activity) context as Activity else null
        if (activity == null) return
        if (ttFullVideoAd != null) ttFullVideoAd!!.showFullScreenVideoAd(activity)
    }

    private inner class FullScreenAdListener : TTAdNative.FullScreenVideoAdListener {
        override fun onError(code: Int, message: String?) {
            isLoadSuccess.set(false)
            // The safe call skips the report when AdMob passed a null listener.
            adMobAdListener?.onAdFailedToLoad(code)
            if (AppLog.logLevel >= 1) {
                Log.e(
                    AppLog.getTag(this@TikTokAdMobInterstitialAdapter),
                    AppLog.withThreadName("Failed to load, error code:$code")
                )
            }
        }

        override fun onFullScreenVideoAdLoad(ttFullScreenVideoAd: TTFullScreenVideoAd) {
            isLoadSuccess.set(true)
            adMobAdListener?.onAdLoaded()
            ttFullVideoAd = ttFullScreenVideoAd
            // Without this listener, AdMob would never hear of opens, clicks or closes of the
            // shown ad.
            ttFullVideoAd!!.setFullScreenVideoAdInteractionListener(
                FullScreenInteractionListener()
            )
        }

        override fun onFullScreenVideoCached() {}

        /**
         * As an inner class of an inner class it reads the adapter's current adMobAdListener each
         * time an event arrives.
         */
        inner class FullScreenInteractionListener : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
            override fun onAdShow() {
                if (adMobAdListener != null) adMobAdListener!!.onAdOpened()
            }

            override fun onAdVideoBarClick() {
                if (adMobAdListener != null) adMobAdListener!!.onAdClicked()
            }

            override fun onAdClose() {
                if (adMobAdListener != null) adMobAdListener!!.onAdClosed()
            }

            /**
             * Completion and skip events are not passed on to AdMob.
             */
            override fun onVideoComplete() {}
            override fun onSkippedVideo() {}
        }
    }
}
