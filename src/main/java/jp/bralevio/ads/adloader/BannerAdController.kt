/*
 * Builds a banner view through BannerViewFactory, adds it to the given container, and binds it to
 * the lifecycle through two observers that share that view; only the Amazon observer also receives
 * the slot id.
 */
package jp.bralevio.ads.adloader

import android.view.ViewGroup
import androidx.lifecycle.Lifecycle

/**
 * using AdMob and Amazon
 */
class BannerAdController(
    private val lifecycle: Lifecycle,
    private val adMobBannerAdUnitId: String,
    private val amazonAdBannerAdSlotId: String
) {

    /**
     * Each call creates and adds a new view and registers two more observers, so calling it twice
     * on one lifecycle leaves two views and four observers.
     */
    fun attachTo(containerView: ViewGroup) {
        val adView = BannerViewFactory.createAdView(containerView.context, adMobBannerAdUnitId)
        containerView.addView(adView)
        lifecycle.addObserver(
            AdMobBannerAdLifecycleObserver(
                adView
            )
        )
        lifecycle.addObserver(
            AmazonBannerAdLifecycleObserver(
                adView,
                amazonAdBannerAdSlotId
            )
        )
    }
}
