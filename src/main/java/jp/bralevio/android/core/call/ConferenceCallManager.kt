/*
 * Runs a single audio or video call on top of the RoomScreen engine. It claims the shared
 * ValueSlot, asks the API to start a conference call, builds the active CallAccessItem and
 * configures the engine. It then reacts to engine callbacks to ring, play a ringback tone, post
 * notifications, time out and tear down. State moves from IDLE to INCOMING or OUTGOING, then to
 * CONNECTED or ACCEPTED, and back to IDLE in onClose, with each change published on stateSubject.
 * Media preferences are restored when the engine initializes and saved on close, and the slot is
 * released on API error or by the cleanup that onClose posts.
 */
package jp.bralevio.android.core.call

import android.content.Context
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.util.Log
import android.view.SurfaceView
import app.call.RoomScreen
import app.date.Clock
import app.navigation.AppLog
import app.navigation.setCompletionReason
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers.io
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.realm.RealmObject
import java.io.IOException
import java.util.concurrent.TimeUnit
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.R
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.call.floatingbutton.FloatCallViewService
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.fcm.FcmNotifier
import jp.bralevio.android.core.model.realm.ConferenceCall
import jp.bralevio.android.core.store.LocalDataSource

/**
 * API results and push-driven calls are moved onto the main thread with observeOn(mainThread()),
 * so state, activeSession and ringtonePlayer are touched from that thread on those paths.
 */
