/*
 * Loads one Five ad at a time and holds it until the caller takes it. loadAd asks the subclass for
 * a fresh ad through createAd, attaches a listener and starts loading. On success the listener
 * stores the ad and calls back; on error it only clears the loading flag. Three flags decide
 * whether a new load may start: a load already in flight, less than three seconds since the last
 * start, and readyToLoad. A successful load clears readyToLoad and only consumeAd sets it again,
 * so the calls go loadAd, then onAdLoaded, then consumeAd, then loadAd again.
 */
package jp.bralevio.ads.adloader

import android.util.Log
import app.navigation.AppLog
import app.date.Clock
import com.five_corp.ad.FiveAdInterface
import com.five_corp.ad.FiveAdListener
import java.util.concurrent.TimeUnit

abstract class FiveAdLoader<out T : FiveAdInterface> {

    companion object {
        /**
         * The shortest gap allowed between the starts of two loads, 3000 ms.
         */
        private val minIntervalMillis = TimeUnit.SECONDS.toMillis(3)
    }

    /**
     * consumeAd does not clear this, so hasAd stays true and consumeAd keeps returning the same ad
     * until a later successful load replaces it.
     */
    private var ad: @UnsafeVariance T? = null

    /**
     * The time the latest load started, taken from Clock; it is 0 before any load.
     */
    private var lastLoadTime: Long = 0
    private var isLoading = false

    private var readyToLoad = true

    abstract fun createAd(): @UnsafeVariance T

    fun hasAd(): Boolean {
        return ad != null
    }

    fun loadAd(onAdLoaded: () -> Unit) {
        // Skipped calls return without any callback, for example a call at 2500 ms after a start
        // at 1000 ms is dropped because only 1500 ms have passed.
        val hasntElapsedMinInterval = !Clock.hasElapsed(lastLoadTime, minIntervalMillis)
        if (isLoading || hasntElapsedMinInterval || !readyToLoad) return

        val loadingAd = createAd()
        loadingAd.setListener(object : FiveAdListener {
            override fun onFiveAdClick(fiveAdInterface: FiveAdInterface) {}

            override fun onFiveAdClose(fiveAdInterface: FiveAdInterface) {}

            override fun onFiveAdError(fiveAdInterface: FiveAdInterface, errorCode: FiveAdListener.ErrorCode) {
                if (AppLog.logLevel >= 1) {
                    Log.e(AppLog.getTag(this@FiveAdLoader), AppLog.withThreadName("onFiveAdError $errorCode"))
                }
                // readyToLoad is left as it was, so after an error a new load only has to wait out
                // the interval.
                isLoading = false
            }

            override fun onFiveAdImpressionImage(fiveAdInterface: FiveAdInterface) {}

            override fun onFiveAdLoad(fiveAdInterface: FiveAdInterface) {
                if (AppLog.logLevel >= 2) {
                    Log.d(AppLog.getTag(this@FiveAdLoader), AppLog.withThreadName("onFiveAdLoad"))
                }
                isLoading = false
                // Blocks further loads until consumeAd is called, so at most one loaded ad waits
                // to be taken.
                readyToLoad = false
                ad = loadingAd
                onAdLoaded()
            }

            override fun onFiveAdPause(fiveAdInterface: FiveAdInterface) {}

            override fun onFiveAdRecover(fiveAdInterface: FiveAdInterface) {}

            override fun onFiveAdReplay(fiveAdInterface: FiveAdInterface) {}

            override fun onFiveAdResume(fiveAdInterface: FiveAdInterface) {}

            override fun onFiveAdStall(fiveAdInterface: FiveAdInterface) {}

            override fun onFiveAdStart(fiveAdInterface: FiveAdInterface) {}

            override fun onFiveAdViewThrough(fiveAdInterface: FiveAdInterface) {}
        })

        // The time is stamped when the load starts, so the interval counts from the request and
        // not from its result.
        lastLoadTime = Clock.currentMillis()
        isLoading = true
        loadingAd.loadAd()
    }

    fun consumeAd(): T? {
        readyToLoad = true
        return ad
    }
}
