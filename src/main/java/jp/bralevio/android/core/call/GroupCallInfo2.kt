package jp.bralevio.android.core.call

import jp.bralevio.android.core.model.realm.ConferenceCall

/**
 * Holds one call's conference data; opponentUserId and chatRoomId stay null when not given, and both
 * flags default to false.
 */
class GroupCallInfo2(
    val conferenceCall: ConferenceCall,
    val ownerId: Long,
    val opponentUserId: Long? = null,
    val chatRoomId: Long? = null,
    val canInvite: Boolean = false,
    private val isGroup: Boolean = false,
)
