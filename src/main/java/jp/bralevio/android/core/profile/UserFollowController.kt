/*
 * Toggles whether the current user follows another user, changing the User object first and then
 * sending the change through UserInteractor. A new follow starts at once, while unfollowing or
 * cancelling a pending request first asks for confirmation in a list dialog. The caller's update
 * callback runs right after the local change and again after the server call succeeds. A
 * successful call also logs analytics for follows and emits on followEvents.
 */
package jp.bralevio.android.core.profile

import app.navigation.dialog.ActionItem
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.base.BaseView
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.model.realm.User

class UserFollowController(private val userInteractor: UserInteractor, private val appAnalytics: AnalyticsTracker) {
    private val userFollowEventsSubject: PublishSubject<Unit> = PublishSubject.create()
    /**
     * hide() exposes the subject as a plain Observable, so outside code can observe events but not
     * push them.
     */
    private val userFollowEvents: Observable<Unit> = userFollowEventsSubject.hide()

    val followEvents: Observable<Unit>
        get() = userFollowEvents

    fun toggleFollow(view: BaseView, user: User, onFollowStatusUpdate: () -> Unit) {
        // Neither following nor pending means a new follow; any other state opens the undo dialog,
        // whose wording depends on whether a request is still pending.
        if (user.following.not() && user.followPending.not()) {
            applyFollowState(user, true)
            onFollowStatusUpdate()
            requestFollow(view, user, onFollowStatusUpdate)
        } else {
            val (headerRes, actionRes) = if (user.followPending) {
                StringRes.cancelFollowRequestTitle to StringRes.cancelFollowRequest
            } else {
                StringRes.unfollowTitle to StringRes.unfollow
            }
            view.dialogs.showListDialogByResource(
                title = headerRes,
                positiveButtonAction = ActionItem(actionRes) {
                    applyFollowState(user, false)
                    onFollowStatusUpdate()
                    requestFollow(view, user, onFollowStatusUpdate)
                },
                negativeButtonAction = ActionItem(StringRes.cancel)
            )
        }
    }

    private fun requestFollow(view: BaseView, user: User, onComplete: () -> Unit) {
        // Reads the state that applyFollowState has just set, so it must run after it; e.g. a
        // newly followed public user has following = true and sends setFollowing(id, true).
        val isFollow = user.following || user.followPending
        // Results are switched to the Android main thread before onComplete or showError runs.
        view.addDisposable(userInteractor.setFollowing(user.id, isFollow)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onFollowSuccess(isFollow, onComplete) },
                { throwable -> onFollowError(view, throwable) }
            ))
    }

    private fun onFollowSuccess(follow: Boolean, onComplete: () -> Unit) {
        if (follow) {
            appAnalytics.logEventName("follow")
        }
        onComplete()
        userFollowEventsSubject.onNext(Unit)
    }

    /**
     * Only shows the error; the User fields changed beforehand are left as they are.
     */
    private fun onFollowError(view: BaseView, throwable: Throwable) {
        view.showError(throwable)
    }

    /**
     * Private accounts change only followPending and leave followersCount alone; public ones flip
     * following and move the count by one. E.g. cancelling a private user's pending request clears
     * followPending, so requestFollow then sends false.
     */
    private fun applyFollowState(user: User, follow: Boolean) {
        if (follow) {
            if (user.isPrivate) {
                user.followPending = true
            } else {
                user.following = true
                user.followersCount += 1
            }
        } else {
            // Any other unfollow, for a public user or an accepted private follow, clears
            // following and decrements the count.
            if (user.isPrivate && user.followPending) {
                user.followPending = false
            } else {
                user.following = false
                user.followersCount -= 1
            }
        }
    }
}
