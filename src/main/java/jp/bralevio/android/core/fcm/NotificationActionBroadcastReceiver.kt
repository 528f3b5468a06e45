/*
 * Handles the inline reply a user types on a chat notification. createDirectReplyIntent packs the
 * room id, title, text and icon into an explicit intent, and onReceive reads them back along with
 * the reply. A reply with a banned word is never sent; the chat notification is shown again with a
 * warning and the reply. Otherwise the reply goes to the API off the main thread: success cancels
 * the room's notification, and failure shows it again with an error line and the unsent text.
 */
package jp.bralevio.android.core.fcm

import android.annotation.TargetApi
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import androidx.core.app.RemoteInput
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.chat2.ChatRoomInteractor
import jp.bralevio.android.core.common.BanWordFilter
import jp.bralevio.android.core.model.realm.Message
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * 通知のACTIONを受け取る（インライン返信など）でのレシーバー
 */
@TargetApi(Build.VERSION_CODES.N)
class NotificationActionBroadcastReceiver : BroadcastReceiver(), KoinComponent {

    /**
     * These Koin injections are lazy, so each dependency is resolved on first use inside
     * onReceive.
     */
    private val contentFilter: BanWordFilter by inject()
    private val chatInteractor: ChatRoomInteractor by inject()
    private val notificationCreator: FcmNotifier by inject()

    override fun onReceive(context: Context, intent: Intent) {
        // Any other intent action is ignored.
        if (intent.action == ACTION_CHAT_DIRECT_REPLY) {
            val remoteInput = RemoteInput.getResultsFromIntent(intent)
            // If the intent carries no remote-input results or no text under KEY_TEXT_REPLY,
            // nothing happens.
            val replyText = remoteInput?.getCharSequence(KEY_TEXT_REPLY)?.toString() ?: return
            val roomId = intent.getLongExtra(EXTRA_ROOM_ID, 0L)
            // 0 is the default for a missing extra, so a reply without a room id is dropped, and
            // room id 0 can never be replied to.
            if (roomId == 0L) {
                return
            }
            // Missing title or text fall back to empty strings so the notification can still be
            // rebuilt.
            val contentTitle = intent.getStringExtra(EXTRA_CONTENT_TITLE) ?: ""
            val contentText = intent.getStringExtra(EXTRA_CONTENT_TEXT) ?: ""
            val userIcon = intent.getParcelableExtra<Bitmap>(EXTRA_USER_ICON)
            if (contentFilter.containsBanWord(replyText)) {
                val reason = context.getString(StringRes.core_push_notification_direct_reply_ban_word)
                // The warning comes first and the user's own reply second, so the typed text is
                // shown again rather than lost.
                notificationCreator.showChatNotification(context, arrayOf(reason, replyText), roomId, contentTitle, contentText, userIcon)
            } else {
                chatInteractor.sendMessageToApi(roomId, Message.MessageType.TEXT.label, replyText)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({ dismissMessageNotification(context, roomId) }) {
                            showSendErrorNotification(context, replyText, roomId, contentTitle, contentText, userIcon, it)
                        }
            }

        }
    }

    private fun dismissMessageNotification(context: Context, roomId: Long) {
        // The notification is cancelled by the tag "MESSAGE" together with the room id.
        notificationCreator.cancel(context, "MESSAGE", roomId)
    }

    /**
     * This rebuilds the same chat notification with a failure line followed by the unsent message.
     */
    private fun showSendErrorNotification(context: Context, message: String, roomId: Long, contentTitle: String, contentText: String, userIcon: Bitmap?, error: Throwable?) {
        val reason = context.getString(StringRes.core_push_notification_direct_reply_fail)
        notificationCreator.showChatNotification(context, arrayOf(reason, message), roomId, contentTitle, contentText, userIcon)
    }

    companion object {

        private const val ACTION_CHAT_DIRECT_REPLY = "ACTION_CHAT_DIRECT_REPLY"
        /**
         * Unlike the other keys, this one is public, so a RemoteInput can be built with the same
         * key that onReceive reads.
         */
        const val KEY_TEXT_REPLY = "key_text_reply"
        private const val EXTRA_ROOM_ID = "extra_room_id"
        private const val EXTRA_CONTENT_TITLE = "extra_content_title"
        private const val EXTRA_CONTENT_TEXT = "extra_content_text"
        private const val EXTRA_USER_ICON = "extra_user_icon"

        /**
         * The intent targets this receiver explicitly, and the action string is what onReceive
         * checks before doing anything. A null icon is allowed and read back as null.
         */
        fun createDirectReplyIntent(context: Context, roomId: Long, contentTitle: String, contentText: String, userIcon: Bitmap?): Intent =
                Intent(context, NotificationActionBroadcastReceiver::class.java).apply {
                    action = ACTION_CHAT_DIRECT_REPLY
                    putExtra(EXTRA_ROOM_ID, roomId)
                    putExtra(EXTRA_CONTENT_TITLE, contentTitle)
                    putExtra(EXTRA_CONTENT_TEXT, contentText)
                    putExtra(EXTRA_USER_ICON, userIcon)
                }

    }

}
