/*
 * Runs an Amazon bid for a banner on each resume: a fresh 320x50 request with auto refresh is
 * sent, and its result decides how the AdMob view loads. A successful bid passes its rendering
 * bundle as custom event extras for the Amazon adapter, while a failure is logged and a plain
 * AdMob request is loaded instead. Pausing stops the pending request; the view itself is never
 * paused or destroyed here.
 */
package jp.bralevio.ads.adloader

import android.util.Log
import com.amazon.admob_adapter.APSAdMobCustomBannerEvent
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.navigation.AppLog

class AmazonBannerAdLifecycleObserver(private val adView: AdView, private val adSlotId: String) : LifecycleObserver {
    /**
     * Holds only the latest request so onPause can stop it; it is null between a pause and the
     * next resume.
     */
    private var adRequest: DTBAdRequest? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        cancelAdRequest()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        requestAmazonAd()
    }

    private fun requestAmazonAd() {
        val adRequest = DTBAdRequest()
        adRequest.setSizes(DTBAdSize(320, 50, adSlotId))
        adRequest.setAutoRefresh(60)
        adRequest.loadAd(object : DTBAdCallback {
            override fun onFailure(adError: AdError) {
                val logger = AppLog
                if (logger.logLevel >= 1) {
                    Log.e(
                        logger.getTag(this@AmazonBannerAdLifecycleObserver),
                        logger.withThreadName("Failed to load amazon banner ad, error: ${adError.message}")
                    )
                }
                // Fall back to a plain AdMob request.
                adView.loadAd(AdRequest.Builder().build())
            }

            override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                // The rendering bundle carries the bid through AdMob's request to the APS custom
                // banner event.
                val amazonExtras = dtbAdResponse.renderingBundle
                val adRequest = AdRequest.Builder().addCustomEventExtrasBundle(
                    APSAdMobCustomBannerEvent::class.java,
                    amazonExtras
                )
                    .build()
                adView.loadAd(adRequest)
            }

        })
        this.adRequest = adRequest
    }

    private fun cancelAdRequest() {
        adRequest?.stop()
        adRequest = null
    }

    companion object
}
