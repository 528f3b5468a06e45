/*
 * Renders a call message inside a shared message row. It adds a LoadingBinding layout to the media
 * container once per holder. On each bind, updateStatus picks one of four states: failed, sending,
 * joinable or ended. Only the joinable state makes the bubble clickable, routing taps to
 * onJoinCallClick, and starts the shake animation on the call icon. Ending the call and recycling
 * the holder stop the animation, and recycling also cancels any image load on that icon.
 */
package jp.bralevio.android.core.chat

import android.view.LayoutInflater
import android.view.View
import app.date.Clock
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.DrawableRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.animation.ButtonStyleBase
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.binding.FlexboxBinding
import jp.bralevio.android.core.binding.LoadingBinding
import jp.bralevio.android.core.common.getCallIconRes
import jp.bralevio.android.core.model.realm.Message
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.createColorStateList
import jp.bralevio.common.view.getColorFromContext
import jp.bralevio.common.view.getViewColor
import jp.bralevio.common.view.onClickDebounced

/**
 * isVideo is read only once, to pick the icon, so a holder shows either video or voice calls,
 * never both.
 */
internal class MediaCallMessageHolder(
    imageLoader: ImageLoader,
    viewConfig: ButtonStyleBase,
    binding: FlexboxBinding,
    isOwnMessage: (Message) -> Boolean,
    onResendClick: (Message) -> Unit,
    onUserIconClick: (Long) -> Unit,
    isVideo: Boolean,
    private val onJoinCallClick: (Message) -> Unit,
) : MessageViewHolder(
    imageLoader,
    viewConfig,
    binding,
    isOwnMessage,
    onResendClick,
    onUserIconClick,
) {

    private val context = binding.root.context
    /**
     * Attached to the parent at inflation, so the layout is built once and then reused by every
     * later bind of this holder.
     */
    private val itemBinding = LoadingBinding.inflate(
        LayoutInflater.from(context),
        binding.layoutContainerMediaAndCall,
        true
    )
    private val normalTextColor = context.getColorFromContext(ColorRes.textPrimary)
    private val errorTextColor = context.getColorFromContext(ColorRes.textSecondary)
    private val mediaIconRes = getCallIconRes(isVideo)
    /**
     * One animator per holder on mediaIcon, started by showJoinCall and stopped by showSent and
     * onRecycled.
     */
    private val iconAnimator = ShakeAnimator(itemBinding.mediaIcon)

    /**
     * A call counts as joinable only while its conference is active and fewer than 60 seconds have
     * passed since createdAt. Example: with createdAt 1000, now 1059 is joinable and now 1060 is
     * not. A null conferenceCall is never joinable.
     */
    private fun isCallJoinable(message: Message): Boolean {
        val joinableUntil = message.createdAt + 60
        return message.conferenceCall?.active == true && Clock.currentSeconds() < joinableUntil
    }

    private fun showJoinCall(message: Message) {
        itemBinding.apply {
            sendingProgressbar.visibility = View.GONE

            viewConfig.styleView(contentLayout, isSelf, true)
            contentLayout.onClickDebounced { onJoinCallClick(message) }

            mediaIcon.visibility = View.VISIBLE
            mediaIcon.setImageResource(mediaIconRes)
            mediaIcon.imageTintList = createColorStateList(mediaIcon.getViewColor(ColorRes.iconActive))
            iconAnimator.start()

            messageText.visibility = View.VISIBLE
            messageText.setTextColor(normalTextColor)
            messageText.setText(StringRes.callJoin)
        }
    }

    /**
     * Branch order matters: the error and unsent states of own messages win over joinability. So
     * an own unsent message with an active call shows sending. Other users' messages go straight
     * to the joinable check.
     */
    private fun updateStatus(message: Message) {
        when {
            isOwnMessage(message) && message.isError -> showFailed()
            isOwnMessage(message) && !message.isSent -> showSending()
            isCallJoinable(message) -> showJoinCall(message)
            else -> showSent()
        }
    }

    /**
     * The click listener is cleared so a reused view does not keep an earlier join handler.
     */
    private fun showFailed() {
        itemBinding.apply {
            sendingProgressbar.visibility = View.GONE

            viewConfig.styleView(contentLayout, isSelf, false)
            contentLayout.setOnClickListener(null)

            mediaIcon.visibility = View.VISIBLE
            mediaIcon.setImageResource(mediaIconRes)
            mediaIcon.imageTintList = createColorStateList(mediaIcon.getViewColor(ColorRes.iconInactive))

            messageText.visibility = View.VISIBLE
            messageText.setTextColor(errorTextColor)
            messageText.setText(StringRes.callFailed)
        }
    }

    private fun showSending() {
        itemBinding.apply {
            sendingProgressbar.visibility = View.VISIBLE

            viewConfig.styleView(contentLayout, isSelf, true)
            contentLayout.setOnClickListener(null)

            mediaIcon.visibility = View.GONE

            messageText.visibility = View.VISIBLE
            messageText.setTextColor(normalTextColor)
            messageText.setText(StringRes.sending)
        }
    }

    /**
     * Shown for calls that are not joinable. The animator is stopped here in case this holder last
     * showed a joinable call.
     */
    private fun showSent() {
        itemBinding.apply {
            sendingProgressbar.visibility = View.GONE

            viewConfig.styleView(contentLayout, isSelf, false)
            contentLayout.setOnClickListener(null)

            mediaIcon.visibility = View.VISIBLE
            mediaIcon.setImageResource(mediaIconRes)
            mediaIcon.imageTintList = createColorStateList(mediaIcon.getViewColor(ColorRes.iconInactive))
            iconAnimator.stop()

            messageText.visibility = View.VISIBLE
            messageText.setTextColor(errorTextColor)
            messageText.setText(StringRes.callInactive)
        }
    }

    /**
     * The state comes from the message alone; user and previousMessage are not used.
     */
    override fun bindContent(
        user: User?,
        message: Message,
        previousMessage: Message?,
    ) {
        updateStatus(message)
    }

    /**
     * Stopping the animator keeps the icon from shaking after the view is reused for another item.
     */
    override fun onRecycled() {
        super.onRecycled()
        imageLoader.cancelLoad(itemBinding.mediaIcon)
        iconAnimator.stop()
    }
}
