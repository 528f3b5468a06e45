package jp.bralevio.android.core.chat

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import java.io.File
import jp.bralevio.android.core.model.realm.Message

/**
 * Operations the chat message list exposes. listener is nullable, so an implementation must work
 * with no listener set.
 */
interface ChatView {
    var listener: CheckStep?
    fun hideAttachments()
    fun showUserProfile(userId: Long)
    fun hideMenu()
    fun dismissDialog()
    fun release()
    fun refresh()
    fun scrollToBottom()
    fun showImages(fileUrls: List<String>)
    fun resendMessage(message: Message)
    fun notifyDataChanged()
    fun removeMessage(messageId: Long)
    fun showLoading()
    fun hideLoading()
    fun forwardMessage(message: Message)
    fun copyText(text: String)
    fun saveFileToGallery(context: Context, message: Message, file: File)
    fun showDialogs(fragmentManager: FragmentManager)
    fun attachToActivity(activity: AppCompatActivity)
}
