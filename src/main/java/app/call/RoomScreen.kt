/*
 * Defines the contract between call logic and a call room screen. It covers a music playback
 * state, a set of seat roles, the RoomListener events that drive the screen, and the operations
 * the screen exposes for audio, video, roles, messages and lifecycle. The caller registers a
 * listener through setListener, and events such as onBgmChanged arrive through it.
 */
package app.call

import android.content.Context
import android.view.SurfaceView

interface RoomScreen {
    /**
     * Every field has a default, so PlayerState() means not local, not playing and no bgm. As a
     * data class it supports copy() for deriving changed states.
     */
    data class PlayerState(
        val isLocal: Boolean = false,
        val isPlaying: Boolean = false,
        val bgmId: Long? = null
    )

    /**
     * Roles are passed as sets, so one user can hold both Me and Owner at once.
     */
    enum class Role {
        Me,
        Owner,
    }

    /**
     * The events RtcChannel emits; CallController.engineListener's log names are given beside
     * each.
     */
    interface RoomListener {
        fun onInitialized() // onSelfConnect
        fun onReady() // onSelfJoin
        fun onAudioStarted() // onAccept
        fun onEnd() // onSelfLeave
        fun onClose() // onSelfDisconnect
        fun onKicked() // onSelfKicked
        fun onError(message: String)
        fun onUserJoined(userId: String) // onJoin
        fun onUserLeft(userId: String) // onLeave
        fun onMicChanged(userId: String, isOn: Boolean) // onAudioStateChange
        fun onMuteChanged(userId: String, isOn: Boolean) // onVideoStateChange
        fun onAudioUnmuteRequested(userId: String) // onLiftAudioMuteRequest
        fun onVideoUnmuteRequested(userId: String) // onLiftVideoMuteRequest
        fun onVolumeChanged(userId: String, volume: Float) // onAudioVolumeChange
        fun onSpeaking() // onMutedSpeaking
        fun onRetry() // onUpdateConference
        fun onPeerMessage(userId: String, text: String) // onReaction
        fun onNetworkQualityChanged(isBad: Boolean) // onConnectionStateChanged
        /**
         * A missing topic or owner id arrives as "", a missing or non-numeric bgm id as null.
         */
        fun onBgmChanged(topic: String, topicOwnerId: String, bgmId: Long?, bgmOwnerId: String) // onChannelAttributesUpdated
        fun onPlayPaused() // onBgmStateChange
    }

    fun reset()

    fun createVideoView(context: Context): SurfaceView

    fun setListener(listener: RoomListener)

    fun setRoles(roles: Set<Role>)

    fun startMixing(bgmId: Long, path: String, isLocal: Boolean, restart: Boolean)

    fun adjustRecordingVolume(level: Int)

    fun adjustPlaybackVolume(volume: Int)

    fun setSpeakerEnabled(enabled: Boolean)

    fun isSpeakerOn(): Boolean

    fun setCameraEnabled(enabled: Boolean)

    fun switchCamera()

    fun enableNoiseSuppression(enabled: Boolean)

    fun kick(userId: String)

    fun showMessage(userId: String)

    fun showNotice(userId: String, volume: Int)

    fun showInvite(userId: String)

    fun bindVideo(view: SurfaceView, userId: String)

    /**
     * Read-only here. Callers get the current state but cannot replace it through this interface.
     */
    val playerState: PlayerState

    fun setProgress(progress: Int)

    fun getSeatRoles(): Set<Role>

    fun updateRoles(roles: Set<Role>)

    fun attachVideo(view: SurfaceView)

    fun hideLoading()

    fun playBgm(userId: String)

    fun pause()

    fun requestLiftAudioMute()

    /**
     * All stream details are supplied together in a single call, including the channel name and
     * token.
     */
    fun updateStreamInfo(isAudioEnabled: Boolean, isHost: Boolean, isMultiConference: Boolean, selfId: String, ownerId: String, channel: String, token: String)

    fun getRoles(): Set<Role>

    fun release()

    fun finish()

    fun showError(userId: String)
}
