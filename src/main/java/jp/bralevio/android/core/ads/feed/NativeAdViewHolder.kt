/*
 * Shows a feed ad placeholder in one of two containers, depending on what the selector returns: a
 * native ad filled into the binding's views, or a ready-made ad view added to a layout. onAttached
 * styles the button and wires the native ad view's asset slots to binding views, then hides both
 * containers. bindItem asks the selector for an ad and shows one container. onViewRecycled hides
 * both containers again, so a reused holder starts with neither one visible.
 */
package jp.bralevio.android.core.ads.feed

import android.view.ViewGroup
import androidx.core.view.isVisible
import app.ui.drawable.ButtonStateDrawable
import jp.bralevio.ads.adloader.AdContent
import jp.bralevio.ads.adloader.AdSelector
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.binding.NativeAdLinearBinding
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone

class NativeAdViewHolder(
    private val adItemLoader: AdSelector
) : BindingHolder<FeedAdsUtils>() {
    /**
     * Inflated on first access and not attached to the parent, as the holder's base class expects.
     */
    override val binding: NativeAdLinearBinding by lazyNone {
        NativeAdLinearBinding.inflate(
            inflater,
            parent,
            false
        )
    }

    override fun onAttached() {
        binding.headlineText.background = ButtonStateDrawable(
            resources,
            ColorRes.callToActionBackground,
            cornerRadius = 5f
        )
        // headlineView is wired to callToActionText and callToActionView to headlineText.
        // bindNativeAd fills the texts the same crossed way, and only headlineText gets the button
        // background, so changing one side alone would mislabel the ad.
        binding.viewAdMobNativeAd.iconView = binding.iconImage
        binding.viewAdMobNativeAd.headlineView = binding.callToActionText
        binding.viewAdMobNativeAd.mediaView = binding.mediaView
        binding.viewAdMobNativeAd.bodyView = binding.bodyText
        binding.viewAdMobNativeAd.callToActionView = binding.headlineText
        clearAdViews()
    }

    override fun onViewRecycled() {
        clearAdViews()
    }

    /**
     * Removes any ad view added earlier, drops the icon drawable and hides both containers. Texts
     * are left as they were, but they stay hidden with their container.
     */
    private fun clearAdViews() {
        binding.layoutFiveAd.removeAllViews()
        binding.iconImage.setImageDrawable(null)
        binding.layoutFiveAd.isVisible = false
        binding.viewAdMobNativeAd.isVisible = false
    }

    private fun bindNativeAd(adContent: AdContent.NativeAdContent) {
        val nativeAd = adContent.nativeAd
        // The icon is hidden when the ad has no icon drawable.
        binding.iconImage.isVisible = nativeAd.icon?.drawable != null
        binding.iconImage.setImageDrawable(nativeAd.icon?.drawable)
        binding.callToActionText.text = nativeAd.headline
        binding.bodyText.text = nativeAd.body
        binding.headlineText.text = nativeAd.callToAction
        binding.viewAdMobNativeAd.setNativeAd(nativeAd)
        binding.viewAdMobNativeAd.isVisible = true
    }

    private fun bindViewAd(adContent: AdContent.ViewAdContent) {
        val nativeAd = adContent.view
        (nativeAd.parent as? ViewGroup)?.removeAllViews()
        binding.layoutFiveAd.addView(nativeAd)
        binding.layoutFiveAd.isVisible = true
    }

    override fun bindItem(item: FeedAdsUtils) {
        // At most one container is made visible per bind.
        when (val ad = adItemLoader.selectAd()) {
            is AdContent.ViewAdContent -> bindViewAd(ad)
            is AdContent.NativeAdContent -> bindNativeAd(ad)
            // No ad is available, so nothing is bound and the containers keep their last
            // visibility.
            null -> {}
        }
        // Runs after selection on every bind, including when no ad was returned.
        adItemLoader.registerAdLoadedListeners()
    }

    override fun isForItem(item: Any): Boolean = item is FeedAdsUtils
}
