/*
 * Drives a call screen: it subscribes to call events, session updates, conference updates and a
 * one-second ticker, and turns them into view refreshes, warning banners and dialogs. Every
 * subscription drops events while isActive is false; onStart sets it and onStop clears it, and
 * each disposable is handed to the view. Warnings live in a top list and a bottom list, and the
 * first entry of each sets the view's button state through observable delegates. User actions such
 * as the user menu, role toggles, the speaker toggle, media-mute requests and report results go to
 * the call controller, the room screen or the group call manager's engine, and then refresh the
 * view. Nothing stream-driven happens until startObserving is called.
 */
package jp.bralevio.android.core.call

import android.content.Context
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import app.call.CallController
import app.call.CallSession
import app.call.EndReason
import app.call.RoomScreen
import app.navigation.dialog.ActionItem
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.ActivityRequest
import jp.bralevio.android.core.common.UserBlockPresenter
import jp.bralevio.android.core.model.realm.User
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

class CallPresenter2(
        private val view: CallView,
        private val myCall: GroupCallManager,
        private val call: CallController,
        private val callInteractor: CallRepository,
        private val engine: RoomScreen,
        private val userInteractor: UserInteractor,
        private val blockUserPresenter: UserBlockPresenter
) {
    /**
     * Starts false, so no stream event is handled until onStart runs.
     */
    private var isActive = false;
    /**
     * Set when a media-request dialog opens and reset by either of its buttons, so only one such
     * dialog is shown at a time.
     */
    private var isWarningShown = false
    /**
     * Kept from showReport until onReportResult gets a result with the report request code.
     */
    private var reportedUser: User? = null

    /**
     * A larger priority sorts earlier in the top list, and messageRes is the text pushed to the
     * view's button state.
     */
    private enum class CallWarning(val messageRes: Int, val priority: Int) {
        OwnerMutedAudio(StringRes.W6, 1),
        OwnerMutedVideo(StringRes.X6, 1),
        MutedSpeaking(StringRes.V1, 2),
        BadSignal(StringRes.U1, 2),
    }

    // Orders warnings with the highest priority first
    private class WarningOrderComparator : Comparator<CallWarning> {
        override fun compare(o: CallWarning, o1: CallWarning): Int {
            // Arguments are compared in reverse, so [OwnerMutedAudio(1), BadSignal(2)] sorts to
            // [BadSignal, OwnerMutedAudio].
            return o1.priority.compareTo(o.priority)
        }
    }

    private fun showReport(user: User) {
        reportedUser = user
        view.navigator.openReportUser(user, ActivityRequest.IN_APP_REPORT)
    }

    /**
     * The callback runs on every assignment, even when the content is unchanged, and an empty list
     * sends 0 as the message resource.
     */
    private var topWarnings: List<CallWarning> by Delegates.observable(emptyList()) { _, _, value  ->
        view.setButtonState(value.firstOrNull()?.messageRes?:0, isTopWarning = true)
    }
    /**
     * This list is not sorted, so the oldest MutedSpeaking entry is the one shown.
     */
    private var bottomWarnings: List<CallWarning> by Delegates.observable(emptyList()) { _, _, value  ->
        view.setButtonState(value.firstOrNull()?.messageRes?:0, isTopWarning = false)
    }


    /**
     * Both end reasons lead to the same single-button dialog, whose button shows the connecting
     * state.
     */
    private fun showSessionErrorDialog(endReason: EndReason) {
        val message = when (endReason) {
            is EndReason.NormalEnd -> view.getString(StringRes.y7)
            is EndReason.ErrorEnd -> view.getString(StringRes.x7, endReason.message)
        }
        view.dialogs.showListDialog(
                message = message,
                fullSize = false,
                positiveButtonAction = ActionItem(StringRes.D) { view.showConnecting() }
        )
    }

    /**
     * Reached only when a session arrives uninitialized; without an unexpected end reason the view
     * goes straight to connecting.
     */
    private fun handleSessionOrLeave() {
        val endReason = myCall.callInfo.unexpectedEndReason
        if (endReason != null) {
            showSessionErrorDialog(endReason)
        } else {view.showConnecting() }
    }

    /**
     * Adding does not check for duplicates: two BadSignal events give [BadSignal, BadSignal], and
     * each event's 4-second timer removes one occurrence, because list minus element drops only
     * the first match.
     */
    private fun showWarning(warning: CallWarning) {
        when (warning) {
            CallWarning.BadSignal, CallWarning.OwnerMutedAudio, CallWarning.OwnerMutedVideo -> {
                topWarnings = (topWarnings + warning).sortedWith(WarningOrderComparator())
            }
            CallWarning.MutedSpeaking -> bottomWarnings = bottomWarnings + warning
        }

        // The timer removes only BadSignal and MutedSpeaking; owner-muted warnings stay until
        // onSessionChanged sees the matching role set empty.
        val remove = Observable.timer(4, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            removeWarning(warning)
        }
        view.addDisposable(remove)
    }


    private fun removeWarning(warning: CallWarning) {
        when (warning) {
            CallWarning.BadSignal -> topWarnings = topWarnings - warning
            CallWarning.MutedSpeaking -> bottomWarnings = bottomWarnings - warning
            else -> { }
        }
    }

    /**
     * The content of a conference update is ignored; any emission re-renders the current session.
     */
    private fun observeCallEnd() {
        val callEnds = myCall.conferenceUpdates
            .observeOn(AndroidSchedulers.mainThread())
            .filter { isActive }
            .subscribe {
                onCallEnd()
            }
        view.addDisposable(callEnds)
    }

    private fun onCallEnd() {
        refreshSession(call.session)
    }

    /**
     * The first tick comes one second after subscribing, then one every second, and each
     * re-renders the failed-call state.
     */
    private fun observeTicks() {
        val ticks = Observable.interval(1, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .filter { isActive }
            .subscribe {
                onTick(it)
            }
        view.addDisposable(ticks)
    }

    private fun onTick(it: Long) {
        view.showCallFailed(call.session)
    }

    private fun observeStatus() {
        val statuses = call.eventStream
            .observeOn(AndroidSchedulers.mainThread())
            .filter { isActive }
            .subscribe {
                    onStatusChanged(it)
            }
        view.addDisposable(statuses)
    }

    private fun onStatusChanged(it: CallController.CallEvent) {
        when (it) {
            // Any connection change counts as bad signal, whatever the new state is.
            CallController.CallEvent.ConnectionChanged -> showWarning(CallWarning.BadSignal)
            CallController.CallEvent.MutedSpeaking -> showWarning(CallWarning.MutedSpeaking)
            is CallController.CallEvent.AudioVolumeChanged -> view.setAudioLevel(it.userId,it.volume)
            is CallController.CallEvent.MediaSignal -> {
                when (it.signal) {
                    CallSession.MediaType.Audio -> showWarning(CallWarning.OwnerMutedAudio)
                    CallSession.MediaType.Video -> showWarning(CallWarning.OwnerMutedVideo)
                }
                refreshSession(call.session)
            }
            else -> { }
        }
    }

    /**
     * Unlike the other streams, the isActive filter runs before observeOn, so it reads the flag on
     * the emitting thread.
     */
    private fun observeSession() {
        val sessionDisposable = call.sessionStream
            .filter { isActive }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                    onSessionChanged(it)
            }

        view.addDisposable(sessionDisposable)
    }

    private fun onSessionChanged(it: CallSession) {
        if (it.isInitialized) {
            // Audio and video owner-muted warnings are cleared by different checks: seat roles for
            // audio and roles for video.
            if (engine.getSeatRoles().isEmpty()) topWarnings = topWarnings - CallWarning.OwnerMutedAudio
            if (engine.getRoles().isEmpty()) topWarnings = topWarnings - CallWarning.OwnerMutedVideo
            refreshSession(it)
        } else {
            handleSessionOrLeave()
        }
    }
    private fun applyMediaChange(userId: String, mediaType: CallSession.MediaType, autoMute: Boolean) {
        // The flag is cleared before showMediaRequestDialog so that a further pending request in
        // signalMap can open its own dialog.
        isWarningShown = false
        call.liftMute(userId,mediaType,autoMute)
        showMediaRequestDialog()
    }

    /**
     * All three view updates receive the same session snapshot.
     */
    private fun refreshSession(session: CallSession) {
        view.showIncoming(session)
        view.showOutgoing(session)
        view.showCallFailed(session)
    }

    private fun showBlockConfirmation(sessionId: Long, user: User) {
        view.dialogs.showListDialogByResource(
            message = StringRes.K6,
            positiveButtonAction = ActionItem(StringRes.h) {
                // Block kicks the user from the room and then bans them for this session id; the
                // unblock dialog below kicks and then calls kickUser instead.
                engine.kick(user.id.toString())
                callInteractor.banUser(sessionId, user.id)

            },
            negativeButtonAction = ActionItem(StringRes.d)
        )
    }

    private fun showUnblockConfirmation(sessionId: Long, user: User) {
        view.dialogs.showListDialogByResource(
            message = StringRes.f7,
            positiveButtonAction = ActionItem(StringRes.h) {
                engine.kick(user.id.toString())
                callInteractor.kickUser(sessionId, user.id)

            },
            negativeButtonAction = ActionItem(StringRes.d)
        )
    }


    /**
     * Does nothing for the current user. Owner options appear only when the opponent is missing
     * and ownerId equals the current id as a string. Null entries are filtered out, so a non-owner
     * sees Profile, Volume (when the opponent is missing) and Report, in that order.
     */
    fun showUserMenu(user: User) {
        val myId = userInteractor.requireCurrentUser.id
        val isMe = user.id == myId
        if (isMe) return

        val session = call.session
        val isOwner = session.ownerId == myId.toString()
        val shouldShowOwnerOptions = session.isOpponentMissing && isOwner
        val userId = user.id.toString()
        // Throws if the user has no nickname.
        val userName = user.nickname!!
        view.dialogs.showListDialog(
            title = userName,
            negativeButtonAction = ActionItem(StringRes.d),
            items = arrayOf(
                if (shouldShowOwnerOptions) ActionItem(StringRes.e7) { showUnblockConfirmation(session.id, user) } else null,
                if (shouldShowOwnerOptions) ActionItem(StringRes.J6) { showBlockConfirmation(session.id, user) } else null,
                if (shouldShowOwnerOptions && isMediaEnabled(userId, CallSession.MediaType.Audio)) ActionItem(StringRes.Q6) {
                    engine.showInvite(userId)
                } else null,
                if (shouldShowOwnerOptions && session.isVideo && isMediaEnabled(userId, CallSession.MediaType.Video)) ActionItem(StringRes.R6) {
                    engine.showError(userId)
                } else null,
                ActionItem(StringRes.X){ view.navigator.openProfile(user.id) },
                if (session.isOpponentMissing && !isMe) ActionItem(StringRes.A7) { view.dialogs.showUserAudioVolumeDialog(call,userId) } else null,
                ActionItem(StringRes.F4) { showReport(user) },
            ).filterNotNull()
        )
    }

    private fun isMediaEnabled(userId: String, mediaType: CallSession.MediaType): Boolean {
        // A media type counts as enabled when it is among the user's active signals in the current
        // session.
        return call.session.getUserInfo(userId).activeSignals.contains(mediaType)
    }

    fun onStop(context: Context) {
        isActive = false
        // The camera is turned off only for video calls, and onStart turns it back on.
        if (call.session.isVideo) engine.setCameraEnabled(false)
        view.refreshCallState()
    }

    fun onHeaderClicked() {
        view.navigator.invite()
    }

    /**
     * Cycles seat roles: empty becomes {Me}, and {Me} becomes empty. {Owner} or {Me, Owner} asks
     * for confirmation before setting {Owner} and requesting audio unmute. Any other set changes
     * nothing, but the outgoing view is still refreshed.
     */
    fun onOwnershipToggle() {
        val callEngine = myCall.engine
        val role = callEngine.getSeatRoles()
        when {
            (role == setOf<RoomScreen.Role>()) -> {
                callEngine.updateRoles(setOf(RoomScreen.Role.Me))
            }
            (role == setOf(RoomScreen.Role.Me)) -> {
                callEngine.updateRoles(setOf())
            }
            (role == setOf(RoomScreen.Role.Owner) || role == setOf(RoomScreen.Role.Me, RoomScreen.Role.Owner)) -> {
                view.dialogs.showListDialogByResource(
                    title = StringRes.U6,
                    message = StringRes.W6,
                    positiveButtonAction = ActionItem(StringRes.S6) {
                        callEngine.updateRoles(setOf(RoomScreen.Role.Owner))
                        callEngine.requestLiftAudioMute()
                    },
                    negativeButtonAction = ActionItem(StringRes.d)
                )
            }
        }
        view.showOutgoing(call.session)
    }

    /**
     * Each call adds a fresh set of subscriptions, so calling it twice handles every event twice.
     */
    fun startObserving() {
        observeTicks()
        observeCallEnd()
        observeStatus()
        observeSession()
    }

    fun onReportResult(requestCode: Int, resultCode: Boolean) {
        if (requestCode == ActivityRequest.IN_APP_REPORT.index) {
            // Only a positive result opens the block dialog. Any result with the report code
            // clears the remembered user, and other codes leave it untouched.
            if (resultCode) reportedUser?.let {
                blockUserPresenter.showBlockDialog(it, true) {}
            }
            reportedUser = null
        }
    }

    fun onStart() {
        // The flag is set before the refresh so that stream events arriving from now on are
        // handled too.
        isActive = true
        if (call.session.isVideo) engine.setCameraEnabled(true)

        view.closeCall()

        refreshSession(call.session)
    }

    fun toggleLocked() {
        // Flips the engine's speaker state, then refreshes the outgoing view.
        if (myCall.engine.isSpeakerOn()) myCall.engine.setSpeakerEnabled(false)
        else myCall.engine.setSpeakerEnabled(true)
        view.showOutgoing(call.session)
    }

    /**
     * Same cycle as onOwnershipToggle but on the room screen's roles, and confirming sets {Owner}
     * and calls finish.
     */
    fun onOwnerRequestClicked() {
        val role = engine.getRoles()
        when {
            (role == setOf<RoomScreen.Role>()) -> {
                engine.setRoles(setOf(RoomScreen.Role.Me))
            }
            (role == setOf(RoomScreen.Role.Me)) -> {
                engine.setRoles(setOf())
            }
            (role == setOf(RoomScreen.Role.Owner) || role == setOf(RoomScreen.Role.Me, RoomScreen.Role.Owner)) -> {
                view.dialogs.showListDialogByResource(
                    title = StringRes.V6,
                    message = StringRes.X6,
                    positiveButtonAction = ActionItem(StringRes.T6) {
                        engine.setRoles(setOf(RoomScreen.Role.Owner))
                        engine.finish()
                    },
                    negativeButtonAction = ActionItem(StringRes.d)
                )
            }
        }
    }

    fun showMediaRequestDialog() {
        // Returns silently when a dialog is already up, when there is no signal map, or when the
        // requesting user has not joined. The flag is set only after these checks pass.
        if (isWarningShown) return
        val (userId, mediaTypes) = call.session.signalMap?:return

        // Only the first requested media type is asked about, even if the set holds more.
        val mediaType = mediaTypes.first()
        val user = myCall.findJoinedUser(userId) ?: return

        val (messageRes, positiveRes) = when (mediaType) {
            CallSession.MediaType.Audio -> StringRes.a7 to StringRes.Y6
            CallSession.MediaType.Video -> StringRes.b7 to StringRes.Z6
        }
        isWarningShown = true
        view.dialogs.showListDialog(
            message = view.getString(messageRes, user.nickname),
            fullSize = false,
            positiveButtonAction = ActionItem(positiveRes) {
                applyMediaChange(userId, mediaType, true)
            },
            negativeButtonAction = ActionItem(StringRes.J) {
                applyMediaChange(userId, mediaType, false)
            }
        )
    }

    /**
     * Emits the opponent id, when it is non-empty, together with the joined ids, with duplicates
     * removed by the set. Each id is emitted whether the user lookup succeeds or fails, because
     * the result is dropped and errors complete. Since flatMapSingle merges, emission order can
     * differ from set order.
     */
    fun getCallUsersList(): Observable<String> {
        val session = call.session
        val ownerId = session.opponentUserId.takeIf { it.isNotEmpty() }
        val userIds = setOfNotNull(ownerId) + session.joinedUserIds
        return Observable.fromIterable(userIds)
            .flatMapSingle { userId ->
                myCall.getJoinedUser(userId)
                    .ignoreElement()
                    .onErrorComplete()
                    .toSingleDefault(userId)
            }
    }
}
