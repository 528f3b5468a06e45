/*
 * Wraps a single ChatRoom, which stays null unless one is supplied.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep
import jp.bralevio.android.core.model.realm.ChatRoom

@Keep
class ChatRoomResponse(
        val chat: ChatRoom? = null
)
