/*
 * Puts ad placeholder items into a feed list, but only when the ad manager reports ads as enabled.
 */
package jp.bralevio.android.core.ads.feed

import app.lists.insertGaps
import jp.bralevio.android.core.ads.AdManager

fun List<Any>.insertAds(
    adsManager: AdManager,
    start: Int = 1,
    interval: Int = 10
): List<Any> {
    // With ads disabled the same list object is returned, with no copy. Otherwise new FeedAdsUtils
    // placeholders are inserted through insertGaps, using start and interval (defaults 1 and 10).
    return if (!adsManager.isAdEnabled()) {
        this
    } else {
        this.insertGaps(start, interval) { FeedAdsUtils() }
    }
}
