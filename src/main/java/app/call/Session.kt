/*
 * Immutable snapshot of a call and its participants. Every mutator returns a copy in which one
 * user's UserInfo replaces the old entry, so the derived properties are recomputed for each new
 * instance, while duration reads the clock on every access. A user not yet in the map reads as a
 * default, unjoined UserInfo with volume 0.
 */
package app.call

import app.date.Clock

data class CallSession(
    val id: Long = 0,
    val isInitialized: Boolean = false,
    val isAccepted: Boolean = false,
    val isVideo: Boolean = false,
    val opponentUserId: String = "",
    val topic: String = "",
    val topicAuthorId: String = "",
    val ownerId: String = "",
    val selfId: String = "",
    val unexpectedEndReason: EndReason? = null,
    val callStartTime: Long = 0,
    val userInfos: Map<String, UserInfo> = emptyMap()
) {
    data class UserInfo(
        val isJoined: Boolean = false,
        val activeSignals: Set<MediaType> = emptySet(),
        val signalsRequestedToLiftMute: Set<MediaType> = emptySet(),
        val volumePercentage: Int = 0,
        val joinTime: Long = 0,
        val leaveTime: Long = 0
    )

    enum class MediaType {
        Audio, Video
    }

    /**
     * Derived once per instance from the constructor values; an empty opponent id counts as
     * missing.
     */
    val isOpponentMissing = opponentUserId.isEmpty()
    val isSelfOwner = selfId == ownerId
    val joinedUserIds = userInfos.filterValues { it.isJoined }.keys
    /**
     * Zero before start; otherwise elapsed time, e.g. started at 1000 and now 4500 gives 3500, and
     * never negative.
     */
    val duration get() = (if (callStartTime == 0L) 0L else Clock.currentMillis() - callStartTime).coerceAtLeast(0)
    val hasStarted = callStartTime > 0

    // First user with pending requests to lift a mute, paired with the requested signals
    val signalMap = userInfos
        .filterValues { it.signalsRequestedToLiftMute.isNotEmpty() }
        .map { it.key to it.value.signalsRequestedToLiftMute }
        .firstOrNull()

    /**
     * Does not store the default; only a mutator adds the user to userInfos.
     */
    fun getUserInfo(userId: String) = userInfos[userId] ?: UserInfo()

    private fun withUserInfo(userId: String, userInfo: UserInfo) =
        copy(
            userInfos = userInfos + (userId to userInfo)
        )

    /**
     * Keeps existing signals but sets volume to 100 and stamps joinTime.
     */
    fun join(userId: String) = withUserInfo(
        userId,
        getUserInfo(userId).copy(isJoined = true, volumePercentage = 100, joinTime = Clock.currentMillis())
    )

    /**
     * Keeps joinTime and stamps leaveTime while clearing signals and volume.
     */
    fun resetUser(userId: String) = withUserInfo(
        userId,
        getUserInfo(userId).copy(isJoined = false, activeSignals = emptySet(), signalsRequestedToLiftMute = emptySet(), volumePercentage = 0, leaveTime = Clock.currentMillis())
    )

    fun updateActiveSignal(userId: String, signal: MediaType, isActive: Boolean) =
        getUserInfo(userId).run {
            withUserInfo(
                userId,
                copy(signalsRequestedToLiftMute = signalsRequestedToLiftMute.run { if (isActive) this + signal else this - signal })
            )
        }

    fun updateLiftMuteRequest(userId: String, signal: MediaType, isActive: Boolean) =
        getUserInfo(userId).run {
            withUserInfo(
                userId,
                copy(activeSignals = activeSignals.run { if (isActive) this + signal else this - signal })
            )
        }

    fun setVolume(userId: String, volumePercentage: Int) = withUserInfo(
        userId,
        getUserInfo(userId).copy(volumePercentage = volumePercentage)
    )

    /**
     * hasStarted and duration both depend on this nonzero start time.
     */
    fun start() = copy(
        callStartTime = Clock.currentMillis()
    )
}
