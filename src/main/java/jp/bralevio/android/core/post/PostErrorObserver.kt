/*
 * Forwards failed post requests from PostManager to a callback while a lifecycle is resumed.
 * onResume subscribes to requestUpdates, keeps only Failure actions and delivers their throwables
 * on the main thread. onPause disposes that subscription, so this observer does not deliver
 * failures emitted while paused.
 */
package jp.bralevio.android.core.post

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class PostErrorObserver(
        private val postManager: PostManager,

        /**
         * Invoked on the main thread with the error of each failed post
         * request that arrives while the observed lifecycle is resumed.
         */
        private val doOnPostError: (Throwable) -> Unit
): LifecycleObserver {
    private var subscription: Disposable? = null

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        subscription?.dispose()
        subscription = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        subscription = postManager.requestUpdates
                .filter {
                    it is PostManager.RequestAction.Failure
                }
                .map {
                    // This cast cannot fail because the filter above passes only Failure actions.
                    it as PostManager.RequestAction.Failure
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    doOnPostError(it.throwable)
                }
    }
}