class ConferenceCallManager(
    val engine: RoomScreen,
    private val context: Context,
    private val api: AppApi,
    private val dataStore: LocalDataSource<RealmObject>,
    private val callSession: ValueSlot,
    private val analytics: AnalyticsTracker,
    private val notificationCreator: FcmNotifier,
    private val userInteractor: UserInteractor,
    private val corePreferences: CorePreferences,
    private val featureConfig: FeatureConfig
) {
    private val resources by lazy { context.resources }

    /**
     * Created without a default, so a subscriber gets nothing until the first updateState, even
     * though state starts as IDLE; after that it receives the latest state at once.
     */
    val stateSubject: BehaviorSubject<CallState> = BehaviorSubject.create()
    /**
     * Each of these subjects is written only by CallEventListener and exposed read-only through
     * the hide() observables below; the Pairs carry the engine's user id string first.
     */
    private val mutedSpeakingEventsSubject: PublishSubject<Unit> = PublishSubject.create()
    private val badSignalEventsSubject: PublishSubject<Boolean> = PublishSubject.create()
    private val audioStateChangesSubject: PublishSubject<Pair<String, Boolean>> = PublishSubject.create()
    private val videoStateChangesSubject: PublishSubject<Pair<String, Boolean>> = PublishSubject.create()
    private val audioVolumeChangesSubject: PublishSubject<Pair<String, Float>> = PublishSubject.create()

    /**
     * Set when an outgoing call's engine initializes, or when audio starts on an incoming call;
     * callDuration depends on it.
     */
    private var callStartTime: Long = 0
    /**
     * Reset to false before each new call and set true by onAudioStarted; the outgoing timeout
     * hangs up only while it is still false.
     */
    private var isCallStart: Boolean = false
    private var timeoutDisposable: Disposable? = null
    /**
     * Holds at most one player at a time; stopAllSound stops, releases and nulls it before any new
     * player is created.
     */
    var ringtonePlayer: MediaPlayer? = null

    var state: CallState = CallState.IDLE
        private set
    /**
     * Set by startCall and cleared only in the runnable that onClose posts, so it outlives the
     * switch to IDLE by one main-looper turn.
     */
    var activeSession: CallAccessItem? = null

    /**
     * Only meaningful once callStartTime is set. For example, started at 1_000_000 and read at
     * 1_090_000 gives 90_000 ms. reportCallStatus reads it only in CONNECTED or ACCEPTED.
     */
    val callDuration get() = Clock.currentMillis() - callStartTime
    /**
     * True only when a bgm id is set, it is playing, and the track is not local.
     */
    val isBgmPlaying get() = with(engine.playerState) { bgmId != null && isPlaying && !isLocal }
    /**
     * INCOMING_CALL_STATES holds CONNECTED, ACCEPTED, OUTGOING and JOINING, so IDLE and a ringing
     * INCOMING call both give false.
     */
    val isInCall: Boolean get() = state in INCOMING_CALL_STATES
    /**
     * An empty engine role set counts as camera on, which mirrors setCameraEnabled(true) writing
     * emptySet().
     */
    val isCameraOn get() = engine.getRoles().isEmpty()
    /**
     * Reads getSeatRoles, with an empty set meaning the microphone is on.
     */
    val isMicrophoneOn get() = engine.getSeatRoles().isEmpty()
    val isSpeakerOn get() = engine.isSpeakerOn()
    val badSignalEvents: Observable<Boolean> = badSignalEventsSubject.hide()
    val mutedSpeakingEvents: Observable<Unit> = mutedSpeakingEventsSubject.hide()
    val audioStateChanges: Observable<Pair<String, Boolean>> = audioStateChangesSubject.hide()
    val videoStateChanges: Observable<Pair<String, Boolean>> = videoStateChangesSubject.hide()
    val audioVolumeChanges: Observable<Pair<String, Float>> = audioVolumeChangesSubject.hide()

    /**
     * Each pushed pair is handed to incoming as (roomId, fromUserId); the resulting Completable is
     * subscribed immediately, so the API call runs without a caller waiting on it.
     */
    init {
        notificationCreator.callEvents.observeOn(mainThread()).subscribe {
            incoming(roomId = it.first, fromUserId = it.second)
                .observeOn(mainThread()).subscribeOn(io()).subscribe().setCompletionReason()
        }.setCompletionReason()
    }

    /**
     * Both checks are needed: right after onClose the state is already IDLE, but the slot stays
     * held until the posted cleanup releases it.
     */
    fun canStartCall(): Boolean = callSession.value == null && state == CallState.IDLE

    /**
     * The slot is acquired when incoming is called, not when the Completable is subscribed, so a
     * busy or IDLE check failure returns an error without touching the slot.
     */
    fun incoming(roomId: Long, fromUserId: Long): Completable {
        return if (state == CallState.IDLE && callSession.acquire(this)) {
            isCallStart = false
            // If the response has no conferenceCall, the !! throws inside map and takes the same
            // doOnError path, which releases the slot.
            api.startConferenceCall(roomId)
                .subscribeOn(io())
                .map { it.conferenceCall!! }
                .observeOn(mainThread())
                .doOnSuccess {
                    // startCall runs before updateState so that activeSession already exists when
                    // state observers see INCOMING.
                    startCall(it, fromUserId.toString(), fromUserId)
                    updateState(CallState.INCOMING)
                }
                .doOnError { tryResetActiveSession() }
                .ignoreElement()
        } else {
            Completable.error(IllegalStateException("device is busy"))
        }
    }

    /**
     * Same flow as incoming, but the current user is the owner and toUserId becomes the session's
     * duration, which onInitialized later invites.
     */
    fun startOutgoingCall(roomId: Long, toUserId: Long): Completable {
        return if (state == CallState.IDLE && callSession.acquire(this)) {
            isCallStart = false
            api.startConferenceCall(roomId)
                .subscribeOn(io())
                .map { it.conferenceCall!! }
                .observeOn(mainThread())
                .doOnSuccess {
                    startCall(it, userInteractor.requireCurrentUser.id.toString(), toUserId)
                    updateState(CallState.OUTGOING)
                }
                .doOnError { tryResetActiveSession() }
                .ignoreElement()
        } else {
            Completable.error(IllegalStateException())
        }
    }

    /**
     * Silences ringing and pauses the engine without changing state or releasing the slot.
     */
    fun stop() {
        stopAllSound()
        engine.pause()
    }

    /**
     * Also called by the outgoing timeout; it only resets the engine and leaves state changes to
     * the listener.
     */
    fun hang() {
        engine.reset()
    }

    fun disposeEngine() {
        engine.reset()
    }

    /**
     * The Me role marks the camera as off; an empty set turns it back on, matching isCameraOn.
     */
    fun setCameraEnabled(isEnabled: Boolean) {
        engine.setRoles(if (isEnabled) emptySet() else setOf(RoomScreen.Role.Me))
    }

    fun setMicrophoneOn(isOn: Boolean) {
        engine.updateRoles(if (isOn) emptySet() else setOf(RoomScreen.Role.Me))
    }

    fun setSpeakerEnabled(isEnabled: Boolean) {
        engine.setSpeakerEnabled(isEnabled)
    }

    /**
     * Attaches the new surface as the local preview and turns the camera on before returning it.
     */
    fun createLocalView(context: Context): SurfaceView {
        val surface = engine.createVideoView(context)
        engine.attachVideo(surface)
        engine.setCameraEnabled(true)
        return surface
    }

    fun createRemoteView(context: Context): SurfaceView {
        val surface = engine.createVideoView(context)
        // Requires an active session, so this is only valid between startCall and the reset posted
        // by onClose.
        engine.bindVideo(surface, activeSession!!.duration.toString())
        return surface
    }

    /**
     * Fire-and-forget on the io scheduler; the result is not observed here.
     */
    private fun inviteUsers(userIds: List<Long>, roomId: Long) {
        api.inviteUsersToCall(userIds, roomId)
            .subscribeOn(io())
            .subscribe()
            .setCompletionReason()
    }

    /**
     * The ringer mode decides the alert: vibrate gives vibration only, normal gives a looping
     * ring-stream tone plus vibration, and any other mode, or a missing AudioManager, does
     * nothing.
     */
    @Suppress("DEPRECATION")
    private fun startRinging() {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // Releases any earlier player first, so assigning a new ringtonePlayer never leaks the old
        // one.
        stopAllSound()
        audioManager?.let {
            when (it.ringerMode) {
                AudioManager.RINGER_MODE_VIBRATE ->
                    vibrator.vibrate(VIBRATION_START_PATTERN, VIBRATION_REPEAT)
                AudioManager.RINGER_MODE_NORMAL -> {
                    try {
                        val asset = resources.openRawResourceFd(R.raw.slowly_ringing_short)
                        ringtonePlayer = MediaPlayer()
                        ringtonePlayer?.run {
                            isLooping = true
                            setAudioStreamType(AudioManager.STREAM_RING)
                            setDataSource(asset.fileDescriptor, asset.startOffset, asset.length)
                            prepare()
                            start()
                        }
                    } catch (e: IOException) {
                        // Vibration below still runs when the tone fails to load, because vibrate
                        // sits outside the try.
                        e.printStackTrace()
                    }
                    vibrator.vibrate(VIBRATION_START_PATTERN, VIBRATION_REPEAT)
                }

                else -> Unit
            }
        }
    }

    /**
     * Plays a looping ringback tone on the voice-call stream for the caller while the other side
     * has not picked up.
     */
    private fun playWaitingSound() {
        stopAllSound()
        try {
            val assetRingtone: AssetFileDescriptor? = resources.openRawResourceFd(
                R.raw.slowly_ringing_short
            )
            // A preference of 40 gives 0.4f, applied to both left and right channels.
            val waitingVolume = corePreferences.callRingbackToneVolumePercentage.toFloat() / 100f
            assetRingtone?.let {
                ringtonePlayer = MediaPlayer()
                ringtonePlayer?.run {
                    isLooping = true
                    setVolume(waitingVolume, waitingVolume)
                    setAudioStreamType(AudioManager.STREAM_VOICE_CALL)
                    setDataSource(it.fileDescriptor, it.startOffset, it.length)
                    prepare()
                    start()
                }
            }
        } catch (e: IOException) {
            if (AppLog.logLevel >= 1) {
                Log.e(AppLog.getTag(this), AppLog.withThreadName("playWaitingSound error $e"))
            }
        }
    }

    /**
     * Nulling the player after release makes the next ringing or ringback start with a fresh
     * MediaPlayer; the vibrator is cancelled in every case.
     */
    private fun stopAllSound() {
        try {
            ringtonePlayer?.run {
                if (isPlaying) stop()
                release()
                ringtonePlayer = null
            }
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
            vibrator?.cancel()
        } catch (e: IOException) {
            if (AppLog.logLevel >= 1) {
                Log.e(AppLog.getTag(this), AppLog.withThreadName("stopAllSound error $e"))
            }
        }
    }

    /**
     * isMuted is true for video calls. For video, the speaker is always on and the camera follows
     * its saved preference; for voice, the speaker follows its preference and the camera is off.
     * The microphone follows its preference in both cases.
     */
    private fun restoreMediaState() {
        setMicrophoneOn(corePreferences.isPrivateCallMicrophoneOn)

        val isVideoCall = activeSession?.isMuted ?: false
        this.setSpeakerEnabled( if(isVideoCall) true else corePreferences.isPrivateCallSpeakerOn)
        this.setCameraEnabled( if(isVideoCall) corePreferences.isCallCameraOn else false)
    }

    /**
     * Mirrors restoreMediaState: the speaker is saved only when the session is not a video call
     * (including no session), and the camera is saved only for video calls.
     */
    private fun saveMediaState() {
        corePreferences.isPrivateCallMicrophoneOn = isMicrophoneOn
        activeSession?.isMuted.run {
            if (this != true) corePreferences.isPrivateCallSpeakerOn = isSpeakerOn
        }
        activeSession?.isMuted.run {
            if (this == true) corePreferences.isCallCameraOn = isCameraOn
        }
    }

    /**
     * Example: current user 7 answering a call from 42 gives label "7", ownerId "42" and isEnabled
     * false; as a caller, ownerId is "7", so isEnabled is true.
     */
    private fun startCall(conferenceCall: ConferenceCall, ownerId: String, opponentId: Long) {
        val id = conferenceCall.id
        val token = conferenceCall.agoraToken.orEmpty()
        val channel = conferenceCall.agoraChannel.orEmpty()
        // A callType of "vdo" marks a video call; the flag feeds analytics, the session and the
        // engine.
        val isMuted = conferenceCall.callType == "vdo"

        analytics.logEvent(AnalyticsEvent.callVideoStart(isMuted))

        // A new listener is attached for each call, so callbacks always act on this manager's
        // current state.
        engine.setListener(CallEventListener())
        CallAccessItem().apply {
            position = id
            label = userInteractor.requireCurrentUser.id.toString()
            duration = opponentId
            isEnabled = label == ownerId
            this.isMuted = isMuted
        }.also {
            activeSession = it
        }
        engine.updateStreamInfo(
            false, isMuted, false, userInteractor.requireCurrentUser.id.toString(), ownerId, channel, token
        )
    }

    /**
     * Repeating the same state is ignored, so subscribers never see duplicate emissions.
     */
    private fun updateState(newState: CallState) {
        if (state != newState) {
            state = newState
            stateSubject.onNext(newState)
        }
    }

    /**
     * The duration is null for calls that never reached CONNECTED or ACCEPTED, for example an
     * incoming call that was never answered.
     */
    private fun reportCallStatus() {
        val duration = if (state == CallState.CONNECTED || state == CallState.ACCEPTED) callDuration else null
        analytics.logEvent(AnalyticsEvent.callVideoEnd(duration, activeSession?.isMuted ?: false))
    }

    /**
     * Both the server-side finish and the local chat-room deletion use the session's position,
     * which is the conference call id.
     */
    private fun notifyEndCall() {
        activeSession?.let {
            api.finishConferenceCall(it.position)
                .subscribeOn(io())
                .subscribe()
            dataStore.deleteChatRoom(it.position)
        }
    }

    /**
     * The slot is released with this manager as the owner it was acquired with.
     */
    private fun tryResetActiveSession() {
        callSession.release(this)
    }

    private inner class CallEventListener : RoomScreen.RoomListener {


        /**
         * The order matters: media state is saved and the end is reported while activeSession
         * still exists, and reportCallStatus runs before updateState because its duration depends
         * on the pre-close state.
         */
        override fun onClose() {
            FcmNotifier.cancelCallNotification(context)
            timeoutDisposable?.dispose()
            saveMediaState()
            notifyEndCall()
            // A repeated onClose finds state IDLE, so the end event is logged only once.
            if (state != CallState.IDLE) {
                reportCallStatus()
            }
            updateState(CallState.IDLE)
            // Clearing activeSession and releasing the slot is posted to the main looper. CallState is
            // already IDLE, but canStartCall stays false until this runs because the slot is still
            // held.
            Handler(Looper.getMainLooper()).post {
                stopAllSound()
                activeSession = null
                tryResetActiveSession()
            }
        }

        /**
         * Preferences are restored before branching, so ringing and calling start with the saved
         * microphone, speaker and camera settings.
         */
        override fun onInitialized() {
            restoreMediaState()
            val isMuted = activeSession?.isMuted ?: false
            when (state) {
                CallState.INCOMING -> {
                    startRinging()
                    // Video calls open VideoActivity; voice calls pick VoiceActivity or
                    // OldVoiceActivity depending on the feature flag.
                    val (notifyActivityClass, type) = if (isMuted) {
                        VideoActivity::class.java to FloatCallViewService.CallType.Video
                    } else {
                        if (featureConfig.isVoiceActivityEnabled) {
                            VoiceActivity::class.java to FloatCallViewService.CallType.Voice
                        } else {
                            OldVoiceActivity::class.java to FloatCallViewService.CallType.Voice
                        }
                    }
                    val intent = Intent(context, notifyActivityClass)
                        .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }

                    context.startActivity(intent)
                    val text = if (isMuted) StringRes.videoCallIncoming else StringRes.voiceCallIncoming
                    notificationCreator.startCallActivity(context, text, type)
                }

                CallState.OUTGOING -> {
                    // An outgoing call becomes CONNECTED and starts its clock here, so its
                    // duration includes the time spent waiting for an answer.
                    updateState(CallState.CONNECTED)
                    callStartTime = Clock.currentMillis()

                    activeSession?.apply {
                        // A position of 0 skips the invite; otherwise the opponent stored in
                        // duration is invited to that call id.
                        if (position != 0L) inviteUsers(listOf(duration), position)
                    }
                    playWaitingSound()
                    val callType = if (isMuted) {
                        FloatCallViewService.CallType.Video
                    } else {
                        FloatCallViewService.CallType.Voice
                    }
                    notificationCreator.startCallActivity(context, StringRes.callInProgress, callType)
                    // Hang up if the call has not been picked up within the timeout
                    timeoutDisposable?.dispose()
                    // After TIMEOUT_DELAY_MIN (one minute) without onAudioStarted, the call is
                    // hung up; the previous timer is disposed first so only one is pending.
                    Observable.timer(TIMEOUT_DELAY_MIN, TimeUnit.MINUTES)
                        .observeOn(mainThread())
                        .subscribe { if (!isCallStart) hang() }
                        .also { timeoutDisposable = it }
                        .setCompletionReason()
                }
                else -> Unit
            }
        }

        /**
         * For incoming calls the clock starts here, when audio begins; outgoing calls already set
         * it in onInitialized. Any state then moves to ACCEPTED and all ringing stops.
         */
        override fun onAudioStarted() {
            isCallStart = true
            if (state == CallState.INCOMING) {
                callStartTime = Clock.currentMillis()
                val callType = if (activeSession?.isMuted == true) {
                    FloatCallViewService.CallType.Video
                } else {
                    FloatCallViewService.CallType.Voice
                }
                notificationCreator.startCallActivity(context, StringRes.callInProgress, callType)
            }
            updateState(CallState.ACCEPTED)
            stopAllSound()
        }

        /**
         * Errors are logged and reported only; state and the session are left unchanged.
         */
        override fun onError(message: String) {
            if (AppLog.logLevel >= 1) {
                Log.e(AppLog.getTag(this), AppLog.withThreadName("onError $message"))
            }
            analytics.reportError(IllegalStateException(message))
        }

        /**
         * The user id and the engine's flag are forwarded as-is to subscribers of the matching
         * observable.
         */
        override fun onMicChanged(userId: String, enabled: Boolean) {
            audioStateChangesSubject.onNext(userId to enabled)
        }

        override fun onMuteChanged(userId: String, muted: Boolean) {
            videoStateChangesSubject.onNext(userId to muted)
        }

        override fun onVolumeChanged(userId: String, volume: Float) {
            audioVolumeChangesSubject.onNext(userId to volume)
        }

        override fun onReady() {

        }

        override fun onPlayPaused() {
        }

        /**
         * Forwarded to mutedSpeakingEvents.
         */
        override fun onSpeaking() {
            mutedSpeakingEventsSubject.onNext(Unit)
        }

        /**
         * The engine's flag is forwarded unchanged to badSignalEvents.
         */
        override fun onNetworkQualityChanged(locked: Boolean) {
            badSignalEventsSubject.onNext(locked)
        }

        override fun onUserJoined(userId: String) {

        }

        override fun onUserLeft(userId: String) {
        }

        override fun onBgmChanged(
            topic: String,
            topicChangerId: String,
            bgmId: Long?,
            bgmChangerId: String
        ) {
            // Runs only when isEnabled is exactly false; with no session the check is null and is
            // skipped. Inside with, bgmId refers to the callback parameter, which takes precedence
            // over playerState's own bgmId.
            if (activeSession?.isEnabled == false) {
                with(engine.playerState) {
                    // A remote track is started when nothing is playing and an id is given; a
                    // remote track that is already playing is released instead.
                    if (!isPlaying && bgmId != null) engine.startMixing(bgmId, "", isLocal = false, restart = false)
                    else if (isPlaying && !isLocal) engine.release()
                }
            }
        }


        override fun onRetry() {
        }

        override fun onVideoUnmuteRequested(userId: String) {

        }

        override fun onPeerMessage(userId: String, reaction: String) {
            // noop
        }

        override fun onEnd() {

        }

        override fun onAudioUnmuteRequested(userId: String) {

        }

        override fun onKicked() {
        }
    }

    enum class CallState {
        IDLE, INCOMING, OUTGOING, JOINING, CONNECTED, ACCEPTED
    }

    private companion object {
        /**
         * Used only by isInCall.
         */
        val INCOMING_CALL_STATES =
            listOf(CallState.CONNECTED, CallState.ACCEPTED, CallState.OUTGOING, CallState.JOINING)
        /**
         * Standard Vibrator pattern: no delay, vibrate 2000 ms, pause 3000 ms; a repeat index of 0
         * loops from the start until cancelled.
         */
        val VIBRATION_START_PATTERN = longArrayOf(0, 2000, 3000)
        val VIBRATION_REPEAT = 0
        /**
         * Measured in minutes by the outgoing-call timer.
         */
        const val TIMEOUT_DELAY_MIN = 1L
    }
}
