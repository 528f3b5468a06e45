/*
 * Picks the next ad from up to three optional sources and starts their loading. A percentage roll
 * chooses the Five sources over the list, and every source reports loads to one callback that
 * fires onFirstAdLoaded only once.
 */
package jp.bralevio.ads.adloader

import com.five_corp.ad.FiveAdCustomLayout
import kotlin.random.Random

class AdSelector(
    private val listSource: NativeAdLoader?,
    private val fiveHost: FiveAdLoader<FiveAdCustomLayout>?,
    private val fiveNativeAdLoader: FiveNativeAdLoader?,
    private val getFiveAdShowingPercent: () -> Int,
    private val onFirstAdLoaded: () -> Unit
) {

    private var firstAdLoaded = false

    fun selectAd(): AdContent? {
        val listAds = listSource?.getAds().orEmpty()
        val chance = getFiveAdShowingPercent()
        // nextInt(101) yields 0..100, so 100 always picks Five and 30 picks it on 31 of 101 rolls;
        // an empty list forces it.
        val shouldShowFive = chance >= Random.nextInt(101) || listAds.isEmpty()

        if (shouldShowFive) {
            return when {
                fiveNativeAdLoader?.hasAd() == true -> {
                    // The native Five loader is tried before fiveHost; the !! relies on hasAd()
                    // having just returned true.
                    AdContent.ViewAdContent(fiveNativeAdLoader.consumeAd()!!)
                }

                fiveHost?.hasAd() == true -> {
                    AdContent.ViewAdContent(fiveHost.consumeAd()!!)
                }
                listAds.isNotEmpty() -> {
                    listAds.random()
                }

                else -> null
            }
        }

        // Reached only with a non-empty listAds, because an empty one sets shouldShowFive, so
        // random() cannot hit an empty list.
        return listAds.random()
    }

    fun registerAdLoadedListeners() {
        fiveHost?.loadAd(::onAdLoaded)

        fiveNativeAdLoader?.loadAd(::onAdLoaded)

        listSource?.loadAd(::onAdLoaded)
    }

    private fun onAdLoaded() {
        if (!firstAdLoaded) {
            firstAdLoaded = true
            onFirstAdLoaded()
        }
    }
}
