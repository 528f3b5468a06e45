/*
 * Declares what the presenter may push to the chat room list: rows of any type the list adapter
 * accepts, a nullable user, a string-resource message and the end of loading.
 */
package jp.bralevio.android.core.chat.roomlist

import jp.bralevio.android.core.base.ListFragmentView
import jp.bralevio.android.core.model.realm.User

/**
 * The chat room list screen as its presenter drives it.
 */
internal interface ChatRoomListView : ListFragmentView {
    fun showRooms(items: List<Any>)

    fun showUser(user: User?)

    fun showMessage(messageId: Int)

    /**
     * Starts the match call once the voice permission is granted.
     */
    fun hideLoading()
}
