/*
 * Realm-persisted call state with type, server, lock and channel data. The participant list is
 * held only in memory and drives participantCount and isFull.
 */
package jp.bralevio.android.core.model.realm

import androidx.annotation.Keep
import io.realm.RealmObject
import io.realm.annotations.Ignore

@Keep
open class ConferenceCall : RealmObject() {
    var id: Long = 0
    var postId: Long = 0
    var callType: String? = null
    var active: Boolean = false
    var server: String? = null
    var duration: Long = 0

    // Not persisted by Realm
    @Ignore
    var conferenceCallUsers: List<User> = emptyList()
    /**
     * Stored apart from the in-memory list and not read by isFull, so the two counts can differ.
     */
    var conferenceCallUsersCount: Int = 0
    var locked: Boolean = false
    var agoraChannel: String? = null
    var agoraToken: String? = null

    val participantCount: Int
        get() = conferenceCallUsers.size

    /**
     * 定員に達しているか
     */
    val isFull: Boolean
        get() = when {
            // Video calls are full at 6 participants; every other type, including null or unknown,
            // is full at 12. For example, 6 users makes a video call full but not a voice call.
            callType == CALL_TYPE_VIDEO -> MAX_VIDEO_PARTICIPANT_COUNT <= participantCount
            else -> MAX_VOICE_PARTICIPANT_COUNT <= participantCount
        }

    val isVideo: Boolean
        get() = callType == CALL_TYPE_VIDEO

    companion object {
        private const val MAX_VIDEO_PARTICIPANT_COUNT = 6
        private const val MAX_VOICE_PARTICIPANT_COUNT = 12
        const val CALL_TYPE_VIDEO = "vdo"
        const val CALL_TYPE_VOICE = "voice"
    }
}
