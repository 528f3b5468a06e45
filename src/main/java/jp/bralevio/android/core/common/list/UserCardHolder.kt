/*
 * Shows one user as a card with avatar, nickname, biography and one action button, using handlers
 * given at construction. onAttached wires the handlers that do not depend on the item, and
 * bindItem fills the views for each user. bindItem compares the shown user with the current user:
 * for oneself the button opens the profile and the menu is hidden, for anyone else it opens a
 * chat.
 */
package jp.bralevio.android.core.common.list

import androidx.core.view.isVisible
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.binding.FrameCardBinding
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.model.UserWrapper
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setClickAction

class UserCardHolder(
    private val userInteractor: UserInteractor,
    private val imageLoader: ImageLoader,
    private val onBackgroundClick: () -> Unit,
    private val onProfileClick: (UserWrapper) -> Unit,
    private val onChatClick: (UserWrapper) -> Unit,
    private val onMenuClick: (UserWrapper) -> Unit,
) : BindingHolder<UserWrapper>() {

    private val lazyBinding = lazyNone { FrameCardBinding.inflate(inflater, parent, false) }
    override val binding: FrameCardBinding get() = lazyBinding.value

    override fun isForItem(item: Any): Boolean = item is UserWrapper

    override fun onAttached() {
        binding.apply {
            constraintContainer.clipToOutline = true
            layoutBackground.setClickAction(onBackgroundClick)

            imageAvatar.setItemClickListener(onProfileClick)
            buttonMenu.setItemClickListener(onMenuClick)
        }
    }

    override fun bindItem(item: UserWrapper) {
        binding.apply {
            val authUser = item.user ?: return@apply
            imageLoader.loadProfileImage(authUser, imageAvatar)

            subtitleText.text = authUser.nickname ?: ""

            // A null or empty biography falls back to the noBiography string.
            titleText.text = authUser.biography?.takeIf { it.isNotEmpty() }
                ?: context.getString(StringRes.noBiography)

            val myId = userInteractor.currentUser?.id
            // With no current user myId is null, so the card counts as someone else's unless
            // authUser.id is null as well.
            val isMine = (myId == authUser.id)

            buttonMenu.isVisible = !isMine

            button.setText(if (isMine) StringRes.profileButton else StringRes.chatButton)
            button.setItemClickListener(
                if (isMine) {
                    onProfileClick
                } else {
                    onChatClick
                },
            )
        }
    }
}
