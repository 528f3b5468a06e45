/*
 * Binds one User into a card: profile image, online-status badge, optional ID-verification badge,
 * nickname and status text. Whether the badge shows, and what a click does, are decided by the
 * ListActions presenter passed in.
 */
package jp.bralevio.android.core.search

import android.view.View
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.binding.CardImageBinding
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.model.statusText
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.createColorStateList
import jp.bralevio.common.view.getViewColor
import jp.bralevio.common.view.lazyNone

class UserItemDelegate(
    private val imageLoader: ImageLoader,
    private val featureConfig: FeatureConfig,
    private val searchPresenter: ListActions
) : BindingHolder<User>() {

    override val binding: CardImageBinding by lazyNone { CardImageBinding.inflate(inflater, parent, false) }

    override fun bindItem(item: User) {
        with(binding) {
            imageLoader.loadProfileImage(item, this.imageAvatar)
            badgeImage.visibility = if (searchPresenter.isBadgeVisible()) View.VISIBLE else View.GONE
            val colorId = if (item.isOnline) ColorRes.statusOnline else ColorRes.statusOffline
            // The tint is set whether or not the badge is visible, from the user's online state.
            badgeImage.imageTintList = createColorStateList(badgeImage.getViewColor(colorId))
            // Shown only when the feature flag is on and the user is verified; both branches set
            // visibility, so a reused holder does not keep the previous user's state.
            imageIdCardCheckBadge.visibility =
                    if (featureConfig.isIdVerificationEnabled() && item.idVerified) View.VISIBLE else View.GONE
            titleText.text = item.nickname
            subtitleText.text = item.statusText(resources, featureConfig)
        }
    }

    override fun isForItem(item: Any): Boolean = item is User

    override fun onAttached() {
        // Set once when attached; whatever the listener receives is passed to onItemClick.
        binding.root.setItemClickListener { searchPresenter.onItemClick(it) }
    }
}
