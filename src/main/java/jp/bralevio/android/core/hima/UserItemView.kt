/*
 * Renders a UserWrapper as avatar, nickname and online dot, and passes the clicked item to the
 * callback. Click and tint setup happen once in onAttached, while bindItem only updates the
 * per-user values.
 */
package jp.bralevio.android.core.hima

import androidx.core.view.isGone
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.binding.ItemUserBinding
import jp.bralevio.android.core.model.UserWrapper
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.createColorStateList
import jp.bralevio.common.view.getColorFromContext
import jp.bralevio.common.view.lazyNone

class UserItemView(
    private val imageLoader: ImageLoader,
    private val onItemClick: (UserWrapper) -> Unit,
    private val showOnlineStatus: Boolean
) : BindingHolder<UserWrapper>() {

    override val binding: ItemUserBinding by lazyNone {
        ItemUserBinding.inflate(inflater, parent, false)
    }


    override fun bindItem(item: UserWrapper): Unit = with(binding) {
        val user = item.user
        imageLoader.loadProfileImage(user, imageAvatar)
        // Activated only for a non-null online user; a null user shows the off color and an empty
        // nickname.
        imageOnline.isActivated = user?.isOnline == true
        textNickname.text = user?.nickname.orEmpty()
    }

    override fun isForItem(item: Any): Boolean = item is UserWrapper

    override fun onAttached(): Unit = with(binding) {
        root.setItemClickListener(onItemClick)

        imageOnline.run {
            // When showOnlineStatus is false the dot is hidden entirely. Otherwise the tint list
            // picks the on color while activated and the off color otherwise, so bindItem switches
            // colors just by setting isActivated.
            isGone = !showOnlineStatus
            val ctx = context
            imageTintList = createColorStateList(
                ctx.getColorFromContext(ColorRes.onlineIndicatorOff),
                activated = ctx.getColorFromContext(ColorRes.onlineIndicatorOn)
            )
        }
    }
}
