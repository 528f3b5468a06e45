/*
 * One displayable ad: either a native ad with a timestamp in milliseconds, or a ready-made view.
 */
package jp.bralevio.ads.adloader

import android.view.View
import com.google.android.gms.ads.nativead.NativeAd

sealed class AdContent {
    class NativeAdContent(
        val nativeAd: NativeAd,
        val timestampMillis: Long
    ) : AdContent()

    class ViewAdContent(
        val view: View
    ) : AdContent()
}
