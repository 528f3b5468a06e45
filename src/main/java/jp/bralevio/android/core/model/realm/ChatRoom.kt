/*
 * Realm-persisted chat room holding members, the last message and an unread count. opponentUser
 * finds the member whose id matches opponentUserId and gives null if none does. Equality and hash
 * use only id.
 */
package jp.bralevio.android.core.model.realm

import androidx.annotation.Keep
import io.realm.RealmList
import io.realm.RealmObject

@Keep
open class ChatRoom : RealmObject() {
    var unreadCount: Int = 0

    var id: Long = 0

    val opponentUser: User?
        get() = members.firstOrNull { it.id == opponentUserId }

    var opponentUserId: Long = 0

    var members: RealmList<User> = RealmList()

    var lastMessage: Message? = null

    var updatedAt: Long = 0

    override fun equals(other: Any?): Boolean {
        val currentId: Long = id
        val otherId: Long? = (other as? ChatRoom)?.id
        return otherId != null && currentId == otherId
    }

    override fun hashCode(): Int {
        return id.toInt()
    }

    companion object {
        /**
         * Property names as strings for Realm queries; they must stay in step with the field names
         * above.
         */
        const val REALM_COLUMN_ID = "id"
        const val REALM_COLUMN_OPPONENT_USER_ID = "opponentUserId"
        const val REALM_COLUMN_UPDATED_AT = "updatedAt"
    }
}
