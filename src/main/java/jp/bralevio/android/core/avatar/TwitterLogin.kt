/*
 * Turns the callback-based TwitterAuthClient.authorize into an RxJava Single that emits the
 * TwitterSession on success or the TwitterException as an error. Subscription and delivery both
 * happen on the io scheduler, so callers must switch to the main thread before touching views.
 */
package jp.bralevio.android.core.avatar

import android.app.Activity
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

object TwitterLogin {

    fun authorize(client: TwitterAuthClient, activity: Activity): Single<TwitterSession> {
        return Single.create<TwitterSession> { emitter ->
            client.authorize(activity, object : Callback<TwitterSession>() {
                override fun failure(exception: TwitterException) {
                    emitter.onError(exception)
                }

                override fun success(result: Result<TwitterSession>) {
                    emitter.onSuccess(result.data)
                }
            })
            // If the subscriber disposes before a callback arrives, the pending authorization is
            // cancelled on the client.
            emitter.setCancellable { client.cancelAuthorize() }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
    }
}
