package app.call

import android.content.Context
import android.view.SurfaceView

interface RoomScreen {
    /**
     * The defaults describe a player that is not local, not playing and has no background track.
     */
    data class PlayerState(
        val isLocal: Boolean = false,
        val isPlaying: Boolean = false,
        val bgmId: Long? = null
    )

    enum class Role {
        Me,
        Owner,
    }

    interface RoomListener {
        fun onReady()
        fun onError()
        fun onClose()
        fun onEnd()
        fun onPlayRequested()
        fun onMessage(text: String)
        fun onPeerMessage(userId: String, text: String)
        fun onUserJoined(userId: String)
        fun onUserLeft(userId: String)
        fun onVolumeChanged(userId: String, volume: Float)
        fun onMuteChanged(userId: String, isMuted: Boolean)
        fun onSeatTaken(userId: String)
        fun onLockChanged(locked: Boolean)
        fun onKicked(userId: String)
        /**
         * Every argument may be null, so a listener must cope with a change that carries no id,
         * name, volume or URL.
         */
        fun onBgmChanged(bgmId: String?, name: String?, volume: Long?, url: String?)
        fun onRetry()
        fun onMicChanged(userId: String, mic: Boolean)
        fun onPlayStarted()
        fun onPlayPaused()
        fun onStop()
    }

    fun reset()

    fun createVideoView(context: Context): SurfaceView

    fun setListener(listener: RoomListener)

    fun setRoles(roles: Set<Role>)

    fun joinRoom(roomId: Long, userId: String, mic: Boolean, ended: Boolean)

    fun leaveRoom()

    fun setVolume(volume: Int)

    fun setSpeakerEnabled(enabled: Boolean)

    fun setMicEnabled(enabled: Boolean)

    fun setCameraEnabled(enabled: Boolean)

    fun setSeatCount(seats: Int)

    fun showTitle(name: String)

    fun showMessage(text: String)

    fun showNotice(name: String, notice: Int)

    fun showInvite(userId: String)

    fun bindVideo(view: SurfaceView, userId: String)

    fun isPlaying(): Boolean

    fun getPlayerState(): PlayerState

    fun setProgress(progress: Int)

    fun getSeatRoles(): Set<Role>

    fun updateRoles(roles: Set<Role>)

    fun attachVideo(view: SurfaceView)

    fun hideLoading()

    fun playBgm(bgmId: String)

    fun pause()

    fun hideControls()

    fun updateStreamInfo(isLocal: Boolean, isPlaying: Boolean, isMicOn: Boolean, ownerId: String, requesterId: String, bgmId: String, bgmName: String)

    fun getRoles(): Set<Role>

    fun release()

    fun finish()

    fun showError(text: String)
}
