/*
 * Backs a RecyclerView of chat messages, choosing a view holder kind per message and binding each
 * one against the current user and its neighbouring message. updateMessages replaces the whole
 * list and user and then redraws. Changing isMaskEnabled redraws only when the value actually
 * changes. getItemViewType decides the kind, onCreateViewHolder builds the matching holder wired
 * to presenter callbacks, and onBindViewHolder dispatches on the holder's class.
 */
package jp.bralevio.android.core.chat

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import jp.bralevio.android.core.animation.ButtonStyleBase
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.binding.FlexboxBinding
import jp.bralevio.android.core.binding.FrameTextBinding2
import jp.bralevio.android.core.model.realm.Message
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.store.FileCache
import kotlin.properties.Delegates

class MessageAdapter(
	private val presenter: ChatView,
	private val fileStore: FileCache,
	private val imageLoader: ImageLoader,
	private val viewConfig: ButtonStyleBase,
	private val onProfileIconClick: (Long) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

	private val messages = arrayListOf<Message>()
	private var currentUser: User? = null

	override fun getItemCount(): Int {
		return messages.size
	}

	/**
	 * Masking wins over everything else. Next, a video conference call yields the video-call type,
	 * while a non-video call falls through to the type mapping, so a CALL message with an audio
	 * conference call gets VIEW_TYPE_CALL.
	 */
	override fun getItemViewType(position: Int): Int {
		val message = messages[position]
		if (isMaskedMessage(message)) return VIEW_TYPE_MASKED_TEXT
		return message.conferenceCall?.let {
			if (it.isVideo) VIEW_TYPE_VIDEO_CALL else null
		} ?: when (message.type) {
			Message.MessageType.TEXT -> VIEW_TYPE_TEXT
			Message.MessageType.IMAGE -> VIEW_TYPE_IMAGE
			Message.MessageType.CALL -> VIEW_TYPE_CALL
			Message.MessageType.SCREENSHOT -> VIEW_TYPE_STATUS_TEXT
			else -> VIEW_TYPE_PLACEHOLDER
		}
	}

	private fun isOwnMessage(message: Message): Boolean {
		// currentUser is the room's opponent (ChatActivity passes room.opponentUser).
		// This is also true for every message while currentUser is null.
		return message.userId != currentUser?.id
	}

	/**
	 * マスク可能メッセージのみマスク対象とする
	 */
	private fun isMaskedMessage(message: Message): Boolean {
		// The set holds every message type except SCREENSHOT, so screenshot status messages are
		// never masked.
		val maskableTypes = Message.MessageType.values().toSet() - Message.MessageType.SCREENSHOT
		return isMaskEnabled && !isOwnMessage(message) && maskableTypes.contains(message.type)
	}

	override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
		val message = messages[position]
		// The neighbour at position + 1 is passed as previousMessage, and for the last row
		// getOrNull gives null instead of throwing.
		val previousMessage = messages.getOrNull(position + 1)

		when (holder) {
			is ChatStatusViewHolder -> holder.bindStatusText(message, currentUser?.id)
			is MessageViewHolder -> holder.bind(currentUser, message, previousMessage)
			else -> (holder as PlaceholderViewHolder).showPlaceholder()
		}
	}

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
		val context = parent.context
		val layoutInflater = LayoutInflater.from(context)
		return when (viewType) {
			VIEW_TYPE_TEXT -> TextMessageViewHolder(
				imageLoader,
				viewConfig,
				FlexboxBinding.inflate(layoutInflater, parent, false),
				::isOwnMessage,
				{ presenter.resendMessage(it) },
				{ presenter.copyText(it.text!!) },
				{ onProfileIconClick(it) }
			)

			// The masked type builds a TextMessageHolder without the copy-text callback that the
			// plain text holder receives.
			VIEW_TYPE_MASKED_TEXT -> TextMessageHolder(imageLoader, viewConfig, FlexboxBinding.inflate(layoutInflater, parent, false), ::isOwnMessage, presenter::resendMessage, onProfileIconClick)
			VIEW_TYPE_STATUS_TEXT -> ChatStatusViewHolder(FrameTextBinding2.inflate(layoutInflater, parent, false))
			VIEW_TYPE_IMAGE -> MediaMessageHolder(
				fileStore,
				imageLoader,
				viewConfig,
				FlexboxBinding.inflate(layoutInflater, parent, false),
				::isOwnMessage,
				{ presenter.resendMessage(it) },
				{ onProfileIconClick(it) },
				{ message, file ->  presenter.saveFileToGallery(context, message, file) }
			)
			// Audio and video calls share one holder class, told apart by the boolean viewType ==
			// VIEW_TYPE_VIDEO_CALL.
			VIEW_TYPE_CALL, VIEW_TYPE_VIDEO_CALL -> MediaCallMessageHolder(
				imageLoader,
				viewConfig,
				FlexboxBinding.inflate(layoutInflater, parent, false),
				::isOwnMessage,
				presenter::resendMessage,
				onProfileIconClick,
				viewType == VIEW_TYPE_VIDEO_CALL,
				presenter::forwardMessage
			)

			else -> PlaceholderViewHolder(FrameTextBinding2.inflate(layoutInflater, parent, false))
		}
	}

	override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
		super.onViewRecycled(holder)
		when (holder) {
			is MessageViewHolder -> holder.onRecycled()
		}
	}

	fun updateMessages(user: User?, messages: List<Message>) {
		currentUser = user
		this.messages.clear()
		this.messages.addAll(messages)
		notifyDataSetChanged()
	}

	/**
	 * Starts false, and setting the same value again triggers no rebind; a change must rebind
	 * because getItemViewType returns the masked type only while this is true.
	 */
	var isMaskEnabled: Boolean by Delegates.observable(false) { _, oldValue, newValue -> if (oldValue != newValue) notifyDataSetChanged() }

	companion object {
		/**
		 * These ints are the view type keys, so getItemViewType and onCreateViewHolder must agree
		 * on them.
		 */
		private const val VIEW_TYPE_STATUS_TEXT = 0
		private const val VIEW_TYPE_TEXT = 1
		private const val VIEW_TYPE_CALL = 2
		private const val VIEW_TYPE_IMAGE = 3
		private const val VIEW_TYPE_PLACEHOLDER = 4
		private const val VIEW_TYPE_MASKED_TEXT = 5
		private const val VIEW_TYPE_VIDEO_CALL = 6
	}
}
