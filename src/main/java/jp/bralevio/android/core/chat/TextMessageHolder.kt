/*
 * Binds other users' text messages. A SingleImageBinding layout is added to the text container
 * once per holder. On each bind it checks the message is not the user's own, then styles the
 * masked text view as an opponent bubble.
 */
package jp.bralevio.android.core.chat

import android.view.LayoutInflater
import jp.bralevio.android.core.animation.ButtonStyleBase
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.binding.FlexboxBinding
import jp.bralevio.android.core.binding.SingleImageBinding
import jp.bralevio.android.core.model.realm.Message
import jp.bralevio.android.core.model.realm.User

internal class TextMessageHolder(
    imageLoader: ImageLoader,
    viewConfig: ButtonStyleBase,
    binding: FlexboxBinding,
    isOwnMessage: (Message) -> Boolean,
    onResendClick: (Message) -> Unit,
    onUserIconClick: (Long) -> Unit
) :
    MessageViewHolder(
        imageLoader,
        viewConfig,
        binding,
        isOwnMessage,
        onResendClick,
        onUserIconClick
    ) {
    private val textBinding =
        SingleImageBinding.inflate(LayoutInflater.from(binding.root.context), binding.layoutContainerText, true)

    override fun bindContent(user: User?, message: Message, previousMessage: Message?) {
        // Throws IllegalStateException if an own message is routed to this holder.
        check(!isOwnMessage(message)) {
            "The style here is specific for opponent message"
        }
        // The left corner is shown when there is no previous message or it came from another user.
        // In a run of three messages from one user, only the first gets it.
        viewConfig.styleView(
            textBinding.imageMaskedText,
            forOwn = false,
            showLeftCorner = previousMessage?.userId != message.userId
        )
    }
}
