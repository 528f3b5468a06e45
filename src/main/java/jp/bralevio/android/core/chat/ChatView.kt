/*
 * Declares a chat view that holds an optional CheckStep listener, attaches to an activity, shows
 * dialogs, syncs and refreshes, and acts on single messages (resend, forward, copy, save, remove)
 * and users, with start and release calls.
 */
package jp.bralevio.android.core.chat

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import java.io.File
import jp.bralevio.android.core.model.realm.Message

interface ChatView {
    /**
     * Returns null while no listener is held, though setListener only accepts a non-null one.
     */
    fun getListener(): CheckStep?
    fun setListener(blocker: CheckStep)
    fun synchronizeWithServer()
    fun showUserProfile(userId: Long)
    fun hideMenu()
    fun onBlockClicked()
    fun release()
    fun refresh()
    fun scrollToBottom()
    fun showImages(fileUrls: List<String>)
    fun resendMessage(message: Message)
    fun notifyDataChanged()
    fun removeMessage(chatRoomId: Long)
    fun showLoading()
    fun start()
    fun forwardMessage(message: Message)
    fun copyText(text: String)
    fun saveFileToGallery(context: Context, message: Message, file: File?)
    fun showDialogs(fragmentManager: FragmentManager)
    fun attachToActivity(activity: AppCompatActivity)
}
