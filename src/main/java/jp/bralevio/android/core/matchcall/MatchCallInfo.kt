/*
 * Holds the room id, both call participants and the server URL for one match call.
 */
package jp.bralevio.android.core.matchcall

import jp.bralevio.android.core.model.realm.User

data class MatchCallInfo(
        val roomId: Long,
        val currentUserId: String,
        val opponentUser: User,
        val serverUrl: String
)
