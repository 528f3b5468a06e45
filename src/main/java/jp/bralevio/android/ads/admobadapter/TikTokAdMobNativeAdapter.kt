/*
 * Bridges a TikTok feed ad into AdMob's custom-event native flow. requestNativeAd stores the
 * context and listener, rejects a blank code id or a non-unified request, and asks the SDK for one
 * feed ad. When the ad loads, tikTokNativeAdListener wraps it in TikTokNativeAdMapper, together
 * with the shared interaction listener and a gravity taken from the AdChoices placement. The
 * mapper copies the ad's assets into AdMob fields. When AdMob calls trackViews, the mapper
 * registers the views with TikTok and places the privacy logo. Clicks and impressions come back
 * through tikTokNativeAdInteractionListener to the AdMob listener, and onDestroy clears the
 * context so a late load is dropped.
 */
package jp.bralevio.android.ads.admobadapter

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.annotation.Keep
import androidx.core.view.children
import androidx.core.view.isVisible
import app.navigation.AppLog
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFeedAd
import com.bytedance.sdk.openadsdk.TTImage
import com.bytedance.sdk.openadsdk.TTNativeAd
import com.bytedance.sdk.openadsdk.adapter.MediaView
import com.bytedance.sdk.openadsdk.adapter.MediationAdapterUtil
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.NativeAd
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.mediation.NativeMediationAdRequest
import com.google.android.gms.ads.mediation.UnifiedNativeAdMapper
import com.google.android.gms.ads.mediation.customevent.CustomEventNative
import com.google.android.gms.ads.mediation.customevent.CustomEventNativeListener
import jp.bralevio.common.view.dpToPx
import jp.bralevio.common.view.setClickAction

@Keep
internal class TikTokAdMobNativeAdapter : CustomEventNative {

    /**
     * Set on each request and cleared by onDestroy. When it is null, onFeedAdLoad returns without
     * telling AdMob anything.
     */
    private var context: Context? = null
    /**
     * Every call on it is null-safe, so with a null listener all results and events are silently
     * lost.
     */
    private var adMobCustomEventNativeListener: CustomEventNativeListener? = null
    /**
     * Saved in requestNativeAd before the unified-request check and read later by
     * getPrivacyIconGravity when an ad loads.
     */
    private var adMobNativeAdOptions: NativeAdOptions? = null

