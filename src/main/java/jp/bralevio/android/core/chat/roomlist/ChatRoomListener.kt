/*
 * Covers paging (page 0 by default), refresh, ad arrival, deleting and selecting rooms, opening a
 * chat or a profile by id, and requesting a match call.
 */
package jp.bralevio.android.core.chat.roomlist

import android.content.Context
import jp.bralevio.android.core.model.realm.ChatRoom

/**
 * What the chat room list screen asks of its presenter.
 */
internal interface ChatRoomListener {
    fun loadItems(page: Int = 0)

    fun onRefresh()

    fun onAdLoaded()

    fun onDeleteRoom(room: ChatRoom)

    fun onRoomSelected(room: ChatRoom)

    fun openChat(context: Context, roomId: Long)

    fun openProfile(userId: Long)

    fun onMatchCallRequested()
}
