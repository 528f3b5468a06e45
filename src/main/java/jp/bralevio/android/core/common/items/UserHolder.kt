/*
 * Binds a User into a list row with an avatar, a nickname, a follow-status action button and
 * accept/reject buttons. The constructor lambdas decide per user which buttons show, and their
 * defaults hide all of them. Click listeners and button backgrounds are set once in onAttached,
 * while bindItem only refreshes visibility, text, the avatar image and the action button state.
 */
package jp.bralevio.android.core.common.items

import androidx.core.view.isVisible
import app.ui.drawable.ButtonStateDrawable
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.binding.BarrierListBinding
import jp.bralevio.android.core.common.follow.FollowStatusBinder
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone

/**
 * ユーザ行
 */
class UserHolder(
    private val imageLoader: ImageLoader,
    private val isAcceptRejectVisible: (User) -> Boolean = { _ -> false },
    private val getActionButtonType: (User) -> FollowStatusBinder.FollowState? = { _ -> null },
    private val onItemClick: (User) -> Unit = {},
    private val onItemLongClick: (User) -> Boolean = { _ -> false },
    private val onActionClick: (User) -> Unit = {},
    private val onAcceptClick: (User) -> Unit = {},
    private val onRejectClick: (User) -> Unit = {},
) : BindingHolder<User>() {

    override val binding: BarrierListBinding by lazyNone { BarrierListBinding.inflate(inflater, parent, false) }

    // Built lazily on first use. Its click reads currentItem when the click happens, so one binder
    // serves every user later bound to this holder.
    private val actionController: FollowStatusBinder by lazyNone {
        FollowStatusBinder(
            binding = binding.layoutActionButton
        ) { onActionClick(currentItem) }
    }

    override fun bindItem(item: User) {
        with(binding) {
            val buttonType = getActionButtonType(item)
            val acceptReject = isAcceptRejectVisible(item)
            // With a null type the binder keeps its last state, but the next line hides the
            // button.
            if (buttonType != null) actionController.applyState(buttonType)
            // Accept/reject takes precedence: when acceptReject is true, the action button stays
            // hidden even if a type was returned.
            this.layoutActionButton.actionButton.isVisible = !acceptReject && buttonType != null
            imageAccept.isVisible = acceptReject
            imageReject.isVisible = acceptReject

            title.text = item.nickname

            imageLoader.loadProfileImage(item, imageAvatar)
        }
    }

    override fun isForItem(item: Any) = item is User

    override fun onAttached() {
        with(binding) {
            viewContent.setItemClickListener(onItemClick)
            viewContent.setItemLongClickListener(onItemLongClick)
            imageAccept.setItemClickListener(onAcceptClick)
            // The accept and reject buttons share the buttonBackground colour and differ only in
            // fill colour.
            imageAccept.background = ButtonStateDrawable(
                imageAccept.resources,
                color = ColorRes.buttonBackground,
                fillColor = ColorRes.acceptColor
            )

            imageReject.setItemClickListener(onRejectClick)
            imageReject.background = ButtonStateDrawable(
                imageReject.resources,
                color = ColorRes.buttonBackground,
                fillColor = ColorRes.rejectColor
            )

        }
    }
}
