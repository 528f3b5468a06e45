/*
 * Base row for chat messages. bind works out whether the message is the user's own and flips the
 * flex direction. It then lets the subclass fill the content and sets the date header, time, send
 * indicator and avatar. The neighbouring message passed as other drives grouping: the date header
 * shows only when other is null or falls on another day, and the avatar is hidden when other has
 * the same sender. Own rows show a sending or error icon and resend on tap after an error. Other
 * users' rows clear the row click and open the sender from the avatar.
 */
package jp.bralevio.android.core.chat

import android.content.Context
import android.text.format.DateUtils
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.date.isSameDay
import app.ui.drawable.tinted
import com.google.android.flexbox.FlexDirection
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.DrawableRes
import jp.bralevio.android.core.animation.ButtonStyleBase
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.binding.FlexboxBinding
import jp.bralevio.android.core.model.realm.Message
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.getViewColor
import jp.bralevio.common.view.getViewDrawable
import jp.bralevio.common.view.onClickDebounced

abstract class MessageViewHolder(protected val imageLoader: ImageLoader, protected val viewConfig: ButtonStyleBase,
                                 private val binding: FlexboxBinding,
                                 protected val isOwnMessage: (Message) -> Boolean,
                                 private val onResendClick: (Message) -> Unit,
                                 private val onUserIconClick: (Long) -> Unit)
    : RecyclerView.ViewHolder(binding.root) {
    private val context: Context = binding.root.context
    /**
     * Set at the start of every bind so subclasses see the current row's ownership.
     */
    protected var isSelf: Boolean = false
        private set

    init {
        // The date label is styled once per holder, not on every bind.
        viewConfig.styleTextView(binding.textDate)
    }

    private fun formatTime(message: Message): String {
        val date = DateUtils.formatDateTime(context, message.toMillis(), DateUtils.FORMAT_NUMERIC_DATE)
        val weekday = DateUtils.formatDateTime(context, message.toMillis(), DateUtils.FORMAT_SHOW_WEEKDAY)
        return "$date - $weekday"
    }

    /**
     * createdAt is in seconds, so 1 becomes 1000 ms.
     */
    private fun Message.toMillis() = TimeUnit.SECONDS.toMillis(createdAt)

    private fun bindDate(message: Message, other: Message?) {
        binding.textDate.apply {
            visibility = if (shouldShowDate(other, message)) View.VISIBLE else View.GONE
            // Text is formatted only when the header is shown.
            if (visibility == View.VISIBLE) setText(formatTime(message))
        }
    }

    private fun bindAvatar(show: Boolean) {
        binding.imageAvatar.apply {
            visibility = if (show) View.VISIBLE else View.GONE
            binding.viewIconToTextMargin.visibility = if (show) View.VISIBLE else View.GONE
            // Cancels any load left from this view's previous use; for other users, bindOtherUser
            // runs afterwards and starts the new load.
            imageLoader.cancelLoad(this)
        }
    }

    private fun bindOtherUser(user: User?, message: Message, other: Message?) {
        binding.imageAvatar.let { icon ->
            val hideAvatar = other?.userId == message.userId
            if (!hideAvatar) imageLoader.loadProfileImage(user, icon)
            icon.visibility = if (hideAvatar) View.INVISIBLE else View.VISIBLE
            icon.onClickDebounced {
                onUserIconClick(message.userId)
            }
        }
    }

    private fun bindOwnMessage(message: Message) {
        val (res, color) = if (message.isError)
            DrawableRes.sendErrorIcon to ColorRes.sendErrorColor
        else
            DrawableRes.sendingIcon to ColorRes.sendingColor
        binding.imageSentIndicator.let { view ->
            view.setImageDrawable(view.getViewDrawable(res).tinted(view.getViewColor(color)))
            // Runs after bindSentIndicator made the icon visible for own rows, so a sent message
            // ends with the icon hidden.
            view.visibility = if (message.isSent) View.GONE else View.VISIBLE
            if (message.isError)
                itemView.onClickDebounced { onResendClick(message) }
            else
                itemView.setOnClickListener(null)
        }
    }

    private fun bindSentIndicator(show: Boolean) {
        binding.imageSentIndicator.visibility = if (show) View.VISIBLE else View.GONE
        binding.viewSentTimeToIndicatorMargin.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun bindTime(message: Message) {
        val date = Date(message.toMillis())
        // kk is the 1 to 24 hour field, so 00:05 is shown as 24:05.
        binding.secondLabel.text = SimpleDateFormat("kk:mm", Locale.getDefault()).format(date)
    }

    private fun shouldShowDate(other: Message?, message: Message): Boolean {
        return other == null || !Date(message.toMillis()).isSameDay(Date(other.toMillis()))
    }

    fun bind(user: User?, message: Message, other: Message?) {
        isSelf = isOwnMessage(message)

        binding.tagLayout.flexDirection = if (isSelf) FlexDirection.ROW_REVERSE else FlexDirection.ROW
        // Content is bound first; the shared date, time and indicator views follow.
        bindContent(user, message, other)
        bindDate(message, other)
        bindTime(message)
        bindSentIndicator(isSelf)
        bindAvatar(!isSelf)
        if (isSelf) {
            bindOwnMessage(message)
        } else {
            // Drops a resend listener left from an earlier own-message bind of this view.
            itemView.setOnClickListener(null)
            bindOtherUser(user, message, other)
        }
    }

    abstract fun bindContent(user: User?, message: Message, other: Message?)

    /**
     * Empty hook that subclasses override to release per-row state.
     */
    open fun onRecycled() {
    }
}
