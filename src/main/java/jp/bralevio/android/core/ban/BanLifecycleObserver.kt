/*
 * On each resume of the lifecycle it is attached to, requests the current user's profile on an IO
 * thread and, when that request completes, clears the shared BanState on the main thread. If no
 * user is signed in, nothing is requested and the ban stays as it is.
 */
package jp.bralevio.android.core.ban

import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import app.navigation.AppLog
import app.navigation.setCompletionReason
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.chat2.UserInteractor

// refresh the ban state
internal class BanLifecycleObserver(
    private val ban: BanState,
    private val userInteractor: UserInteractor
) : LifecycleObserver {
    // query the ban state
    private fun refreshBanState() {
        // Without a current user there is no id to look up, so the check is skipped.
        val user = userInteractor.currentUser ?: return
        if (AppLog.logLevel >= 2) {
            Log.d(AppLog.getTag(this), AppLog.withThreadName("refreshing ban state"))
        }
        // ignoreElement discards the profile itself, so only successful completion matters: any
        // profile fetched clears the ban through turnOff.
        userInteractor.getUserProfile(user.id)
            .ignoreElement()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(ban::turnOff)
            .setCompletionReason()
    }

    /**
     * Lifecycle calls this at every ON_RESUME, including the first one after creation, so the ban
     * is rechecked whenever the screen returns to the foreground.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        refreshBanState()
    }
}
