/*
 * Fixes the generic Five loader's ad type to FiveAdNative for native ads.
 */
package jp.bralevio.ads.adloader

import com.five_corp.ad.FiveAdNative

class FiveNativeAdLoader : FiveAdLoader<FiveAdNative>() {
    override fun createAd(): FiveAdNative {
        TODO()
    }
}
