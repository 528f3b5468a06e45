/*
 * Binds one blocked user into a row that slides open to reveal an action, which reports the user
 * back for unblocking.
 */
package jp.bralevio.android.core.setting.block

import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.binding.SlideLayoutBinding
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.model.statusText
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.SlideLayoutGroup
import jp.bralevio.common.view.lazyNone

internal class BlockedUserDelegate(
    private val slideHelper: SlideLayoutGroup,
    private val featureConfig: FeatureConfig,
    private val imageLoader: ImageLoader,
    private val onSlideActionClick: (User) -> Unit
) : BindingHolder<User>() {

    override val binding by lazyNone {
        SlideLayoutBinding.inflate(inflater, parent, false)
    }

    override fun onAttached() {
        with(binding) {
            textSlideAction.setItemClickListener {
                // The slide is closed before the callback runs, so the row is not left open while
                // the unblock request is in flight.
                slide.close()
                onSlideActionClick(it)
            }
            // Every row registers its slide with the same SlideLayoutGroup that the fragment
            // passes in.
            slideHelper.bindSlide(slide)
        }
    }

    override fun bindItem(item: User) {
        with(binding) {
            imageLoader.loadProfileImage(item, imageAvatar)
            titleView.text = item.nickname
            // The status text is built from the user with the context's resources and the injected
            // featureConfig.
            detailView.text = item.statusText(context.resources, featureConfig)
        }
    }

    override fun isForItem(item: Any): Boolean = item is User
}
