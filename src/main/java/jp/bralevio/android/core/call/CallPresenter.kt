/*
 * Joins a conference call attached to a post, after the user is logged in, the call feature is not
 * under maintenance, and the user has accepted any confirm dialog and granted the permission.
 * `requestCall` runs these checks in order and hands the final join to `startJoin`. `startJoin`
 * runs the join on the io scheduler and opens the group call screen on the main thread.
 * `pendingJoin` is shared with the call-end subscription in `init`, which starts a queued join
 * once the current call ends.
 */
package jp.bralevio.android.core.call

import app.call.CallController
import app.navigation.dialog.ActionItem
import app.text.stripSuruSuffix
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.base.BaseView
import jp.bralevio.android.core.common.LoginGate
import jp.bralevio.android.core.common.PermissionType
import jp.bralevio.android.core.maintenance.Feature
import jp.bralevio.android.core.maintenance.MaintenanceGate
import jp.bralevio.android.core.model.Post
import jp.bralevio.android.core.model.realm.ConferenceCall

class CallPresenter(
    private val view: BaseView,
    private val call: CallController,
    private val myCall: GroupCallManager,
    private val maintenance: MaintenanceGate,
    private val loginChecker: LoginGate,
) {
    // Join request that is started once the current call has ended.
    private var pendingJoin: GroupCallInfo2? = null

    init {
        // The subscription is registered with the view, so it lives only as long as the view's
        // disposables. The queued join is cleared before it starts, so a later end event cannot
        // start the same join twice.
        view.addDisposable(myCall.callEndEvents.subscribe {
            pendingJoin?.let {
                pendingJoin = null
                startJoin(it)
            }
        })
    }

    /**
     * Returns true when the post's call is the session already running, and reopens its screen so
     * the caller stops instead of joining again.
     */
    private fun matchesActiveCall(cc: ConferenceCall): Boolean {
        val s = call.session
        if (s.isInitialized && s.id == cc.id) {
            view.navigator.openGroupCall(cc.isVideo)
            return true
        }
        return false
    }

    /**
     * A failed join goes to `view.showError`, and the group call screen opens only after the join
     * completes.
     */
    private fun startJoin(joinCallForm: GroupCallInfo2) {
        view.addDisposable(
            myCall.joinConferenceCall(
                ownerId = joinCallForm.ownerId,
                callId = joinCallForm.conferenceCall.id,
                opponentUserId = joinCallForm.opponentUserId,
                postId = joinCallForm.conferenceCall.postId,
                chatRoomId = joinCallForm.chatRoomId,
                canInvite = joinCallForm.canInvite,
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    view.navigator.openGroupCall(joinCallForm.conferenceCall.isVideo)
                }, view::showError)
        )
    }

    /**
     * Steps run in a fixed order: login, maintenance, then silent return when the post has no user
     * or call. Next it reopens the call if it is already active, and shows an error if a different
     * call is running. Last come the optional confirm dialog and the permission request.
     */
    fun requestCall(post: Post, showConfirm: Boolean, isGroup: Boolean) {
        loginChecker.runIfLoggedIn {
            if (maintenance.blockIfUnderMaintenance(view, Feature.Call)) return@runIfLoggedIn

            val user = post.user ?: return@runIfLoggedIn
            val cc = post.conferenceCall ?: return@runIfLoggedIn

            if (matchesActiveCall(cc)) return@runIfLoggedIn

            if (call.session.isInitialized) {
                view.dialogs.showErrorMessage(StringRes.alreadyInCall)
                return@runIfLoggedIn
            }

            val isVideo = cc.isVideo
            val joinCallForm = GroupCallInfo2(cc, user.id, canInvite = true, isGroup = isGroup)

            // Confirming calls `requestCall` again with `showConfirm = false`, so every check runs
            // again before the join. For example, a video post first shows the dialog, and tapping
            // the call button then asks for `CALL_VIDEO`.
            if (showConfirm) {
                val messageId = if (isVideo) StringRes.confirmVideoCall else StringRes.confirmVoiceCall

                view.dialogs.showListDialog(
                    false,
                    message = view.getString(messageId, user.nickname),
                    positiveButtonAction = ActionItem(text = view.getString(StringRes.call).stripSuruSuffix(), onClick = {
                        requestCall(post, false, isGroup)
                    }),
                    negativeButtonAction = ActionItem(resourceId = StringRes.cancel),
                )
                return@runIfLoggedIn
            }

            val permission = if (isVideo) PermissionType.CALL_VIDEO else PermissionType.CALL_VOICE
            // The join starts only when the callback reports the permission as granted, and a
            // refusal does nothing.
            view.requestPermissions(permission) {
                if (it) {
                    startJoin(joinCallForm)
                }
            }
        }
    }
}
