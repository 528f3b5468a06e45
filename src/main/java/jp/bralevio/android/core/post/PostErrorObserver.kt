package jp.bralevio.android.core.post

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import e.a.d0.c.a
import e.a.e0.b_2

class PostErrorObserver(
        private val postManager: PostManager,

        /**
         * Invoked on the main thread with the error of each failed post
         * request that arrives while the observed lifecycle is resumed.
         */
        private val doOnPostError: (Throwable) -> Unit
): LifecycleObserver {
    private var subscription: b_2? = null

    /**
     * Pairs with onResume: the field is cleared here and reassigned on every resume, so errors
     * reach the callback only while resumed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        subscription?.e()
        subscription = null
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        subscription = postManager.requestUpdates
                .B {
                    // This check guards the cast in the next step; any other action type would
                    // throw there.
                    it is PostManager.PostRequestAction.Failed
                }
                .U {
                    it as PostManager.PostRequestAction.Failed
                }
                .X(a.c())
                .c0 {
                    doOnPostError(it.error)
                }
    }
}
