/*
 * Sets a status row's text: it shows the "other" string when lastUserId is null or differs from
 * the message's sender, and the "own" string otherwise.
 */
package jp.bralevio.android.core.chat

import androidx.recyclerview.widget.RecyclerView
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.binding.FrameTextBinding2
import jp.bralevio.android.core.model.realm.Message

class ChatStatusViewHolder(private val binding: FrameTextBinding2) : RecyclerView.ViewHolder(binding.root) {

    fun bindStatusText(message: Message, lastUserId: Long?) {
        val userId = message.userId
        val isOther = lastUserId == null || userId != lastUserId
        binding.message.setText(
                if (isOther) StringRes.chatStatusOther
                else StringRes.chatStatusOwn)
    }
}
