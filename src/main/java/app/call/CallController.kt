/*
 * Turns callbacks from a RoomScreen engine into an immutable CallSession value and a stream of
 * CallEvent objects, and pushes stored media preferences back into the engine. Each callback in
 * engineListener derives a new session and passes it to updateSession, which stores it in the
 * volatile session field and emits it on sessionStream only when it differs from the current one.
 * Volume and noise-cancelling settings are delegated properties backed by the injected property
 * references, and each assignment reapplies the value to the engine at once. joinCall sets an
 * initialized session; until then, several callbacks return without doing anything.
 */
package app.call

import android.util.Log
import app.call.CallSession.MediaType
import app.call.RoomScreen.Role
import app.call.RoomScreen.RoomListener
import app.navigation.AppLog
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit
import kotlin.properties.ObservableProperty
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KMutableProperty0
import kotlin.reflect.KProperty

/**
 * Each property reference is read or written on demand, so the caller's storage stays the single
 * source for these preferences.
 */
class CallController(
  private val engine: RoomScreen,
  bgmVolumePercentageProperty: KMutableProperty0<Int>,
  localBgmVolumePercentageProperty: KMutableProperty0<Int>,
  generalAudioInputVolumePercentageProperty: KMutableProperty0<Int>,
  generalAudioOutputVolumePercentageProperty: KMutableProperty0<Int>,
  groupCallMicrophoneOnProperty: KMutableProperty0<Boolean>,
  groupCallSpeakerOnProperty: KMutableProperty0<Boolean>,
  privateCallMicrophoneOnProperty: KMutableProperty0<Boolean>,
  privateCallSpeakerOnProperty: KMutableProperty0<Boolean>,
  callNoiseCancellingProperty: KMutableProperty0<Boolean>
) {
  private val groupMicrophoneOn = groupCallMicrophoneOnProperty
  private val groupSpeakerOn = groupCallSpeakerOnProperty
  private val privateMicrophoneOn = privateCallMicrophoneOnProperty
  private val privateSpeakerOn = privateCallSpeakerOnProperty
  private val noiseCancelling = callNoiseCancellingProperty
  /**
   * Events pushed before anyone subscribes are dropped, because a PublishSubject does not replay.
   */
  private val events = PublishSubject.create<CallEvent>()
  /**
   * Starts with an empty CallSession so a new subscriber gets a value at once; updateSession keeps
   * it in step with session.
   */
  private val sessionSubject = BehaviorSubject.createDefault(CallSession())
  /**
   * Last role set seen for the local user, used to emit MediaSignal only when Owner newly appears.
   */
  private var previousAudioSignals = emptySet<Role>()
  private var previousVideoSignals = emptySet<Role>()
  /**
   * Pending one-minute auto-leave timer; scheduleAutoLeave always replaces or clears it.
   */
  private var autoLeaveTimer: Disposable? = null
  /**
   * Volatile so a write made in updateSession is visible to reads on other threads.
   */
  @Volatile
  var session = CallSession()
    private set
  private val generalAudioInputVolume = VolumeProperty(generalAudioInputVolumePercentageProperty, ::applyGeneralAudioInputVolume)
  private val generalAudioOutputVolume =
      VolumeProperty(generalAudioOutputVolumePercentageProperty, ::applyGeneralAudioOutputVolume)
  private val bgmVolume = VolumeProperty(bgmVolumePercentageProperty, ::applyAudioMixingVolume)
  private val localBgmVolume = VolumeProperty(localBgmVolumePercentageProperty, ::applyAudioMixingVolume)
  /**
   * Takes only the property's value at construction; applyNoiseCancelling reads the property
   * itself, not this copy.
   */
  private val noiseCancellingDelegate = NoiseCancellingProperty(callNoiseCancellingProperty.get(), this)

  /**
   * hide() exposes a plain Observable, so callers cannot push into the subject.
   */
  val eventStream = events.hide()

  val sessionStream = sessionSubject.hide()

  val playerState
    get() = engine.playerState

  var generalAudioInputVolumePercentage by generalAudioInputVolume

  var generalAudioOutputVolumePercentage by generalAudioOutputVolume

  var bgmVolumePercentage by bgmVolume

  var localBgmVolumePercentage by localBgmVolume

  var isNoiseCancellingEnabled by noiseCancellingDelegate

  val engineListener = object : RoomListener {
    override fun onUserLeft(userId: String) {
      logD("onLeave $userId")
      if (!session.isInitialized) {
        return
      }
      updateSession(session.resetUser(userId))
    }

    override fun onReady() {
      logD("onSelfJoin")
      if (!session.isInitialized) {
        return
      }
      // Marks self as joined; an owner with an opponent present also arms the auto-leave timer,
      // which onAudioStarted or onEnd cancel.
      updateSession(session.join(session.selfId))
      if (session.isOpponentMissing) {
        refreshState()
      } else if (session.isSelfOwner) {
        refreshState()
        scheduleAutoLeave(true)
      }
    }

    override fun onEnd() {
      logD("onSelfLeave")
      // Cancels any pending timer before releasing the engine.
      scheduleAutoLeave(false)
      disconnect()
    }

    override fun onMicChanged(userId: String, mute: Boolean) {
      logD("onAudioStateChange $userId $mute")
      updateSession(session.updateLiftMuteRequest(userId, MediaType.Audio, mute))
      if (userId == session.selfId) {
        // Example: if the previous set was empty and getSeatRoles now holds Owner, one MediaSignal
        // fires; a later call that still holds Owner fires nothing. The video handler below checks
        // getRoles instead.
        val ownerAudio = engine.getSeatRoles().contains(Role.Owner)
        if (ownerAudio && !previousAudioSignals.contains(Role.Owner)) {
          onEvent(CallEvent.MediaSignal(MediaType.Audio))
        }
        previousAudioSignals = engine.getSeatRoles()
      }
    }

    override fun onMuteChanged(userId: String, mute: Boolean) {
      logD("onVideoStateChange $userId $mute")
      updateSession(session.updateLiftMuteRequest(userId, MediaType.Video, mute))
      if (userId == session.selfId) {
        val ownerVideo = engine.getRoles().contains(Role.Owner)
        if (ownerVideo && !previousVideoSignals.contains(Role.Owner)) {
          onEvent(CallEvent.MediaSignal(MediaType.Video))
        }
        previousVideoSignals = engine.getRoles()
      }
    }

    override fun onUserJoined(userId: String) {
      logD("onJoin $userId")
      if (!session.isInitialized) {
        return
      }
      // Runs before the duplicate check, so it also runs on a repeated join notice.
      if (session.isOpponentMissing) {
        endCallIfAlone()
      }
      // A user already marked joined is not joined again.
      if (session.getUserInfo(userId).isJoined) {
        return
      }
      updateSession(session.join(userId))
    }

    override fun onAudioUnmuteRequested(userId: String) {
      logD("onLiftAudioMuteRequest $userId")
      updateSession(session.updateActiveSignal(userId, MediaType.Audio, true))
    }

    override fun onVideoUnmuteRequested(userId: String) {
      logD("onLiftVideoMuteRequest $userId")
      updateSession(session.updateActiveSignal(userId, MediaType.Video, true))
    }

    override fun onVolumeChanged(userId: String, volume: Float) {
      logD("onAudioVolumeChange $userId $volume")
      onEvent(CallEvent.AudioVolumeChanged(userId, volume))
    }

    override fun onSpeaking() {
      logD("onMutedSpeaking")
      onEvent(CallEvent.MutedSpeaking)
    }

    override fun onRetry() {
      logD("onUpdateConference")
      onEvent(CallEvent.ConferenceUpdated)
    }

    override fun onPeerMessage(userId: String, reaction: String) {
      logD("onReaction $userId $reaction")
      onEvent(CallEvent.Reaction(userId, reaction))
    }

    override fun onNetworkQualityChanged(locked: Boolean) {
      logD("onConnectionStateChanged $locked")
      // Only locked = true produces an event; false is only logged.
      if (locked) {
        onEvent(CallEvent.ConnectionChanged)
      }
    }

    override fun onKicked() {
      logD("onSelfKicked")
      updateSession(session.copy(unexpectedEndReason = EndReason.NormalEnd))
    }

    override fun onInitialized() {
      logD("onSelfConnect")
    }

    override fun onClose() {
      logD("onSelfDisconnect")
      // Must run before the reset: syncLocalMediaState reads isOpponentMissing and isVideo to
      // decide which preferences to save, and the default CallSession would give different
      // answers.
      syncLocalMediaState()
      updateSession(CallSession())
    }

    override fun onBgmChanged(topic: String, topicChangerId: String, bgmId: Long?, bgmChangerId: String) {
      logD(
          "onChannelAttributesUpdated topic=$topic topicChangerId=$topicChangerId bgmId=$bgmId bgmChangerId=$bgmChangerId"
      )
      updateSession(session.copy(topic = topic, topicAuthorId = topicChangerId))
      // Non-owners follow the owner's choice: a given bgmId starts playback with an empty url when
      // nothing plays, and playing non-local audio disconnects.
      if (!session.isSelfOwner) {
        val state = playerState
        if (!state.isPlaying && bgmId != null) {
          playBgm(id = bgmId, url = "", isVideo = false)
        } else if (state.isPlaying && !state.isLocal) {
          disconnect()
        }
      }
    }

    override fun onError(message: String) {
      logE("onError $message")
      updateSession(session.copy(unexpectedEndReason = EndReason.ErrorEnd(message)))
    }

    override fun onAudioStarted() {
      logD("onAccept")
      // Cancels the auto-leave timer armed in onReady before recording acceptance.
      scheduleAutoLeave(false)
      updateSession(session.copy(isAccepted = true))
      endCallIfAlone()
      if (!session.isOpponentMissing && !session.isSelfOwner) {
        refreshState()
      }
    }

    override fun onPlayPaused() {
      logD("onBgmStateChange")
      applyAudioMixingVolume()
      onEvent(CallEvent.BgmChanged)
    }

    private fun logD(message: String) {
      if (AppLog.logLevel >= 2) {
        Log.d(AppLog.getTag(this), AppLog.withThreadName(message))
      }
    }

    private fun logE(message: String) {
      if (AppLog.logLevel >= 1) {
        Log.e(AppLog.getTag(this), AppLog.withThreadName(message))
      }
    }
  }

  /**
   * The group preferences apply when isOpponentMissing is true, the private ones otherwise. A
   * microphone stored as on gives an empty role set, and off gives {Me}. The speaker is set only
   * for non-video sessions.
   */
  private fun applyMediaPreferences() {
    val current = if (session.isOpponentMissing) {
      groupMicrophoneOn to groupSpeakerOn
    } else {
      privateMicrophoneOn to privateSpeakerOn
    }
    engine.updateRoles(if (current.first.get()) emptySet() else setOf(Role.Me))
    if (!session.isVideo) {
      engine.setSpeakerEnabled(current.second.get())
    }
  }

  private fun syncLocalMediaState() {
    // Role.Me in the seat roles means muted, the reverse of the mapping in applyMediaPreferences.
    val micMuted = engine.getSeatRoles().contains(Role.Me)
    if (session.isOpponentMissing) {
      groupMicrophoneOn.set(!micMuted)
      if (!session.isVideo) {
        groupSpeakerOn.set(engine.isSpeakerOn())
      }
    } else {
      privateMicrophoneOn.set(!micMuted)
      if (!session.isVideo) {
        privateSpeakerOn.set(engine.isSpeakerOn())
      }
    }
  }

  /**
   * Always disposes the old timer first, so at most one is pending; active = false only cancels.
   * When it fires, engine.reset runs on the Android main thread.
   */
  private fun scheduleAutoLeave(active: Boolean) {
    autoLeaveTimer?.dispose()
    autoLeaveTimer = run {
      if (!active) {
        return@run null
      }
      Observable.timer(1, TimeUnit.MINUTES)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe {
            engine.reset()
          }
    }
  }

  /**
   * The equality check keeps sessionStream from emitting an unchanged session twice; it depends on
   * how CallSession defines equality.
   */
  private fun updateSession(value: CallSession) {
    if (session == value) {
      return
    }
    session = value
    sessionSubject.onNext(value)
  }

  /**
   * Pushes volumes, noise suppression and microphone and speaker preferences to the engine, then
   * marks the session started.
   */
  private fun refreshState() {
    applyGeneralAudioInputVolume()
    applyGeneralAudioOutputVolume()
    applyNoiseCancelling()
    applyMediaPreferences()
    updateSession(session.start())
  }

  private fun endCallIfAlone() {
    val current = engine.playerState
    if (current.isPlaying && current.isLocal) {
      disconnect()
    }
  }

  /**
   * Does nothing while playerState is not playing. Local playback uses localBgmVolumePercentage
   * and shared playback uses bgmVolumePercentage; both already pass through coerceVolume.
   */
  private fun applyAudioMixingVolume() {
    val current = engine.playerState
    if (!current.isPlaying) {
      return
    }
    val volume = if (current.isLocal) {
      localBgmVolumePercentage
    } else {
      bgmVolumePercentage
    }
    engine.setProgress(volume)
  }

  private fun applyGeneralAudioInputVolume() {
    engine.adjustRecordingVolume(generalAudioInputVolumePercentage)
  }

  private fun applyGeneralAudioOutputVolume() {
    engine.adjustPlaybackVolume(generalAudioOutputVolumePercentage)
  }

  private fun applyNoiseCancelling() {
    engine.enableNoiseSuppression(noiseCancelling.get())
  }

  fun getUserVolume(userId: String): Int {
    return session.getUserInfo(userId).volumePercentage
  }

  /**
   * Hands the stream details to the engine first, then replaces the whole session with an
   * initialized one whose id is bgmId; any earlier user state is discarded.
   */
  fun joinCall(
    hideLoading: Boolean,
    isVideo: Boolean,
    topicStart: Boolean,
    channel: String,
    token: String,
    bgmId: Long,
    opponentUserId: String,
    selfId: String,
    ownerId: String
  ) {
    engine.updateStreamInfo(hideLoading, isVideo, topicStart, selfId, ownerId, channel, token)
    updateSession(
        CallSession(
            isInitialized = true,
            isVideo = isVideo,
            id = bgmId,
            opponentUserId = opponentUserId,
            ownerId = ownerId,
            selfId = selfId
        )
    )
  }

  fun playBgm(id: Long, url: String, isVideo: Boolean) {
    engine.startMixing(id, url, isVideo, session.isSelfOwner)
  }

  /**
   * Updates the session before calling showNotice on the engine.
   */
  fun setUserVolume(userId: String, volume: Int) {
    updateSession(session.setVolume(userId, volume))
    engine.showNotice(userId, volume)
  }

  fun disconnect() {
    engine.release()
  }

  fun release() {
    engine.hideLoading()
  }

  /**
   * Public, so code outside the listener can also push events to eventStream subscribers.
   */
  fun onEvent(event: CallEvent) {
    events.onNext(event)
  }

  /**
   * Always clears the pending request flag for that media type; the engine is called only when
   * unmute is true.
   */
  fun liftMute(userId: String, signal: MediaType, unmute: Boolean) {
    updateSession(session.updateActiveSignal(userId, signal, false))
    if (!unmute) {
      return
    }
    when (signal) {
      MediaType.Audio -> engine.playBgm(userId)
      MediaType.Video -> engine.showMessage(userId)
      else -> Unit
    }
  }

  sealed class CallEvent {
    class AudioVolumeChanged(val userId: String, val volume: Float) : CallEvent()
    class MediaSignal(val signal: MediaType) : CallEvent()
    class Reaction(val userId: String, val text: String) : CallEvent()
    object BgmChanged : CallEvent()
    object ConferenceUpdated : CallEvent()
    object ConnectionChanged : CallEvent()
    object MutedSpeaking : CallEvent()
  }

  /**
   * Both the getter and the setter pass the value through coerceVolume. The setter stores first
   * and then runs onChange, so the apply function reads back the coerced value.
   */
  private class VolumeProperty(
    private val volumeProperty: KMutableProperty0<Int>,
    private val onChange: () -> Unit
  ) : ReadWriteProperty<Any?, Int> {
    override fun getValue(thisRef: Any?, property: KProperty<*>): Int {
      return volumeProperty.get().coerceVolume()
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: Int) {
      volumeProperty.set(value.coerceVolume())
      onChange()
    }
  }

  /**
   * ObservableProperty calls afterChange on every assignment, even when the value is unchanged.
   * Each call saves the new value to the injected property and then reapplies noise suppression.
   */
  private class NoiseCancellingProperty(
    initialValue: Boolean,
    private val controller: CallController
  ) : ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
      controller.noiseCancelling.set(newValue)
      controller.applyNoiseCancelling()
    }
  }
}
