/*
 * Renders a native ad into a list row. bindItem copies each ad's icon, texts and the ad itself
 * into the frame. onAttached wires the click callbacks, the call-to-action background and the role
 * of each child view inside nativeAdView.
 */
package jp.bralevio.android.core.ads

import androidx.core.view.isVisible
import app.ui.drawable.ButtonStateDrawable
import jp.bralevio.ads.adloader.AdContent.NativeAdContent
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.binding.NativeAdFrameBinding
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setClickAction

class NativeAdItemDelegate(
    private val onBackgroundClick: () -> Unit,
    private val onMoreClick: () -> Unit
) : BindingHolder<NativeAdContent>() {

    override val binding by lazyNone { NativeAdFrameBinding.inflate(inflater, parent, false) }

    override fun bindItem(item: NativeAdContent) = with(binding) {
        val ad = item.nativeAd

        // Rows whose ad has no icon hide the image view instead of keeping an empty slot.
        val icon = ad.icon?.drawable

        imageView.isVisible = icon != null
        imageView.setImageDrawable(icon)

        // callToActionText holds the headline and headlineText holds the call to action;
        // onAttached registers the views with this same pairing.
        callToActionText.text = ad.headline
        bodyText.text = ad.body
        headlineText.text = ad.callToAction

        nativeAdView.setNativeAd(ad)
    }

    override fun isForItem(item: Any): Boolean = item is NativeAdContent

    override fun onAttached() = with(binding) {
        layoutBackground.setClickAction(action = onBackgroundClick)

        buttonMore.setClickAction(action = onMoreClick)

        headlineText.background = ButtonStateDrawable(
            resources = resources,
            color = ColorRes.callToActionBackground,
            cornerRadius = 5f
        )

        nativeAdView.iconView = imageView
        nativeAdView.headlineView = callToActionText
        nativeAdView.mediaView = mediaView
        nativeAdView.bodyView = bodyText
        nativeAdView.callToActionView = headlineText
    }
}
