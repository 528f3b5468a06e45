/*
 * Binds one UserWrapper into a grid cell showing the user's avatar and an online indicator.
 * bindItem needs item.user to be non-null, because checkNotNull throws otherwise. It sets the
 * indicator's activated state from isOnline. onAttached sends cell clicks to the listener and
 * gives the indicator a tint list, whose activated colour appears for online users.
 */
package jp.bralevio.android.core.himausers

import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.binding.TwoImageBinding
import jp.bralevio.android.core.model.UserWrapper
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.createColorStateList
import jp.bralevio.common.view.getColorFromContext
import jp.bralevio.common.view.lazyNone

class UserHolder(private val imageLoader: ImageLoader, private val himaUsersPresenter: UserListener) :
    BindingHolder<UserWrapper>() {
    override val binding by lazyNone { TwoImageBinding.inflate(inflater, parent, false) }

    override fun isForItem(item: Any) = item is UserWrapper

    override fun bindItem(item: UserWrapper) {
        val target = binding.imageAvatar
        checkNotNull(item.user).apply {
            imageLoader.loadProfileImage(this, target)
            // Activated selects the indicatorActivated tint from the list set in onAttached.
            binding.imageTwo.isActivated = isOnline
        }
    }

    override fun onAttached() {
        binding.root.setItemClickListener { click ->
            himaUsersPresenter.onItemClick(click)
        }
        binding.imageTwo.apply {
            imageTintList =
                createColorStateList(
                    context.getColorFromContext(ColorRes.indicatorDefault),
                    activated = context.getColorFromContext(ColorRes.indicatorActivated)
                )
        }
    }
}
