/*
 * Declares what a match-call screen offers on top of BaseView: status and error states, progress
 * and busy flags, call controls such as mute, video and speaker, display of the user, and an
 * accept-or-cancel prompt with a timeout and two callbacks.
 */
package jp.bralevio.android.core.matchcall

import jp.bralevio.android.core.base.BaseView
import jp.bralevio.android.core.model.Gender
import jp.bralevio.android.core.model.realm.User

interface MatchCallScreen : BaseView {
    fun showRetry()

    fun showEmptyState()

    fun showPermissionDenied()

    fun showTimeoutMessage()

    fun showSnackbar(kategory: String, message: Float)

    fun showMatchStatus(gender: Gender)

    fun setProgressVisible(isVisible: Boolean)

    fun showCallEnded()

    fun closeScreen()

    fun showUser(user:User)

    fun setFavorite(isFavorite: Boolean)
    fun showProfile()

    fun setMuted(isMuted: Boolean)

    fun setVideoEnabled(isOnVideo: Boolean)

    fun setSpeakerEnabled(isSpeakerOn: Boolean)

    fun showLikeAnimation()

    fun showAcceptOrCancelDialog(user: User, timeout: Long, onAccept: () -> Unit, onCancel: () -> Unit)

    fun setBusy(isBusy:Boolean)
}
