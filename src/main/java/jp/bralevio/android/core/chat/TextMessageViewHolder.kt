/*
 * Text-bubble variant of MessageViewHolder. It inflates a text layout into the container once per
 * holder. On each bindContent it restyles the bubble only when the own/other state or the
 * group-end flag changed since the last bind, then sets the text and a long-click handler, which
 * onRecycled removes.
 */
package jp.bralevio.android.core.chat

import android.view.LayoutInflater
import android.view.View
import jp.bralevio.android.core.animation.ButtonStyleBase
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.binding.FlexboxBinding
import jp.bralevio.android.core.binding.TextViewBinding
import jp.bralevio.android.core.model.realm.Message
import jp.bralevio.android.core.model.realm.User

class TextMessageViewHolder(imageLoader: ImageLoader, viewConfig: ButtonStyleBase, binding: FlexboxBinding,
                            isOwnMessage: (Message) -> Boolean,
                            onResendClick: (Message) -> Unit,
                            private val onTextLongClick: (Message) -> Unit,
                            onUserIconClick: (Long) -> Unit)
    : MessageViewHolder(imageLoader, viewConfig, binding, isOwnMessage, onResendClick, onUserIconClick) {

    /**
     * Null until the first bind, so the first bind always styles. Later binds restyle only when
     * own/other or the grouping flips.
     */
    private var lastOwnState: Boolean? = null
    private var lastGroupEnd: Boolean? = null
    /**
     * Attached to layoutContainerText at construction and reused for every later bind.
     */
    private val itemBinding: TextViewBinding = TextViewBinding.inflate(LayoutInflater.from(binding.root.context),
            binding.layoutContainerText, true)


    private fun bindText(message: Message) {
        itemBinding.apply {
            textMessage.setText(message.text)
            textMessage.setOnLongClickListener { onLongClick(message, it) }
        }
    }

    private fun onLongClick(message: Message, view: View): Boolean {
        onTextLongClick(message)
        // Returning true consumes the long press.
        return true
    }

    override fun bindContent(user: User?, message: Message, other: Message?) {
        val isOwnMessage = isOwnMessage(message)
        // A group ends when there is no neighbour or it has another sender; a neighbour from the
        // same user gives false.
        val isGroupEnd = other == null || other.userId != message.userId
        // For example, own/end then own/not-end restyles, while two own/end binds in a row skip
        // styling.
        if (lastOwnState != isOwnMessage || lastGroupEnd != isGroupEnd) {
            lastOwnState = isOwnMessage
            lastGroupEnd = isGroupEnd
            viewConfig.styleTextButton(itemBinding.textMessage, isOwnMessage, isGroupEnd)
        }
        bindText(message)
    }

    override fun onRecycled() {
        super.onRecycled()
        itemBinding.apply {
            // Drops the listener holding the last bound message.
            textMessage.setOnLongClickListener(null)
        }
    }
}
