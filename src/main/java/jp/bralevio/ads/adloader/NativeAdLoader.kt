/*
 * Collects AdMob native ads in a list, stamps each with its load time, and gives callers only
 * those under ten minutes old. loadAd starts a request through the one AdLoader built at
 * construction, unless ten ads are already held or a request is still running. Each loaded ad is
 * appended, and then the callback from the latest accepted loadAd call runs. Load failures are
 * only logged and do not call that callback.
 */
package jp.bralevio.ads.adloader

import android.app.Activity
import android.util.Log
import app.navigation.AppLog
import app.date.Clock
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.nativead.NativeAd
import java.util.concurrent.TimeUnit

class NativeAdLoader(activity: Activity, nativeAdUnitId: String) {

    private var nativeAds: List<AdContent.NativeAdContent> = emptyList()

    private val adLoader =
        AdLoader
            .Builder(activity, nativeAdUnitId)
            .forNativeAd { ad: NativeAd ->
                handleNativeAd(ad)
            }
            .withAdListener(object : AdListener() {
                override fun onAdFailedToLoad(error: LoadAdError) {
                    if (AppLog.logLevel >= 1) Log.e(AppLog.getTag(this@NativeAdLoader), AppLog.withThreadName("Failed to load native ad, error: ${error.message}"))
                }
            })
            .build()

    private fun handleNativeAd(nativeAd: NativeAd) {
        if (AppLog.logLevel >= 2) Log.d(AppLog.getTag(this), AppLog.withThreadName("Loaded native ad"))
        addNativeAd(nativeAd)
        onAdLoadedCallback()
    }

    private fun addNativeAd(ad: NativeAd) {
        val now = Clock.currentMillis()
        val adContent = AdContent.NativeAdContent(ad, now)
        // Builds a new list instead of changing the old one, so a list that getAds returned
        // earlier stays the same.
        nativeAds = nativeAds + adContent
    }

    private fun removeExpiredAds() {
        // Ten minutes is 600000 ms, so an ad stamped at t is dropped once Clock reports that
        // 600000 ms have passed since t.
        nativeAds = nativeAds.filterNot { Clock.hasElapsed(it.timestampMillis, TimeUnit.MINUTES.toMillis(10)) }
    }

    fun getAds(): List<AdContent.NativeAdContent> {
        removeExpiredAds()
        return nativeAds
    }

    private var onAdLoadedCallback: () -> Unit = {}

    fun loadAd(onAdLoaded: () -> Unit) {
        // The cap of 10 counts expired ads that have not been pruned yet, because pruning only
        // happens in getAds.
        if (nativeAds.size >= 10) return
        if (!adLoader.isLoading) {
            // The callback is replaced only when a request starts, so a callback passed while a
            // load is running is dropped.
            onAdLoadedCallback = onAdLoaded
            adLoader.loadAd(AdRequest.Builder().build())
        } else {
            if (AppLog.logLevel >= 2) Log.d(AppLog.getTag(this), AppLog.withThreadName("Load native ad too often"))
        }
    }

    companion object

}
