/*
 * Runs a one-to-one match call over a RoomScreen engine and exposes its progress as Rx streams.
 * startMatchCall claims the shared ValueSlot, asks the API to start a conference call, then joins
 * the engine channel and moves to CONNECTING. The engine then drives the rest through
 * CallListener: onInitialized moves to CONNECTED, shows the call screen and listens for logout;
 * onAudioStarted moves to CALLING and starts the timer; onClose saves preferences, ends the call
 * on the server and returns to IDLE. callInfo, state and startDisposable are shared between these
 * steps and cleared on close.
 */
package jp.bralevio.android.core.matchcall

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

import app.call.RoomScreen
import app.date.Clock
import app.navigation.AppLog
import app.navigation.setCompletionReason

import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.call.ValueSlot
import jp.bralevio.android.core.call.floatingbutton.FloatCallViewService
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.fcm.FcmNotifier
import jp.bralevio.android.core.model.realm.ConferenceCall
import jp.bralevio.android.core.model.realm.User

class MatchCallManager(
    val engine: RoomScreen,
    private val context: Context,
    private val api: AppApi,
    private val notificationCreator: FcmNotifier,
    private val callSession: ValueSlot,
    private val analytics: AnalyticsTracker,
    private val userInteractor: UserInteractor,
    private val corePreferences: CorePreferences
) {

    /**
     * The normal order is IDLE, then CONNECTING, then CONNECTED, then CALLING. onClose returns to
     * IDLE from any of these states.
     */
    enum class State {
        IDLE, CONNECTING, CONNECTED, CALLING
    }

    var active: Boolean = true

    private var callStartTime: Long = 0L
    /**
     * For example, a call started at 1000 ms and read at 4000 ms gives 3000. A clock that moves
     * backwards gives 0 instead of a negative value.
     */
    val callDuration: Long get() = (Clock.currentMillis() - callStartTime).coerceAtLeast(0L)

    /**
     * Reads back the two values that savePrefs stored. An empty seat-role set is stored as true,
     * and setAudioRole(true) restores that empty set.
     */
    private fun restorePrefs() {
        setAudioRole(corePreferences.isPrivateCallMicrophoneOn)
        setSpeakerphoneEnabled(corePreferences.isPrivateCallSpeakerOn)
    }

    private fun savePrefs() {
        corePreferences.isPrivateCallMicrophoneOn = isChannelEmpty()
        corePreferences.isPrivateCallSpeakerOn = isConnected()
    }

    private fun reportCallEnd() {
        // The duration is sent only for a call that reached CALLING. onClose calls this before it
        // resets state to IDLE, so the check still sees the old state.
        analytics.logEvent(AnalyticsEvent.callVideoEnd(if (state == State.CALLING) callDuration else null, false))
        analytics.logEventName("randomcall_end")
    }

    /**
     * Returns without a server request when no call is joined. Otherwise the request runs on the
     * io scheduler and its result is not awaited.
     */
    private fun finishCall() {
        val callInfo = callInfo ?: return
        api.finishConferenceCall(callInfo.roomId)
                .subscribeOn(Schedulers.io())
                .subscribe()
                .setCompletionReason()
    }

    /**
     * Set by onClose to the call that just ended, whenever that call had left IDLE.
     */
    var pendingSession: MatchCallInfo? = null

    var state = State.IDLE
        /**
         * Emits only on a real change, so setting the same state twice publishes once.
         */
        private set(newState) {
            if (field != newState) {
                field = newState
                stateSubject.onNext(newState)
            }
        }
    /**
     * Created without a seed value. The IDLE initializer does not go through the setter, so new
     * subscribers receive nothing until the first transition.
     */
    val stateSubject = BehaviorSubject.create<State>()

    val eventSubject = PublishSubject.create<MatchCallEndedEvent>()

    private val mutedSpeakingSubject = PublishSubject.create<Unit>()
    private val badSignalSubject = PublishSubject.create<Boolean>()
    private val opponentMutedSubject = PublishSubject.create<Boolean>()

    val badSignalEvents: Observable<Boolean> = badSignalSubject.hide()

    val mutedSpeakingEvents: Observable<Unit> = mutedSpeakingSubject.hide()

    val opponentMutedEvents: Observable<Boolean> = opponentMutedSubject.hide()

    private val volumeSubject = PublishSubject.create<Pair<String, Float>>()
    val userAudioVolumeChanges: Observable<Pair<String, Float>> = volumeSubject.hide()

    /**
     * Holds the engine callbacks that advance state and feed the Rx subjects. Callbacks with empty
     * bodies are ignored.
     */
    private inner class CallListener : RoomScreen.RoomListener {
        override fun onReady() {
        }

        override fun onPlayPaused() {
        }

        override fun onNetworkQualityChanged(locked: Boolean) {
            badSignalSubject.onNext(locked)
        }

        override fun onMuteChanged(userId: String, muted: Boolean) {
        }

        override fun onRetry() {
        }

        override fun onPeerMessage(userId: String, text: String) {
        }

        override fun onVolumeChanged(userId: String, level: Float) {
            volumeSubject.onNext(userId to level)
        }

        override fun onAudioStarted() {
            // Only a CONNECTED call starts counting. A repeated audio start does not reset
            // callStartTime.
            if (state == State.CONNECTED) {
                state = State.CALLING
                active = true

                callStartTime = Clock.currentMillis()
            }
        }

        override fun onInitialized() {
            restorePrefs()

            // Only the first callback after joining shows the call screen and subscribes to leave
            // requests. onClose disposes that subscription.
            if (state == State.CONNECTING) {
                state = State.CONNECTED

                notificationCreator.startCallActivity(context, StringRes.matchCallNotification, FloatCallViewService.CallType.Match)

                startDisposable = userInteractor.logoutEvents
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe {
                            leaveChannel()
                        }
            }
        }

        override fun onError(message: String) {
            if (AppLog.logLevel >= 1) {
                Log.e(AppLog.getTag(this), AppLog.withThreadName("onError $message"))
            }
            analytics.reportError(IllegalStateException(message))
        }

        override fun onKicked() {
        }

        override fun onClose() {
            // The logout subscription from onInitialized is dropped first, so a logout during
            // teardown cannot call leaveChannel again.
            startDisposable?.dispose()
            startDisposable = null

            notificationCreator.cancelAll()
            savePrefs()

            finishCall()

            // Captured before state is reset to IDLE, because the posted block runs later.
            val wasCalling = state == State.CALLING
            if (state != State.IDLE) {
                pendingSession = callInfo
                reportCallEnd()
            }

            state = State.IDLE

            // The ended event and the clearing of callInfo run on the next main-loop pass. The
            // event reads callInfo before this same block sets it to null.
            Handler(Looper.getMainLooper()).post {
                if (wasCalling) {
                    eventSubject.onNext(MatchCallEndedEvent(callInfo!!.opponentUser))
                }

                callInfo = null
                resetActiveSession()
            }
        }

        override fun onBgmChanged(topic: String, topicChangerId: String, bgmId: Long?, bgmChangerId: String) {
            // Only the side whose user id is not smaller acts on a BGM change, so the two peers do
            // not both start or stop the music.
            if (isLocalIdSmaller()) {
                return
            }
            val state = engine.playerState
            // If music is already playing or no bgmId is given, a remote player is released and a
            // local one is kept. Otherwise mixing starts with the new bgmId.
            if (state.isPlaying || bgmId == null) {
                if (state.isPlaying && !state.isLocal) {
                    engine.release()
                }
            } else {
                engine.startMixing(bgmId, "", false, false)
            }
        }

        override fun onVideoUnmuteRequested(userId: String) {
        }

        override fun onAudioUnmuteRequested(userId: String) {
        }

        override fun onEnd() {
        }

        override fun onMicChanged(userId: String, enabled: Boolean) {
            val opponent = callInfo?.opponentUser ?: return
            // The engine reports ids as strings, so the opponent's numeric id is converted before
            // the comparison. The emitted value is true when the opponent's mic is off.
            if (userId == opponent.id.toString()) {
                opponentMutedSubject.onNext(!enabled)
            }
        }

        override fun onUserJoined(userId: String) {
            engine.pause()
        }

        override fun onUserLeft(userId: String) {
        }

        override fun onSpeaking() {
            mutedSpeakingSubject.onNext(Unit)
        }
    }

    /**
     * Set in joinChannel and cleared by onClose's posted block. Mic, BGM and finish handling read
     * it and skip their work when it is null.
     */
    var callInfo: MatchCallInfo? = null
    private var startDisposable: Disposable? = null

    private fun resetActiveSession() {
        callSession.release(this)
    }

    fun startMatchCall(roomId: Long, opponentUser: User): Completable {
        // acquire is skipped when state is not IDLE, and callSession is released only on a refusal
        // while IDLE.
        if (state != State.IDLE || !callSession.acquire(this)) {
            if (state == State.IDLE) resetActiveSession()
            return Completable.error(IllegalStateException("device is busy"))
        }
        return api.startConferenceCall(roomId)
                .subscribeOn(Schedulers.io())
                .map { it.conferenceCall!! }
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { conferenceCall: ConferenceCall ->
                    joinChannel(conferenceCall, opponentUser)
                    // Set only after joinChannel, so onInitialized finds CONNECTING when the
                    // engine later reports it.
                    state = State.CONNECTING
                }
                .doOnError { resetActiveSession() }
                .ignoreElement()
    }

    private fun joinChannel(call: ConferenceCall, user: User) {
        analytics.logEvent(AnalyticsEvent.callVideoStart(false))

        val channelId = call.id
        // A missing server, channel or token is passed on as an empty string rather than failing.
        val server = call.server ?: ""
        val agoraChannel = call.agoraChannel ?: ""
        val agoraToken = call.agoraToken ?: ""

        val currentUserId: String = userInteractor.requireCurrentUser.id.toString()

        // A fresh listener is attached before the stream info is updated, so callbacks caused by
        // joining reach this call.
        engine.setListener(CallListener())

        // Set before the engine joins, so listener callbacks can already read the opponent.
        callInfo = MatchCallInfo(channelId, currentUserId, user, server)
        engine.updateStreamInfo(
            false,
            false,
            false,
            currentUserId,
            currentUserId,
            agoraChannel,
            agoraToken
        )
    }

    fun setAudioRole(isAudience: Boolean) {
        // An audience gets an empty role set, and a speaker gets only the Me role.
        engine.updateRoles(if (isAudience) setOf() else setOf(RoomScreen.Role.Me))
    }

    fun setSpeakerphoneEnabled(enabled: Boolean) {
        engine.setSpeakerEnabled(enabled)
    }

    fun leaveChannel() {
        engine.reset()
    }

    fun isAudioReady(): Boolean {
        val state = engine.playerState
        // True only when remote music with a known bgmId is playing.
        return state.bgmId != null && state.isPlaying && !state.isLocal
    }

    fun isChannelEmpty() = engine.getSeatRoles().isEmpty()

    fun isLocalIdSmaller(): Boolean {
        // With no call joined the opponent id falls back to 0. For example, a current id of 5
        // against an opponent id of 9 gives true.
        val opponent = callInfo?.opponentUser?.id ?: 0L
        return userInteractor.requireCurrentUser.id < opponent
    }

    fun isConnected() = engine.isSpeakerOn()
}
