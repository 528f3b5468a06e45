/*
 * Feeds the chat room list with three row kinds, chosen per item by each holder's isForItem:
 * ChatRoom rows, a FooterItem drawn as a call button, and ad rows from NativeAdViewHolder. Each
 * holder factory is a lambda that hands every new holder the constructor's callbacks and shared
 * services. All room rows of one adapter join the same SlideLayoutGroup.
 */
package jp.bralevio.android.core.chat.roomlist

import android.view.View
import android.widget.TextView
import jp.bralevio.ads.adloader.AdSelector
import jp.bralevio.android.core.R
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.ads.feed.NativeAdViewHolder
import jp.bralevio.android.core.animation.CallButtonStyler
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.binding.MaterialButtonBinding
import jp.bralevio.android.core.binding.SlideLayoutBinding
import jp.bralevio.android.core.model.realm.ChatRoom
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.model.statusText
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.SlideLayoutGroup
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setClickAction

/**
 * Rows of the chat room list: a room with its last message and unread count (slide it to delete),
 * the match call button (FooterItem) and feed ads.
 */
internal class ChatRoomAdapter(
    featureConfig: FeatureConfig,
    callButtonStyler: CallButtonStyler,
    imageLoader: ImageLoader,
    adSelector: AdSelector,
    onRoomLongClick: (ChatRoom) -> Unit,
    onRoomClick: (ChatRoom) -> Unit,
    onProfileIconClick: (Long) -> Unit,
    onDeleteClick: (ChatRoom) -> Unit,
    onMatchCallClick: () -> Unit,
    slideGroup: SlideLayoutGroup = SlideLayoutGroup(),
) : MultiBindingAdapter(
    { RoomHolder(slideGroup, featureConfig, imageLoader, onRoomLongClick, onRoomClick, onProfileIconClick, onDeleteClick) },
    { MatchCallHolder(callButtonStyler, onMatchCallClick) },
    { NativeAdViewHolder(adSelector) }
) {
    var currentUser: User? = null

    // Listeners are wired once in onAttached; each one receives a ChatRoom from
    // setItemClickListener, so nothing item-specific is captured here.
    private class RoomHolder(
        private val slideGroup: SlideLayoutGroup,
        private val featureConfig: FeatureConfig,
        private val imageLoader: ImageLoader,
        private val onRoomLongClick: (ChatRoom) -> Unit,
        private val onRoomClick: (ChatRoom) -> Unit,
        private val onProfileIconClick: (Long) -> Unit,
        private val onDeleteClick: (ChatRoom) -> Unit,
    ) : BindingHolder<ChatRoom>() {
        /**
         * lazyNone inflates the binding on first access, using the holder's inflater and parent.
         */
        override val binding by lazyNone { SlideLayoutBinding.inflate(inflater, parent, false) }

        override fun onAttached() {
            with(binding) {
                textSlideAction.setItemClickListener {
                    // The slide is closed before the delete callback, so the row is not left open
                    // once a delete is requested.
                    slide.close()
                    onDeleteClick(it)
                }
                // Joining the shared group lets the group coordinate this row's slide with the
                // slides of the other rows.
                slideGroup.bindSlide(slide)
                slide.setItemClickListener(onRoomClick)
                // Returning true marks the long press as consumed, so no ordinary click follows
                // it.
                slide.setItemLongClickListener { onRoomLongClick(it); true }
                // The avatar reports only the opponent's user id, not the whole room.
                imageAvatar.setItemClickListener { onProfileIconClick(it.opponentUserId) }
            }
        }

        override fun bindItem(item: ChatRoom) {
            with(binding) {
                // opponentUser may be null; the loader then gets null, and the title and status
                // text come out empty.
                imageLoader.loadProfileImage(item.opponentUser, imageAvatar)
                titleView.text = item.opponentUser?.nickname
                detailView.text = item.opponentUser?.statusText(context.resources, featureConfig)
                root.findViewById<TextView>(R.id.chat_room_last_message).apply {
                    // text is reassigned on every bind, so a room without a last message shows
                    // empty text rather than a recycled row's message.
                    text = item.lastMessage?.text
                    // Visibility is set on every bind, so the view never keeps whatever visibility
                    // an earlier use of the recycled row left.
                    visibility = View.VISIBLE
                }
                root.findViewById<TextView>(R.id.chat_room_unread_count).apply {
                    text = item.unreadCount.toString()
                    // Example: unreadCount 3 shows "3", while 0 hides the badge with GONE, so it
                    // takes no space in the layout.
                    visibility = if (item.unreadCount > 0) View.VISIBLE else View.GONE
                }
            }
        }

        override fun isForItem(item: Any): Boolean = item is ChatRoom
    }

    // Draws the FooterItem as one styled button; the item carries no data, so all setup happens in
    // onAttached and bindItem does nothing.
    private class MatchCallHolder(
        private val callButtonStyler: CallButtonStyler,
        private val onMatchCallClick: () -> Unit,
    ) : BindingHolder<FooterItem>() {
        override val binding by lazyNone { MaterialButtonBinding.inflate(inflater, parent, false) }

        override fun onAttached() {
            callButtonStyler.initMaterialButton(binding.buttonItem)
            binding.buttonItem.setText(StringRes.call)
            binding.buttonItem.setClickAction(onMatchCallClick)
        }

        override fun bindItem(item: FooterItem) = Unit

        override fun isForItem(item: Any): Boolean = item is FooterItem
    }
}
