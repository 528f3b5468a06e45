/*
 * Binds one footprint row: the visitor's avatar, nickname, status text and relative visit time,
 * plus an action button. The button's look and its clicks are handled by the shared
 * FootprintPresenter. The binding is inflated lazily on first use. onAttached wires the listeners
 * and hides the button when showAction is false, while bindItem refreshes the content for each
 * item.
 */
package jp.bralevio.android.core.notification.footprint

import androidx.core.view.isVisible
import app.date.relativeTimeFromSeconds
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.binding.ConstraintButtonBinding
import jp.bralevio.android.core.model.Footprint
import jp.bralevio.android.core.model.statusText
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone

class FootprintAdapter(
    private val featureConfig: FeatureConfig,
    private val imageLoader: ImageLoader,
    private val presenter: FootprintPresenter,
    private val showAction: Boolean
): BindingHolder<Footprint>() {

    override val binding by lazyNone {
        ConstraintButtonBinding.inflate(inflater, parent, false)
    }

    override fun isForItem(item: Any): Boolean {
        return (item is Footprint)
    }

    override fun bindItem(item: Footprint) {
        binding.apply {
            // Throws if the footprint has no user; the list presenter drops such footprints when
            // it loads pages.
            val user = item.user!!
            imageLoader.loadProfileImage(user, imageAvatar)
            titleText.text = user.nickname.orEmpty()
            subtitleText.text = user.statusText(resources, featureConfig)
            valueText.text = relativeTimeFromSeconds(item.visitedAt)

            val actionStyle = presenter.getActionStyle(item)
            actionStyle.apply(buttonAction, false)
        }
    }

    override fun onAttached() {
        binding.apply {
            root.setItemClickListener(presenter::onItemClick)
            buttonAction.apply {
                isVisible = showAction
                setItemClickListener(presenter::onItemActionClick)
            }
        }
    }
}
