/*
 * Wraps the callback-based FiveAdCustomLayout load in an RxJava Single that emits the layout
 * itself as a View once it has loaded. loadBannerAd defers all work until subscription, and
 * subscribeBannerAd then builds a layout, attaches a listener and starts the async load. Only the
 * load and error callbacks drive the Single: one emits success, the other emits an error. All
 * other listener callbacks are empty and affect nothing.
 */
package jp.bralevio.ads.adloader

import android.content.Context
import android.util.Log
import android.view.View
import app.navigation.AppLog
import com.five_corp.ad.FiveAdCustomLayout
import com.five_corp.ad.FiveAdInterface
import com.five_corp.ad.FiveAdListener
import io.reactivex.Single
import io.reactivex.SingleEmitter

object FiveAdBannerAdLoader {
    /**
     * @param slotId スロットID
     * @param adWidth バナーの大きさをpx
     */
    fun loadBannerAd(context: Context, slotId: String, adWidth: Int): Single<View> {
        // Single.create runs its body once per subscriber, so nothing loads before subscription,
        // and each subscriber gets its own layout and request.
        return Single.create { subscriber: SingleEmitter<View> ->
            subscribeBannerAd(context, slotId, adWidth, subscriber)
        }
    }

    private fun subscribeBannerAd(
        context: Context,
        slotId: String,
        adWidth: Int,
        subscriber: SingleEmitter<View>
    ) {
        val layout = FiveAdCustomLayout(context, slotId, adWidth)
        // The listener is attached before loadAdAsync is called below, so the load and error
        // outcomes can reach this subscriber.
        layout.listener =
            object : FiveAdListener {

                override fun onFiveAdLoad(fiveAdInterface: FiveAdInterface) {
                    if (AppLog.logLevel >= 2) Log.d(AppLog.getTag(FiveAdBannerAdLoader), AppLog.withThreadName("onFiveAdLoad"))
                    // Emits the layout rather than fiveAdInterface, so the caller receives a view
                    // it can add to its own hierarchy.
                    subscriber.onSuccess(layout)
                }

                override fun onFiveAdError(fiveAdInterface: FiveAdInterface, errorCode: FiveAdListener.ErrorCode) {
                    val message = "onFiveAdError $errorCode"
                    if (AppLog.logLevel >= 1) Log.e(AppLog.getTag(FiveAdBannerAdLoader), AppLog.withThreadName(message))
                    // The caller gets a plain Throwable holding only the message text, not the
                    // ErrorCode value itself.
                    subscriber.onError(Throwable(message))
                }

                // This and the playback and interaction callbacks that follow neither log nor
                // touch the Single.
                override fun onFiveAdImpressionImage(fiveAdInterface: FiveAdInterface) {
                }

                override fun onFiveAdStart(fiveAdInterface: FiveAdInterface) {
                }

                override fun onFiveAdStall(fiveAdInterface: FiveAdInterface) {
                }

                override fun onFiveAdResume(fiveAdInterface: FiveAdInterface) {
                }

                override fun onFiveAdPause(fiveAdInterface: FiveAdInterface) {
                }

                override fun onFiveAdViewThrough(fiveAdInterface: FiveAdInterface) {
                }

                override fun onFiveAdClick(fiveAdInterface: FiveAdInterface) {
                }

                override fun onFiveAdClose(fiveAdInterface: FiveAdInterface) {
                }

                override fun onFiveAdReplay(fiveAdInterface: FiveAdInterface) {
                }

                override fun onFiveAdRecover(fiveAdInterface: FiveAdInterface) {
                }
            }
        layout.loadAdAsync()
    }

}