    /**
     * Load callback passed to loadFeedAd; SDK errors are translated through getAdMobError before
     * being reported.
     */
    private val tikTokNativeAdListener: TTAdNative.FeedAdListener = object : TTAdNative.FeedAdListener {
        override fun onError(code: Int, message: String) {
            // For example, SDK code 20001 is reported as ERROR_CODE_NO_FILL and an unlisted code
            // as ERROR_CODE_INTERNAL_ERROR.
            adMobCustomEventNativeListener?.onAdFailedToLoad(getAdMobError(code))
        }

        // Only the first ad is used, matching setAdCount(1). An ad that loads after onDestroy
        // cleared the context is dropped.
        override fun onFeedAdLoad(ads: List<TTFeedAd>) {
            when {
                // An empty result counts as no fill, not as an error.
                ads.isEmpty() ->
                    adMobCustomEventNativeListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL)

                else -> {
                    val adContext = context ?: return
                    adMobCustomEventNativeListener?.onAdLoaded(
                        TikTokNativeAdMapper(
                            context = adContext,
                            tikTokNativeAd = ads.first(),
                            tikTokNativeAdInteractionListener = tikTokNativeAdInteractionListener,
                            privacyIconGravity = getPrivacyIconGravity()
                        )
                    )
                }
            }
        }
    }
    /**
     * Shared by every mapper this adapter creates. Because the mapper overrides click and
     * impression handling, these callbacks are the only way AdMob learns of clicks and
     * impressions.
     */
    private val tikTokNativeAdInteractionListener = object : TTNativeAd.AdInteractionListener {
        // A click reports clicked, opened and left-application in that order; the creative-click
        // path below reports the same three.
        override fun onAdClicked(view: View, ad: TTNativeAd) {
            adMobCustomEventNativeListener?.onAdClicked()
            adMobCustomEventNativeListener?.onAdOpened()
            adMobCustomEventNativeListener?.onAdLeftApplication()
        }

        override fun onAdCreativeClick(view: View, ad: TTNativeAd) {
            adMobCustomEventNativeListener?.onAdClicked()
            adMobCustomEventNativeListener?.onAdOpened()
            adMobCustomEventNativeListener?.onAdLeftApplication()
        }

        override fun onAdShow(ad: TTNativeAd) {
            // Impression is reported here, since setOverrideImpressionRecording(true) stops AdMob
            // recording it itself.
            adMobCustomEventNativeListener?.onAdImpression()
        }
    }

    /**
     * No options, or an unrecognised placement, falls back to top-end. For example,
     * ADCHOICES_BOTTOM_LEFT gives BOTTOM or START, which trackViews uses as the FrameLayout
     * gravity of the logo.
     */
    private fun getPrivacyIconGravity(): Int =
        when (adMobNativeAdOptions?.adChoicesPlacement ?: NativeAdOptions.ADCHOICES_TOP_RIGHT) {
            NativeAdOptions.ADCHOICES_TOP_LEFT -> Gravity.TOP or Gravity.START
            NativeAdOptions.ADCHOICES_BOTTOM_RIGHT -> Gravity.BOTTOM or Gravity.END
            NativeAdOptions.ADCHOICES_BOTTOM_LEFT -> Gravity.BOTTOM or Gravity.START
            else -> Gravity.TOP or Gravity.END
        }

    /**
     * Only the context is cleared; the listener stays set.
     */
    override fun onDestroy() {
        context = null
    }

    override fun requestNativeAd(
        context: Context,
        adMobCustomEventNativeListener: CustomEventNativeListener?,
        codeId: String?,
        request: NativeMediationAdRequest?,
        userData: Bundle?
    ) {
        // Logs only when the app log level is 2 or higher.
        if (AppLog.logLevel >= 2) {
            Log.d(AppLog.getTag(this), AppLog.withThreadName("request native ad"))
        }
        // Both are stored before validation, so the early failures below go through the stored
        // listener.
        this.context = context
        this.adMobCustomEventNativeListener = adMobCustomEventNativeListener

        // A null or blank code id fails with ERROR_CODE_INVALID_REQUEST before the SDK is called.
        if (codeId.isNullOrBlank()) {
            this.adMobCustomEventNativeListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST)
            return
        }

        // The loader and the options are set up before the unified check, so the options are kept
        // even for a request that is then rejected.
        val ttAdNative = TTAdSdk.getAdManager().createAdNative(context)
        adMobNativeAdOptions = request?.nativeAdOptions
        // A null request counts as not unified and fails as an invalid request.
        if (request?.isUnifiedNativeAdRequested != true) {
            this.adMobCustomEventNativeListener?.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST)
            return
        }

        // Requests exactly one ad with 640x320 images and deep links allowed. The result arrives
        // on tikTokNativeAdListener.
        ttAdNative.loadFeedAd(
            AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)
                .build(),
            tikTokNativeAdListener
        )

    }

    // Maps TikTok error codes to AdMob error codes
    private fun getAdMobError(code: Int): Int =
        when (code) {
            -2 -> AdRequest.ERROR_CODE_NETWORK_ERROR
            // For example, 40009 maps to ERROR_CODE_INVALID_REQUEST.
            40006, 40009, 40016 -> AdRequest.ERROR_CODE_INVALID_REQUEST
            20001 -> AdRequest.ERROR_CODE_NO_FILL
            else -> AdRequest.ERROR_CODE_INTERNAL_ERROR
        }

    override fun onPause() {
        // unused
    }

    override fun onResume() {
        // unused
    }

    /**
     * Built once per loaded ad. init fills the AdMob asset fields straight away, and trackViews
     * later wires the rendered views back to the TikTok ad.
     */
    private class TikTokNativeAdMapper(
        context: Context,
        private val tikTokNativeAd: TTFeedAd,
        private val tikTokNativeAdInteractionListener: TTNativeAd.AdInteractionListener,
        private val privacyIconGravity: Int
    ) : UnifiedNativeAdMapper() {

        init {
            headline = tikTokNativeAd.title
            body = tikTokNativeAd.description
            callToAction = tikTokNativeAd.buttonText
            // The app score is widened to Double for AdMob's star rating.
            starRating = tikTokNativeAd.appScore.toDouble()
            advertiser = tikTokNativeAd.source

            // The icon is set only when the ad has one and it reports itself valid; otherwise it
            // is left unset.
            tikTokNativeAd.icon?.let {
                if (it.isValid) {
                    icon = NativeImageAsset(Uri.parse(it.imageUrl))
                }
            }

            // A null image list gives an empty image list, and invalid images are dropped before
            // mapping to URI-only assets.
            tikTokNativeAd.imageList.orEmpty()
                .filter(TTImage::isValid)
                .map { NativeImageAsset(Uri.parse(it.imageUrl)) }
                .let(::setImages)

            // With both overrides on, AdMob leaves impression and click recording to the adapter,
            // which learns of them from the interaction listener.
            setOverrideImpressionRecording(true)
            setOverrideClickHandling(true)

            // MediationAdapterUtil fills this MediaView from the ad's view and images according to
            // its image mode, and the result becomes AdMob's media view.
            val mediaView = MediaView(context)
            MediationAdapterUtil.addNativeFeedMainView(
                context,
                tikTokNativeAd.imageMode,
                mediaView,
                tikTokNativeAd.adView,
                tikTokNativeAd.imageList
            )

            setMediaView(mediaView)

            // image mode 5: video ad
            if (tikTokNativeAd.imageMode == 5) {
                // Tells AdMob the media view holds video; the video listener attached below reacts
                // to no event.
                hasVideoContent = true
                tikTokNativeAd.setVideoAdListener(object : TTFeedAd.VideoAdListener {
                    override fun onVideoLoad(ad: TTFeedAd) {
                        // unused
                    }

                    override fun onVideoError(errCode: Int, extraCode: Int) {
                        // unused
                    }

                    override fun onVideoAdStartPlay(ad: TTFeedAd) {
                        // unused
                    }

                    override fun onVideoAdPaused(ad: TTFeedAd) {
                        // unused
                    }

                    override fun onVideoAdContinuePlay(ad: TTFeedAd) {
                        // unused
                    }

                    override fun onProgressUpdate(current: Long, duration: Long) {
                        // unused
                    }

                    override fun onVideoAdComplete(ad: TTFeedAd) {
                        // unused
                    }
                })
            }
        }

        override fun trackViews(
            view: View,
            clickableAssetViews: Map<String, View>,
            nonClickableAssetViews: Map<String, View>
        ) {
            // A one-element list holding the asset view under key "3002". The element is null if
            // AdMob did not supply that key.
            val creativeViewList = listOf(clickableAssetViews["3002"])
            // Every clickable asset view is registered. The root view is cast to ViewGroup, so the
            // ad must be rendered in a ViewGroup.
            tikTokNativeAd.registerViewForInteraction(
                view as ViewGroup,
                clickableAssetViews.values.toList(),
                creativeViewList,
                tikTokNativeAdInteractionListener
            )

            // The privacy logo is added only when the ad view's first child is a FrameLayout;
            // otherwise no logo is placed.
            view.children.firstOrNull()?.let { adContainer ->
                if (adContainer is FrameLayout) {
                    // The SDK's logo view is made visible, opens the privacy activity on click,
                    // and is sized 16dp square at the gravity chosen from the AdChoices placement.
                    val privacyIconView = tikTokNativeAd.adLogoView as ImageView
                    privacyIconView.isVisible = true
                    privacyIconView.setClickAction(tikTokNativeAd::showPrivacyActivity)
                    privacyIconView.setLayoutParams(
                        FrameLayout.LayoutParams(
                            privacyIconView.context.dpToPx(16f),
                            privacyIconView.context.dpToPx(16f)
                        ).also { it.gravity = privacyIconGravity }
                    )

                    (adContainer as ViewGroup).addView(privacyIconView)
                    // Requests a new layout pass so the newly added logo is measured and drawn.
                    view.requestLayout()
                }
            }
        }
    }

    /**
     * Image asset known only by URI. It has no drawable and a scale of 1.0, so AdMob has to load
     * the image from the URI itself.
     */
    private class NativeImageAsset(private val imageUri: Uri) : NativeAd.Image() {
        override fun getDrawable(): Drawable? = null
        override fun getScale(): Double = 1.0
        override fun getUri(): Uri = imageUri
    }

}
