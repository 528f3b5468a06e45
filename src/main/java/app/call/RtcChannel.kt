/*
 * Runs a voice and video room on the Agora RTC engine, with an optional Agora RTM signaling
 * session for text commands and channel attributes. updateStreamInfo records the session and
 * starts signaling; when that completes it creates and joins the engine, or leaves the join to
 * pause() while canRejoin() holds. Peer commands arrive over RTM or the engine's data stream and
 * all pass through handleMessage, which turns them into role changes, a kick or listener
 * callbacks. Mute state lives in two role sets whose delegated setters push each change to the
 * engine and listener. Leaving runs reset, then onLeaveChannel, clearChannel and releaseEngine,
 * which destroys the engine on a background thread.
 */
package app.call

import android.content.Context
import android.util.Log
import android.view.SurfaceView
import app.navigation.AppLog
import io.agora.rtc.Constants
import io.agora.rtc.IRtcEngineEventHandler
import io.agora.rtc.RtcEngine
import io.agora.rtc.models.UserInfo
import io.agora.rtc.video.VideoCanvas
import io.agora.rtm.RtmChannelAttribute
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Most engine and signaling callbacks reach the mutable fields below through runAsync, so reads
 * and writes of session state happen on the main thread.
 */
class RtcChannel(
    private val context: Context,
    private val agoraAppId: String
) : RoomScreen {

    /**
     * Null until createEngine finishes and again from releaseEngine on; every engine call uses ?.
     * so it does nothing while no engine exists.
     */
    private var engine: RtcEngine? = null
    /**
     * Set only for multi-conference sessions; its presence decides the transport in sendMessage
     * and is one of the conditions in canRejoin.
     */
    private var signaling: AgoraChatSession? = null

    /**
     * Guards enableAudio and pause so local audio is switched on at most once per session;
     * updateStreamInfo clears it.
     */
    private var audioStarted: Boolean = false
    private var isHost: Boolean = false

    private val disposables: CompositeDisposable = CompositeDisposable()
    /**
     * Holds a reference back to this instance so the engine callbacks can reach private state and
     * methods.
     */
    private val eventHandler: IRtcEngineEventHandler = EngineEventHandler(channel = this)
    /**
     * Registered with the engine only while the microphone role set is non-empty; its amplitude
     * stream feeds startAmplitudeReports.
     */
    private val audioObserver: AudioFrameObserver = AudioFrameObserver()

    /**
     * Filled from isAudioEnabled in updateStreamInfo and read by canRejoin, the amplitude filter
     * and the user join and offline handlers.
     */
    private var selfMuted: Boolean = false
    private var ownerId: String = ""
    private var selfId: String = ""

    /**
     * Count of remote users who joined minus those who went offline; it decides when local audio
     * is switched on or off and feeds adjustVolume.
     */
    private var unmuteCount: Int = 0
    /**
     * Id returned by createDataStream; sendMessage uses it when there is no signaling session.
     */
    private var dataStreamId: Int = 0

    /**
     * Kept so pause() can create the engine later with the same channel and token.
     */
    private var channelName: String = ""
    private var token: String = ""

    /**
     * Active listener; it is null between clearChannel and the next updateStreamInfo, and every
     * callback is skipped while it is null.
     */
    private var listener: RoomScreen.RoomListener? = null
    /**
     * Stored by setListener and promoted to listener only in updateStreamInfo, so a listener set
     * mid-session waits for the next session.
     */
    private var pendingListener: RoomScreen.RoomListener? = null

    /**
     * Last known background-music state; startMixing, release and setBgmPaused replace it, and
     * sendBgmState publishes it.
     */
    private var mixingState: RoomScreen.PlayerState = RoomScreen.PlayerState()

    /**
     * The delegates below run afterChange on every assignment, even when the value is the same, so
     * assigning a property is how its state gets pushed to the engine.
     */
    private var speakerOn by SpeakerOnProperty(initialValue = false)
    /**
     * A non-empty set means the local microphone is muted; each role that mutes adds itself, so
     * the mic comes back only when every role is removed.
     */
    private var microphoneMuters: Set<RoomScreen.Role> by MicrophoneMutersProperty(initialValue = emptySet())
    private var cameraMuters: Set<RoomScreen.Role> by CameraMutersProperty(initialValue = emptySet())
    private var cameraPreviewOn by CameraPreviewProperty(initialValue = false)

    private val isOwnerSelf: Boolean
        get() = ownerId == selfId

    /**
     * Idempotent through audioStarted: a second call neither re-enables audio nor repeats
     * onAudioStarted.
     */
    private fun enableAudio() {
        if (audioStarted) return

        audioStarted = true
        engine?.enableLocalAudio(true)
        listener?.onAudioStarted()
    }

    /**
     * Turns the RTM "topic" and "bgm" attributes into one onBgmChanged call; a missing attribute
     * gives an empty string, and a bgm value that is not a number, such as "off", gives a null
     * track id.
     */
    private fun dispatchAttributes(attributes: List<RtmChannelAttribute>) {
        runAsync {
            val topicAttribute: RtmChannelAttribute? =
                attributes.firstOrNull { it.key == "topic" }
            val trackIdAttribute: RtmChannelAttribute? =
                attributes.firstOrNull { it.key == "bgm" }

            val topic: String = topicAttribute?.value ?: ""
            val topicOwnerId: String = topicAttribute?.lastUpdateUserId ?: ""

            val trackId: Long? = trackIdAttribute?.value?.toLongOrNull()
            val trackOwnerId: String = trackIdAttribute?.lastUpdateUserId ?: ""

            listener?.onBgmChanged(topic, topicOwnerId, trackId, trackOwnerId)
        }
    }

    /**
     * Handles one peer command. The text is compared whole, so "muteAudio" followed by another
     * user's id matches nothing here; arguments is only used for "react" messages.
     */
    private fun handleMessage(fromUserId: String, text: String) {
        runAsync {
            val arguments: String = text.trimMessage()
            val isSelfOwned: Boolean = ownerId == selfId

            // Commands addressed to this user are only accepted from the owner.
            when {
                // A message from anyone but the owner skips the owner-only commands but still
                // reaches the second when below.
                fromUserId != ownerId -> Unit

                text == "muteAudio ${selfId}" -> {
                    // The owner's mute is stored as the Owner role, so it can be lifted on its own
                    // without clearing mutes other roles have set.
                    updateRoles(getSeatRoles() + RoomScreen.Role.Owner)
                    return@runAsync
                }

                text == "muteVideo ${selfId}" -> {
                    setRoles(getRoles() + RoomScreen.Role.Owner)
                    return@runAsync
                }

                text == "liftAudioMute ${selfId}" -> {
                    updateRoles(getSeatRoles() - RoomScreen.Role.Owner)
                    return@runAsync
                }

                text == "liftVideoMute ${selfId}" -> {
                    setRoles(getRoles() - RoomScreen.Role.Owner)
                    return@runAsync
                }

                // The listener is told before reset(), since reset can end in clearChannel, which
                // clears the listener.
                text == "kick ${selfId}" -> {
                    listener?.onKicked()
                    reset()
                    return@runAsync
                }
            }

            when {
                // Unmute requests are acted on only by the owner; other members ignore them.
                isSelfOwned && text == "requestLiftAudioMute" -> listener?.onAudioUnmuteRequested(fromUserId)
                isSelfOwned && text == "requestLiftVideoMute" -> listener?.onVideoUnmuteRequested(fromUserId)
                // "answer" from a peer only starts local audio; "react" passes the text after the
                // first space to the listener.
                text == "updateConference" -> listener?.onRetry()
                text.startsWith("react") -> listener?.onPeerMessage(fromUserId, arguments)
                text == "answer" -> enableAudio()
            }
        }
    }

    /**
     * Pauses or resumes mixing to follow the microphone mute, but only for the owner and only for
     * a remote (non-local) track that is actually set.
     */
    private fun setBgmPaused(paused: Boolean) {
        val state: RoomScreen.PlayerState = mixingState
        if (ownerId != selfId) return
        if (state.bgmId == null) return
        if (state.isLocal) return
        // Acts only when the state differs from the request: muting (paused=true) needs
        // isPlaying=true, unmuting needs isPlaying=false, so a repeat call changes nothing.
        if (state.isPlaying != paused) return

        // state still holds the old value, so the branch below tests the state before the flip:
        // isPlaying=true leads to pauseAudioMixing.
        mixingState = state.copy(isPlaying = !state.isPlaying)
        engine?.run {
            if (state.isPlaying) {
                pauseAudioMixing()
            } else {
                resumeAudioMixing()
            }
        }
    }

    // Everything after the first space, or "" when there is none.
    private fun String.trimMessage(): String {
        val index: Int = indexOfFirst { it == ' ' }
        val trimmed: String = if (index < 0) "" else substring(index)
        // For example "react hi there" has its first space at index 5, giving " hi there" and then
        // "hi there"; "answer" gives "".
        return trimmed.drop(1)
    }

    /**
     * Called from the mixing-state callback; only the owner writes the "bgm" attribute, while
     * every member gets onPlayPaused.
     */
    private fun sendBgmState() {
        if (ownerId == selfId) {
            val state: RoomScreen.PlayerState = mixingState
            // The track id is published only while a remote track is playing; otherwise the value
            // is "off", which dispatchAttributes reads as no track.
            val rawTrackId: Long? = state.bgmId?.takeIf { state.isPlaying && !state.isLocal }
            val rawValue: String = rawTrackId?.toString() ?: false.stateText()
            updateAttribute(key = "bgm", value = rawValue)
        }

        listener?.onPlayPaused()
    }

    /**
     * Clears session identity and counters only; listener, channel name, token, audioStarted,
     * mixingState and engine are left as they are.
     */
    private fun resetState() {
        unmuteCount = 0
        ownerId = ""
        selfId = ""
        signaling = null
        selfMuted = false
        dataStreamId = 0
        isHost = false
    }

    /**
     * The action runs on the main thread, and its subscription goes into disposables, so clearing
     * disposables before it runs stops it from running.
     */
    private fun runAsync(action: () -> Unit) {
        Completable
            .fromAction(action)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe()
            .also { disposables.add(it) }
    }

    private fun acceptCall() {
        sendMessage("answer")
        enableAudio()
    }

    /**
     * Uses RTM when a signaling session exists, otherwise the engine's data stream; with neither,
     * nothing is sent.
     */
    private fun sendMessage(text: String) {
        if (signaling != null) {
            signaling?.sendMessage(text)
        } else {
            // Bytes are produced with Kotlin's default UTF-8, which matches the decoding in
            // onStreamMessage.
            engine?.sendStreamMessage(dataStreamId, text.toByteArray())
        }
    }

    /**
     * Does nothing without a signaling session.
     */
    private fun updateAttribute(key: String, value: String) {
        signaling?.addOrUpdateAttributes(selfId, mapOf(key to value))
    }

    /**
     * Emits onSpeaking at most once per second, and only for amplitudes above 1000 while one of
     * the three state checks holds.
     */
    private fun startAmplitudeReports() {
        disposables.add(
            audioObserver
                .recordAmplitudes()
                .doOnNext { amplitude: Int -> logd("subscribeToRecordAmplitudeChanges.onNext $amplitude") }
                .filter { amplitude: Int -> amplitude > 1000 }
                .filter { _: Int -> selfMuted || ownerId == selfId || audioStarted }
                .sample(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { listener?.onSpeaking() }
        )
    }

    /**
     * The callback runs on the main thread with a non-null account.
     */
    private fun resolveUserId(uid: Int, onSuccess: (String) -> Unit) {
        logd("getUserId $uid")

        // The account is not known right away; retry until the engine has it.
        val resolve = Single
            .fromCallable { account(uid) }
            .delay(200, TimeUnit.MILLISECONDS, true)
            .retry()

        disposables.add(
            resolve
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { userId: String? ->
                    logd("getUserId success $userId")
                    // RxJava's fromCallable fails on a null result, and retry() resubscribes after
                    // each 200 ms delayed error, so a null never reaches this point; the lookup
                    // polls until it finds an account or disposables is cleared.
                    onSuccess(userId!!)
                }
        )
    }

    /**
     * Must run after selfId and isHost are set, since the join uses selfId as the user account.
     */
    private fun createEngine(channel: String, token: String) {
        // Locks on the companion object, the same lock releaseEngine's destroy thread takes, so a
        // create cannot interleave with a pending destroy.
        synchronized(RtcChannel) {
            val engine: RtcEngine = RtcEngine.create(context, agoraAppId, eventHandler)
            engine.setChannelProfile(Constants.CHANNEL_PROFILE_COMMUNICATION)
            dataStreamId = engine.createDataStream(true, true)

            engine.logd("createDataStream id=$dataStreamId")

            engine.applyEngineSettings(isHost)

            // Local audio and video start off; enableAudio, onUserJoined and the camera preview
            // property switch them on later.
            engine.enableLocalAudio(false)
            engine.enableLocalVideo(false)
            engine.joinChannelWithUserAccount(token, channel, selfId)

            // Assigned before setSpeakerEnabled, because the speaker delegate reads this.engine
            // and would do nothing while it is null.
            this.engine = engine
            setSpeakerEnabled(true)
        }
    }

    /**
     * True for a non-owner member of a multi-conference session whose isAudioEnabled flag was
     * false; in that case the engine join waits for pause().
     */
    private fun canRejoin() = signaling != null && !selfMuted && ownerId != selfId

    /**
     * Clears the field at once so later calls see no engine; a second call returns early and
     * destroys nothing.
     */
    private fun releaseEngine() {
        logd("destroy")

        when (engine) {
            null -> return
            else -> engine = null
        }

        // RtcEngine.destroy() runs on a new thread so the caller, the main thread here, does not
        // wait for it.
        thread {
            synchronized(RtcChannel) {
                RtcEngine.destroy()
            }
        }
    }

    /**
     * Tears down the session state on the local side; it does not touch the engine.
     */
    private fun clearChannel() {
        listener?.onClose()
        // The listener is cleared before the role resets below, so their onMicChanged and
        // onMuteChanged calls reach no one.
        listener = null

        signaling?.leaveChannelAndLogout()
        updateRoles(emptySet())
        setRoles(emptySet())

        setSpeakerEnabled(false)
        setCameraEnabled(false)
        // Runs last because setBgmPaused, reached through updateRoles, still needs ownerId and
        // selfId for the owner check.
        resetState()
    }

    private fun Boolean.stateText(): String {
        if (this) return "on"
        return "off"
    }

    /**
     * Hosts only; with two remote users joined, unmuteCount is 2 and the call receives 3.
     */
    private fun adjustVolume() {
        if (!isHost) return

        engine?.let {
            it.updateVideoEncoderConfiguration(unmuteCount + 1)
        }
    }

    /**
     * Agora reports the local user as uid 0, which maps to selfId; for others the lookup fills
     * info, and an unfilled info yields whatever userAccount it was created with.
     */
    private fun account(uid: Int): String? {
        if (uid == 0) return selfId
        val info: UserInfo = UserInfo()
        engine?.getUserInfoByUid(uid, info)
        return info.userAccount
    }

    /**
     * Falls back to uid 0 when no uid is found for the account.
     */
    override fun bindVideo(surfaceView: SurfaceView, userId: String) {
        val uid: Int? = getUid(userId)
        val result: Int? = engine?.setupRemoteVideo(VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, uid ?: 0))

        logd("setupRemoteVideo result=$result userId=$userId uid=$uid")
    }

    override fun createVideoView(context: Context): SurfaceView {
        logd("createRendererView")

        // The renderer is built from the application context, not from the context passed in.
        val surfaceView: SurfaceView = RtcEngine.CreateRendererView(context.applicationContext)

        return surfaceView
    }

    override fun attachVideo(surfaceView: SurfaceView) {
        val result: Int? = engine?.setupLocalVideo(VideoCanvas(surfaceView, VideoCanvas.RENDER_MODE_HIDDEN, 0))

        logd("setupLocalView $result")
    }

    override fun switchCamera() {
        engine?.switchCamera()
    }

    /**
     * The delegate applies this only while an engine exists.
     */
    override fun setCameraEnabled(enabled: Boolean) {
        cameraPreviewOn = enabled
    }

    override fun isSpeakerOn() = speakerOn

    override fun setSpeakerEnabled(enabled: Boolean) {
        speakerOn = enabled
    }

    override fun enableNoiseSuppression(enabled: Boolean) {
        engine?.enableDeepLearningDenoise(enabled)
    }

    override fun adjustRecordingVolume(level: Int) {
        engine?.adjustRecordingSignalVolume(level.requireVolumePercentage())
    }

    override fun adjustPlaybackVolume(volume: Int) {
        engine?.adjustPlaybackSignalVolume(volume.requireVolumePercentage())
    }

    override fun getSeatRoles() = microphoneMuters

    /**
     * The setter runs MicrophoneMutersProperty, which mutes the engine, pauses or resumes the
     * owner's music and notifies the listener.
     */
    override fun updateRoles(roles: Set<RoomScreen.Role>) {
        microphoneMuters = roles
    }

    /**
     * Call setListener first: the pending listener becomes active here. Each call starts a new
     * session and replaces any earlier signaling session.
     */
    override fun updateStreamInfo(
        isAudioEnabled: Boolean,
        isHost: Boolean,
        isMultiConference: Boolean,
        selfId: String,
        ownerId: String,
        channel: String,
        token: String
    ) {
        logd("init channel=$channel")

        // Reset per session so enableAudio and pause work again in the new session.
        audioStarted = false
        this.isHost = isHost
        this.selfMuted = isAudioEnabled
        this.ownerId = ownerId
        this.selfId = selfId
        this.channelName = channel
        this.token = token
        this.listener = pendingListener

        // The else branch yields null, so a session without multi-conference continues with an
        // already completed Completable.
        val initSignaling: Completable = when {
            isMultiConference -> {
                signaling = AgoraChatSession(
                    context = context,
                    agoraAppId = agoraAppId,
                    onMessageReceived = { fromUserId: String, text: String -> handleMessage(fromUserId, text) },
                    onUserLeft = { _: String -> runAsync { if (!isAudioEnabled) reset() } },
                    onAttributesUpdated = { attributes: List<RtmChannelAttribute> -> dispatchAttributes(attributes) }
                )
                // The returned Completable finishes once login and channel join succeed; the work
                // below waits for it.
                signaling!!.loginAndJoinChannel(channel, selfId)
            }
            else -> {
                signaling = null
                null
            }
        } ?: Completable.complete()

        disposables.add(
            initSignaling
                // Delivered after the caller has recorded its session, as the engine's callbacks are.
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    // The engine is created here unless canRejoin() holds; then pause() creates it
                    // later with the stored channel and token.
                    listener?.onInitialized()
                    if (!canRejoin()) {
                        createEngine(channel = channel, token = token)
                    }
                }
                .subscribe(
                    { },
                    { error: Throwable ->
                        loge("init error ${error.message}")
                        // A signaling failure drops the session identity but leaves the listener
                        // in place.
                        resetState()
                    }
                )
        )
    }

    override fun setProgress(progress: Int) {
        engine?.adjustAudioMixingVolume(progress.requireVolumePercentage())
    }

    override fun playBgm(userId: String) {
        // The receiver removes its Owner role from the microphone set, which lifts the owner's
        // audio mute.
        sendMessage("liftAudioMute $userId")
    }

    override val playerState get() = mixingState

    /**
     * A remote track with restart=false only updates the stored state; mixing in the engine
     * restarts only on restart or for a local file.
     */
    override fun startMixing(bgmId: Long, path: String, isLocal: Boolean, restart: Boolean) {
        if (restart || isLocal) {
            engine?.stopAudioMixing()
            engine?.startAudioMixing(path, isLocal, false, -1)
        }
        mixingState = RoomScreen.PlayerState(isLocal = isLocal, isPlaying = true, bgmId = bgmId)
    }

    /**
     * Stops any mixing and returns the state to its defaults.
     */
    override fun release() {
        engine?.stopAudioMixing()
        mixingState = RoomScreen.PlayerState()
    }

    /**
     * Does nothing once audio has started. Otherwise it either creates the deferred engine, with
     * acceptCall following on join success, or answers right away.
     */
    override fun pause() {
        logd("accept")

        if (audioStarted) return

        try {
            if (canRejoin()) {
                createEngine(channel = channelName, token = token)
            } else {
                acceptCall()
            }
        } catch (throwable: Throwable) {
            loge("accept error $throwable")
            // Any failure while creating or answering closes the session on the local side.
            clearChannel()
        }
    }

    /**
     * Without an engine, clearChannel runs at once; with one, leaveChannel triggers
     * onLeaveChannel, which clears the session and releases the engine.
     */
    override fun reset() {
        logd("leave")

        if (engine == null) {
            clearChannel()
        } else {
            engine?.leaveChannel()
        }
    }

    override fun setListener(callback: RoomScreen.RoomListener) {
        pendingListener = callback
    }

    override fun showMessage(userId: String) {
        sendMessage("liftVideoMute $userId")
    }

    override fun hideLoading() {
        // The sender also runs onRetry itself.
        sendMessage("updateConference")
        listener?.onRetry()
    }

    override fun showNotice(userId: String, volume: Int) {
        // Skips the call when no uid is found for the account.
        val uid: Int = getUid(userId) ?: return
        engine?.adjustUserPlaybackSignalVolume(uid, volume.requireVolumePercentage())
    }

    override fun showError(userId: String) {
        // The receiver adds the Owner role to its camera set, muting its video.
        sendMessage("muteVideo $userId")
    }

    override fun finish() {
        sendMessage("requestLiftVideoMute")
    }

    override fun getRoles() = cameraMuters

    override fun setRoles(roles: Set<RoomScreen.Role>) {
        cameraMuters = roles
    }

    override fun showInvite(userId: String) {
        // The receiver adds the Owner role to its microphone set, muting its audio.
        sendMessage("muteAudio $userId")
    }

    override fun requestLiftAudioMute() {
        sendMessage("requestLiftAudioMute")
    }

    override fun kick(userId: String) {
        sendMessage("kick $userId")
    }

    private fun getUid(userId: String): Int? {
        val info: UserInfo = UserInfo()
        engine?.getUserInfoByUserAccount(userId, info)
        return info.uid
    }

    private inner class SpeakerOnProperty(initialValue: Boolean) : ObservableProperty<Boolean>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            // Compares with the engine's real state rather than oldValue, so the speakerphone is
            // only toggled when it differs.
            val current: Boolean = engine?.isSpeakerphoneEnabled == true
            when {
                current != newValue -> engine?.setEnableSpeakerphone(newValue)
            }
        }
    }

    private inner class MicrophoneMutersProperty(
        initialValue: Set<RoomScreen.Role>
    ) : ObservableProperty<Set<RoomScreen.Role>>(initialValue) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: Set<RoomScreen.Role>,
            newValue: Set<RoomScreen.Role>
        ) {
            // Any role in the set mutes; for example {Owner} mutes and the empty set unmutes.
            val muted: Boolean = newValue.isNotEmpty()

            when {
                // Engine calls happen only on a real change, but the music check and the listener
                // update below run on every assignment.
                newValue != oldValue -> {
                    engine?.muteLocalAudioStream(muted)
                    // The microphone level is only observed while muted.
                    engine?.registerAudioFrameObserver(if (muted) audioObserver else null)
                }
            }

            setBgmPaused(muted)
            listener?.onMicChanged(selfId, !muted)
        }
    }

    /**
     * Same scheme as the microphone set, for the local video stream; the listener hears every
     * assignment.
     */
    private inner class CameraMutersProperty(
        initialValue: Set<RoomScreen.Role>
    ) : ObservableProperty<Set<RoomScreen.Role>>(initialValue) {
        override fun afterChange(
            property: KProperty<*>,
            oldValue: Set<RoomScreen.Role>,
            newValue: Set<RoomScreen.Role>
        ) {
            val muted: Boolean = newValue.isNotEmpty()

            when {
                newValue != oldValue -> engine?.muteLocalVideoStream(muted)
            }

            listener?.onMuteChanged(selfId, !muted)
        }
    }

    /**
     * A value set while no engine exists is only stored, and createEngine itself turns local video
     * off.
     */
    private inner class CameraPreviewProperty(
        initialValue: Boolean
    ) : ObservableProperty<Boolean>(initialValue) {
        override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
            when {
                engine == null -> Unit
                else -> {
                    engine?.enableLocalVideo(newValue)
                    if (newValue) {
                        engine?.startPreview()
                    } else {
                        engine?.stopPreview()
                    }
                }
            }
        }
    }

    /**
     * Most handlers move onto the main thread through runAsync before they touch channel state;
     * user-id lookups deliver on the main thread as well.
     */
    class EngineEventHandler(private val channel: RtcChannel) : IRtcEngineEventHandler() {

        override fun onAudioMixingStateChanged(state: Int, errorCode: Int) {
            logd("onAudioMixingStateChanged $state $errorCode")

            when (state) {
                // Only these four mixing states lead to a new publish of the music state; the
                // others are only logged.
                710, 711, 712, 713 -> channel.sendBgmState()
            }
        }

        override fun onAudioVolumeIndication(speakers: Array<out IRtcEngineEventHandler.AudioVolumeInfo>?, totalVolume: Int) {
            logd("onAudioVolumeIndication $totalVolume")

            channel.runAsync {
                speakers?.forEach { speaker: IRtcEngineEventHandler.AudioVolumeInfo ->
                    val userId: String? = channel.account(speaker.uid)
                    // The volume is scaled by 255, so 51 becomes 0.2; a speaker whose account is
                    // not yet known is skipped, with no retry.
                    val volume: Float = speaker.volume / 255F

                    if (userId != null) {
                        channel.listener?.onVolumeChanged(userId, volume)
                    }
                }
            }
        }

        override fun onConnectionLost() {
            logd("onConnectionLost")
        }

        override fun onConnectionStateChanged(state: Int, reason: Int) {
            logd("onConnectionStateChanged state=$state reason=$reason")
        }

        override fun onError(error: Int) {
            logd("onError $error")

            channel.runAsync {
                channel.listener?.onError(RtcEngine.getErrorDescription(error))
            }
        }

        /**
         * Both role sets are reset to empty on join, which unmutes the local streams and tells the
         * listener mic and camera are on.
         */
        override fun onJoinChannelSuccess(channel: String, uid: Int, elapsed: Int) {
            logd("onJoinChannelSuccess $channel $uid $elapsed")

            this.channel.runAsync {
                this.channel.updateRoles(emptySet())
                this.channel.setRoles(emptySet())

                this.channel.listener?.onReady()
                this.channel.startAmplitudeReports()

                when {
                    // Completes the deferred answer begun in pause(): the engine was created
                    // there, and the answer goes out once the join succeeds.
                    this.channel.canRejoin() -> this.channel.acceptCall()
                    else -> Unit
                }
            }
        }

        override fun onLeaveChannel(stats: IRtcEngineEventHandler.RtcStats?) {
            logd("onLeaveChannel")

            channel.runAsync {
                // Disposes the amplitude stream, pending lookups and queued async work before the
                // session is torn down.
                channel.disposables.clear()
                channel.listener?.onEnd()
                channel.clearChannel()
                channel.releaseEngine()
            }
        }

        override fun onNetworkQuality(uid: Int, txQuality: Int, rxQuality: Int) {
            logd("onNetworkQuality uid=$uid tx=$txQuality rx=$rxQuality")

            when {
                // Only the local user's quality (uid 0) is reported; a rating in either direction
                // is enough to mark the link as failing.
                uid != 0 -> Unit
                else -> channel.runAsync {
                    channel.listener?.onNetworkQualityChanged(isFatalError(txQuality) || isFatalError(rxQuality))
                }
            }
        }

        override fun onRemoteAudioStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
            logd("onRemoteAudioStateChanged $uid $state $reason")

            channel.runAsync {
                when {
                    // The owner, with the isAudioEnabled flag false, starts its own audio as soon
                    // as a remote stream starts.
                    !channel.selfMuted && channel.isOwnerSelf && state == Constants.REMOTE_AUDIO_STATE_STARTING -> {
                        channel.enableAudio()
                    }
                }

                // Only the stopped and decoding states change the mic flag; the other states are
                // ignored.
                channel.resolveUserId(uid) { userId: String ->
                    when (state) {
                        Constants.REMOTE_AUDIO_STATE_STOPPED ->
                            channel.listener?.onMicChanged(userId, false)
                        Constants.REMOTE_AUDIO_STATE_DECODING ->
                            channel.listener?.onMicChanged(userId, true)
                    }
                }
            }
        }

        override fun onRemoteVideoStateChanged(uid: Int, state: Int, reason: Int, elapsed: Int) {
            logd("onRemoteVideoStateChanged $uid $state $reason")

            channel.resolveUserId(uid = uid) { userId: String ->
                when (state) {
                    Constants.REMOTE_VIDEO_STATE_STOPPED ->
                        channel.listener?.onMuteChanged(userId, false)
                    Constants.REMOTE_VIDEO_STATE_DECODING ->
                        channel.listener?.onMuteChanged(userId, true)
                }
            }
        }

        /**
         * Null payloads are dropped; others are decoded as UTF-8 and handled once the sender's
         * account is resolved.
         */
        override fun onStreamMessage(uid: Int, streamId: Int, data: ByteArray?) {
            val text: String? = data?.toString(Charsets.UTF_8)
            when (text) {
                null -> return
                else -> {
                    logd("onStreamMessage $uid $text")

                    channel.resolveUserId(uid = uid) { userId: String ->
                        channel.handleMessage(userId, text)
                    }
                }
            }
        }

        override fun onStreamMessageError(uid: Int, streamId: Int, error: Int, missed: Int, cached: Int) {
            logd("osStreamMessageError uid=$uid streamId=$streamId error=$error")
        }

        override fun onUserInfoUpdated(uid: Int, userInfo: UserInfo?) {
            logd("onUserInfoUpdated $uid")
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            logd("onUserJoin $uid")

            channel.runAsync {
                when {
                    // The first joiner switches local audio on; later joiners only raise the
                    // count. For example count 0 leads to enableLocalAudio(true), then the count
                    // becomes 1.
                    channel.selfMuted -> {
                        channel.audioStarted = true

                        when {
                            channel.unmuteCount == 0 -> channel.engine?.enableLocalAudio(true)
                        }
                    }
                }

                channel.unmuteCount += 1
                channel.adjustVolume()
            }

            // This lookup runs on the engine's callback thread, outside the runAsync block above.
            channel.resolveUserId(uid = uid) { userId: String ->
                channel.listener?.onUserJoined(userId)
            }
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            logd("onUserOffline $uid")

            channel.runAsync {
                // Decremented even when selfMuted is false, in which case the whole session is
                // left below.
                channel.unmuteCount -= 1
                channel.adjustVolume()

                when {
                    channel.selfMuted -> {
                        channel.resolveUserId(uid = uid) { userId: String ->
                            channel.listener?.onUserLeft(userId)

                            when {
                                // The owner leaving lifts the mutes it set and stops its remote
                                // music.
                                userId == channel.ownerId -> syncState()
                            }
                        }

                        when {
                            // When the last remote user leaves, local audio is switched off and
                            // mixing is stopped.
                            channel.unmuteCount != 0 -> Unit
                            else -> {
                                channel.engine?.enableLocalAudio(false)
                                channel.release()
                            }
                        }
                    }
                    else -> channel.reset()
                }
            }
        }

        /**
         * Removes only the Owner role, so mutes from other roles remain.
         */
        private fun syncState() {
            channel.run {
                updateRoles(getSeatRoles() - RoomScreen.Role.Owner)
                setRoles(getRoles() - RoomScreen.Role.Owner)

                val state: RoomScreen.PlayerState = playerState

                when {
                    state.isPlaying && !state.isLocal -> release()
                }
            }
        }

        // Network quality ratings 4 to 6 count as a failing connection.
        private fun isFatalError(quality: Int): Boolean {
            return setOf(6, 5, 4).contains(quality)
        }
    }

    companion object {
        /**
         * Debug output needs log level 2 or higher, and errors need 1 or higher; the tag comes
         * from the receiver, which is the engine in createEngine.
         */
        private fun Any.logd(message: String) {
            if (AppLog.logLevel >= 2) {
                Log.d(AppLog.getTag(this), AppLog.withThreadName(message))
            }
        }

        private fun Any.loge(message: String) {
            if (AppLog.logLevel >= 1) {
                Log.e(AppLog.getTag(this), AppLog.withThreadName(message))
            }
        }
    }
}
