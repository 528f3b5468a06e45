/*
 * Holds an inflated ImageDetailBinding, exposed as binding, and fills it with a user's avatar,
 * nickname and status text.
 */
package jp.bralevio.android.core.common

import android.content.Context
import android.view.LayoutInflater
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.binding.ImageDetailBinding
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.model.statusText
import jp.bralevio.common.view.setClickAction

class UserInfoView(
    private val context: Context,
    private val imageLoader: ImageLoader,
    private val featureConfig: FeatureConfig
) {
    /**
     * Inflated without a parent when the object is constructed, so the views exist before bind is
     * called.
     */
    val binding = ImageDetailBinding.inflate(LayoutInflater.from(context))

    fun setMessage(message: String) {
        // The title is set only here; bind leaves it unchanged.
        binding.titleText.text = message
    }

    fun setAvatarClickAction(action: () -> Unit) {
        binding.imageAvatar.setClickAction(action)
    }

    fun bind(user: User) {
        imageLoader.loadProfileImage(user, binding.imageAvatar)
        binding.subtitleText.text = user.nickname
        binding.detailText.text = user.statusText(context.resources, featureConfig)
    }
}
