/*
 * Renders an image attachment message inside a shared message row, adding a ProgressItemBinding
 * layout to the media container once per holder. Own messages go through updateState. When sent,
 * the cached file is looked up in FileCache by room and message id, and the image is shown if that
 * file exists, otherwise an unavailable notice. Unsent own messages show retry on error or
 * uploading otherwise. Other users' messages go through showTextState, which shows either a
 * removed notice or a read or unread label with a shaking icon that opens the image with a null
 * file. Recycling cancels the image load and stops the animator.
 */
package jp.bralevio.android.core.chat

import android.view.LayoutInflater
import android.view.View
import java.io.File
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.DrawableRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.animation.ButtonStyleBase
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.binding.FlexboxBinding
import jp.bralevio.android.core.binding.ProgressItemBinding
import jp.bralevio.android.core.model.realm.Message
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.store.FileCache
import app.ui.drawable.tinted
import jp.bralevio.common.view.getColorFromContext
import jp.bralevio.common.view.getViewColor
import jp.bralevio.common.view.getViewDrawable
import jp.bralevio.common.view.onClickDebounced

/**
 * onImageClick receives the local file when the image was shown from cache, and null from the
 * read-status state.
 */
internal class MediaMessageHolder(
    private val fileStore: FileCache,
    imageLoader: ImageLoader,
    viewConfig: ButtonStyleBase,
    binding: FlexboxBinding,
    isOwnMessage: (Message) -> Boolean,
    onResendClick: (Message) -> Unit,
    onUserIconClick: (Long) -> Unit,
    private val onImageClick: (Message, File?) -> Unit
) : MessageViewHolder(
    imageLoader,
    viewConfig,
    binding,
    isOwnMessage,
    onResendClick,
    onUserIconClick
) {
    private val context = binding.root.context
    /**
     * Attached at inflation, so each holder builds this layout once and every state method only
     * toggles its views.
     */
    private val itemBinding =
        ProgressItemBinding.inflate(
            LayoutInflater.from(context),
            binding.layoutContainerMediaAndCall,
            true
        )
    private val normalTextColor = context.getColorFromContext(ColorRes.textPrimary)
    private val errorTextColor = context.getColorFromContext(ColorRes.textSecondary)
    /**
     * One animator per holder on mediaIcon, started in showReadStatus and stopped in showRemoved
     * and onRecycled.
     */
    private val iconAnimator = ShakeAnimator(itemBinding.mediaIcon)

    /**
     * isSent is checked before isError, so a sent message shows its image or unavailable state
     * even if isError is also set. Only a message that is neither sent nor failed shows uploading.
     */
    private fun updateState(message: Message) {
        when {
            message.isSent -> {
                // File existence is checked on every bind, so an image that appears in the cache
                // later is shown on the next rebind.
                val file = fileStore.getRoomImageFile(
                    message.roomId,
                    message.id
                )
                if (file.exists()) {
                    showLoadedImage(message, file)
                } else {
                    showDownloadButton()
                }
            }
            message.isError -> showRetry()
            else -> showUploading()
        }
    }

    /**
     * The container background is cleared so the rounded image stands alone instead of inside the
     * bubble style. Tapping passes the same file on to onImageClick.
     */
    private fun showLoadedImage(
        message: Message,
        file: File
    ) {

        itemBinding.apply {
            sendingProgressbar.visibility = View.GONE
            imageView.visibility = View.VISIBLE
            val cornerSize = viewConfig.getCornerSize(imageView.resources)
            imageLoader.loadRoundImageFromFile(
                file = file,
                defaultImageId = cornerSize,
                view = imageView
            )
            container.background = null
            container.onClickDebounced { onImageClick(message, file) }
            mediaIcon.visibility = View.GONE
            mediaText.visibility = View.GONE
        }
    }

    /**
     * Relies on showTextState having already hidden the progress bar and image view.
     */
    private fun showRemoved() {
        itemBinding.apply {
            viewConfig.styleView(container, isSelf, false)
            container.setOnClickListener(null)

            mediaIcon.visibility = View.VISIBLE
            mediaIcon.setImageResource(viewConfig.fillColorRes)

            iconAnimator.stop()

            mediaText.visibility = View.VISIBLE
            mediaText.setTextColor(errorTextColor)
            mediaText.setText(mediaText.context.getString(StringRes.mediaRemoved))
        }
    }

    /**
     * attachmentReadCount above zero selects the read label, and zero selects unread. Example: a
     * count of 2 shows mediaRead, and 0 shows mediaUnread.
     */
    private fun showReadStatus(message: Message) {
        itemBinding.apply {
            viewConfig.styleView(container, isSelf, true)
            container.onClickDebounced { onImageClick(message, null) }

            mediaIcon.visibility = View.VISIBLE
            mediaIcon.setImageResource(viewConfig.cornerRadius)

            iconAnimator.start()

            mediaText.visibility = View.VISIBLE
            mediaText.setTextColor(normalTextColor)
            mediaText.setText(
                if (message.attachmentReadCount > 0) {
                    StringRes.mediaRead
                } else {
                    StringRes.mediaUnread
                }
            )
        }
    }

    /**
     * Used for sent own messages whose file is not in the cache. The click is cleared, so this
     * state opens nothing.
     */
    private fun showDownloadButton() {
        itemBinding.apply {
            sendingProgressbar.visibility = View.GONE
            viewConfig.styleView(container, isSelf, false)
            container.setOnClickListener(null)
            imageView.visibility = View.GONE

            mediaIcon.visibility = View.VISIBLE
            mediaIcon.setImageResource(viewConfig.borderWidth)

            mediaText.visibility = View.VISIBLE
            mediaText.setTextColor(errorTextColor)
            mediaText.setText(mediaText.context.getString(StringRes.mediaUnavailable))
        }
    }

    /**
     * The bubble is styled active with a tinted retry icon, but this holder sets no click listener
     * here.
     */
    private fun showRetry() {
        itemBinding.apply {
            sendingProgressbar.visibility = View.GONE
            viewConfig.styleView(container, isSelf, true)
            container.setOnClickListener(null)
            imageView.visibility = View.GONE

            mediaIcon.visibility = View.VISIBLE
            mediaIcon.setImageDrawable(
                mediaIcon.getViewDrawable(DrawableRes.icRetry)
                    .tinted(mediaIcon.getViewColor(ColorRes.iconRetry))
            )

            mediaText.visibility = View.VISIBLE
            mediaText.setTextColor(normalTextColor)
            mediaText.setText(mediaText.context.getString(StringRes.mediaRetry))
        }
    }

    /**
     * The progress bar replaces the icon while the message is neither sent nor failed.
     */
    private fun showUploading() {
        itemBinding.apply {
            sendingProgressbar.visibility = View.VISIBLE
            viewConfig.styleView(container, isSelf, true)
            container.setOnClickListener(null)
            imageView.visibility = View.GONE
            mediaIcon.visibility = View.GONE

            mediaText.visibility = View.VISIBLE
            mediaText.setTextColor(normalTextColor)
            mediaText.setText(mediaText.context.getString(StringRes.sending))
        }
    }

    private fun showTextState(message: Message) {
        // These two views are hidden here because showRemoved and showReadStatus never touch them.
        itemBinding.sendingProgressbar.visibility = View.GONE
        itemBinding.imageView.visibility = View.GONE

        // Only the exact text "[removed]" selects the removed state. Null or any other text shows
        // the read status.
        if (message.text != null && message.text == "[removed]") {
            showRemoved()
        } else {
            showReadStatus(message)
        }
    }

    /**
     * Own messages show upload and cache state. Other users' messages show removed or read status.
     */
    override fun bindContent(user: User?, message: Message, previousMessage: Message?) {
        if (isOwnMessage(message)) {
            updateState(message)
        } else {
            showTextState(message)
        }
    }

    /**
     * Cancels a pending load into imageView so a late result cannot land on the reused view.
     */
    override fun onRecycled() {
        super.onRecycled()
        imageLoader.cancelLoad(itemBinding.imageView)
        iconAnimator.stop()
    }
}
