/*
 * Builds AdMob banner views sized to the screen width and attaches a listener that only logs load
 * outcomes. The width is read from the display metrics in pixels and turned into
 * density-independent units. AdMob is then asked for an anchored adaptive size for the current
 * orientation.
 */
package jp.bralevio.ads.adloader

import android.content.Context
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import app.navigation.AppLog

object BannerViewFactory {

    private fun getAdaptiveBannerSize(context: Context): AdSize {
        val displayMetrics = DisplayMetrics()
        val windowManager = ContextCompat.getSystemService(context, WindowManager::class.java)
        windowManager?.defaultDisplay?.getMetrics(displayMetrics)

        val adWidthPixels = displayMetrics.widthPixels
        val density = displayMetrics.density
        // Pixels divided by density give dp: 1080 px at density 2.75 gives 392, since 392.7 is
        // truncated.
        val adWidth = (adWidthPixels / density).toInt()

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            context,
            adWidth
        )
    }

    fun createAdView(
        context: Context,
        bannerAdUnitId: String
    ): AdView {
        return AdView(context).apply {
            val adSize = getAdaptiveBannerSize(context)
            setAdSize(adSize)
            setAdUnitId(bannerAdUnitId)
            setAdListener(BannerAdListener())
        }
    }

    /**
     * Logs success at log level 2 and above and failure at level 1 and above; it takes no other
     * action, such as a retry.
     */
    class BannerAdListener : AdListener() {
        override fun onAdLoaded() {
            val logger = AppLog
            if (logger.logLevel >= 2) {
                Log.d(logger.getTag(BannerViewFactory), logger.withThreadName("Loaded banner ad"))
            }
        }

        override fun onAdFailedToLoad(error: LoadAdError) {
            val logger = AppLog
            if (logger.logLevel >= 1) {
                Log.e(logger.getTag(BannerViewFactory), logger.withThreadName("Failed to load banner ad, error: ${error.message}"))
            }
        }
    }
}
