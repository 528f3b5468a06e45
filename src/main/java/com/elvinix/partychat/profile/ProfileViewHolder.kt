/*
 * Fills a profile header row from a UserHolder, showing the avatar, nickname, status and bio, with
 * a shared "not set" string in place of missing values. It also switches the chat and setting
 * buttons and an ID-check badge according to the presenter's loading state and the feature config.
 * bindItem reads that state again on every bind. Click listeners are set once in onAttached and
 * forward straight to the presenter without any item argument.
 */
package com.elvinix.partychat.profile

import android.view.View
import app.text.collapseNewlines
import com.elvinix.partychat.R
import com.elvinix.partychat.databinding.ItemProfileBinding
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.model.statusText
import jp.bralevio.android.core.profile.UserHolder
import jp.bralevio.android.core.profile.UserProfileView
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.createColorStateList
import jp.bralevio.common.view.getViewColor
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.onClickDebounced

class ProfileViewHolder(
    private val imageLoader: ImageLoader,
    private val featureConfig: FeatureConfig,
    private val presenter: UserProfileView,
) : BindingHolder<UserHolder>() {

    /**
     * The binding is created on first access with the holder's inflater and parent. attachToParent
     * is false, so the view is not added to the parent here.
     */
    override val binding: ItemProfileBinding by lazyNone {
        ItemProfileBinding.inflate(inflater, parent, false)
    }

    override fun bindItem(item: UserHolder) {
        val user = item.user

        imageLoader.loadProfileImage(user, binding.imageAvatar, true)

        // The fallback covers both a null user and a user whose nickname is null.
        binding.textNickname.text = user?.nickname
            ?: context.getString(R.string.common_not_set)

        binding.textStatus.text = user?.statusText(context.resources, featureConfig)
            ?: context.getString(R.string.common_not_set)

        // A null biography becomes an empty string before newlines are collapsed. The bio view is
        // then hidden for null, empty or whitespace-only text.
        val biographyText = user?.biography.orEmpty().collapseNewlines()
        binding.textBio.visibility = if (biographyText.isBlank()) {
            View.GONE
        } else {
            View.VISIBLE
        }
        binding.textBio.text = biographyText

        // This is read once so the two buttons and the badge agree within one bind. They change
        // only when the row is bound again.
        val isLoading = presenter.isLoading()

        binding.buttonChat.visibility = if (isLoading) {
            View.GONE
        } else {
            View.VISIBLE
        }

        binding.buttonSetting.visibility = if (isLoading) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // With the feature enabled and a user who is not verified, the badge is gone when not
        // loading and shown while loading. The user must be non-null in every case.
        val shouldShowBadge = featureConfig.isIdCardCheckEnabled && user != null && (isLoading || user.idVerified)

        binding.imageIdCardCheckBadge.visibility = if (shouldShowBadge) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // Icon and tint are set even when the badge is hidden, so a later bind that shows it
        // starts from current values. A null user takes the checking pair.
        val (imageRes, badgeColorRes) = if (user?.idVerified == true) {
            R.drawable.core_ic_check_circle to R.color.core_id_card_check_status_success
        } else {
            R.drawable.core_ic_important_circle to R.color.core_id_card_check_status_checking
        }
        binding.imageIdCardCheckBadge.setImageResource(imageRes)
        binding.imageIdCardCheckBadge.imageTintList =
            createColorStateList(binding.imageIdCardCheckBadge.getViewColor(badgeColorRes))
    }

    override fun isForItem(item: Any): Boolean = item is UserHolder

    override fun onAttached() {
        binding.imageAvatar.onClickDebounced(presenter::onProfileIconClick)
        binding.imageIdCardCheckBadge.onClickDebounced(presenter::onProfileBadgeClick)
        binding.buttonChat.onClickDebounced(presenter::onProfileChatButtonClick)
        binding.buttonSetting.onClickDebounced(presenter::onProfileSettingClick)
    }
}
