/*
 * Sends posts and keeps an in-memory list of the ones still in flight or failed, announcing each
 * change as a RequestAction on requestUpdates. sendPost stamps the post with the current user,
 * reply target and time, and either records it or marks it retried. It then runs createPost on an
 * io thread and handles the result on the main thread. On success the server id and time replace
 * the local ones and the entry is removed; on failure it stays and is flagged isFailToSend.
 */
package jp.bralevio.android.core.post

import app.date.Clock
import app.navigation.setCompletionReason
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.chat2.PostInteractor
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.model.Post

class PostManager(
    private val userInteractor: UserInteractor,
    private val postInteractor: PostInteractor,
    private val appAnalytics: AnalyticsTracker
) {
    sealed class RequestAction(val post: Post) {
        class Added(requestPost: Post) : RequestAction(requestPost)
        class Retried(requestPost: Post) : RequestAction(requestPost)
        class Removed(requestPost: Post) : RequestAction(requestPost)
        class Success(requestPost: Post) : RequestAction(requestPost)
        class Failure(requestPost: Post, val throwable: Throwable) : RequestAction(requestPost)
    }

    private val requestUpdatesSubject = PublishSubject.create<RequestAction>()
    /**
     * Newest first, since sendPost inserts at index 0.
     */
    private val _requests = mutableListOf<Post>()

    /**
     * Returns a fresh copy on each read, so edits to it never touch the tracked list.
     */
    val requests: MutableList<Post>
        get() = _requests.toMutableList()

    /**
     * hide() exposes the subject only as an Observable, so callers cannot emit. Being a
     * PublishSubject, it gives subscribers only the events sent after they subscribe.
     */
    val requestUpdates: Observable<RequestAction> = requestUpdatesSubject.hide()

    private fun prepareRequest(request: Post, inReplyTo: Post?): Post {
        return request.apply {
            user = userInteractor.currentUser
            this.inReplyTo = inReplyTo?.id

            this.inReplyToPost = inReplyTo
            // The id is the negated seconds: createdAt 1000 gives id -1000 until a successful send
            // overwrites it.
            createdAt = Clock.currentSeconds()
            // Temporary id
            id = -createdAt
        }
    }

    fun removeRequest(requestPost: Post) {
        _requests.remove(requestPost)
        requestUpdatesSubject.onNext(RequestAction.Removed(requestPost))
    }

    fun sendPost(post: Post, inReplyTo: Post? = null, forceUpdate: Boolean = false) {
        val requestPost = prepareRequest(post, inReplyTo)
        // A retry clears the failure flag on a tracked entry with the same id instead of adding a
        // new entry.
        if (forceUpdate) {
            _requests.find {
                it.id == requestPost.id
            }?.apply {
                isFailToSend = false
            }
            requestUpdatesSubject.onNext(RequestAction.Retried(requestPost))
        } else {
            _requests.add(0, requestPost)
            requestUpdatesSubject.onNext(RequestAction.Added(requestPost))
        }
        postInteractor.createPost(requestPost)
            .subscribeOn(Schedulers.io())
            .map {
                it.post
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { post ->
                    appAnalytics.logEvent(
                        if (requestPost.inReplyTo != null) {
                            AnalyticsEvent.postReply(requestPost)
                        } else {
                            AnalyticsEvent.postNormal(requestPost.imageCount)
                        }
                    )

                    requestPost.apply {
                        id = post?.id!!
                        createdAt = post.createdAt
                    }
                    // removeRequest emits Removed before Success, so listeners see both events for
                    // a sent post.
                    removeRequest(requestPost)
                    requestUpdatesSubject.onNext(RequestAction.Success(requestPost))
                },
                {
                    // On failure the post stays in _requests, so it can be sent again with
                    // forceUpdate.
                    requestPost.apply {
                        isFailToSend = true
                    }
                    requestUpdatesSubject.onNext(RequestAction.Failure(requestPost, it))
                }
            ).setCompletionReason()
    }

    companion object
}
