/*
 * Forwards lifecycle events to an AdMob banner view: pause on ON_PAUSE, resume on ON_RESUME and
 * destroy on ON_DESTROY, after which the view must not be reused.
 */
package jp.bralevio.ads.adloader

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.google.android.gms.ads.AdView

class AdMobBannerAdLifecycleObserver(private val adView: AdView) : LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        adView.pause()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        adView.resume()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        adView.destroy()
    }
}
