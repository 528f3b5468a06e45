/*
 * Gives FiveAdLoader a new FiveAdCustomLayout, built from the stored activity, slot id and width,
 * each time createAd is called.
 */
package jp.bralevio.ads.adloader

import android.app.Activity
import com.five_corp.ad.FiveAdCustomLayout

class FiveAdLayoutFactory(
    private val activity: Activity,
    private val slotId: String,
    private val adWidth: Int
): FiveAdLoader<FiveAdCustomLayout>() {

    override fun createAd(): FiveAdCustomLayout {
        return FiveAdCustomLayout(
            activity,
            slotId,
            adWidth
        )
    }
}
