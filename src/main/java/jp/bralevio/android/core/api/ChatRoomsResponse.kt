/*
 * Wraps a list of ChatRoom entries, which is empty unless one is supplied.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep
import jp.bralevio.android.core.model.realm.ChatRoom

@Keep
class ChatRoomsResponse(
        val chatRooms: List<ChatRoom> = listOf()
)
