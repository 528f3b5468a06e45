/*
 * Creates an adaptive AdMob banner in a container, ties its pause, resume and destroy to the
 * lifecycle, and then starts an untargeted load.
 */
package jp.bralevio.ads.adloader

import androidx.lifecycle.Lifecycle
import com.google.android.gms.ads.AdRequest
import android.view.ViewGroup

object BannerAdLoader {
    fun loadBannerAd(
        lifecycle: Lifecycle,
        containerView: ViewGroup,
        bannerAdUnitId: String
    ) {
        val adView = BannerViewFactory.createAdView(containerView.context, bannerAdUnitId)
        containerView.addView(adView)
        lifecycle.addObserver(AdMobBannerAdLifecycleObserver(adView))
        adView.loadAd(AdRequest.Builder().build())
    }
}
