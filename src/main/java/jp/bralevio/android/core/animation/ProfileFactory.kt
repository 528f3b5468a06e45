/*
 * Abstract factory that subclasses implement to build the profile item binder and the profile
 * background drawable.
 */
package jp.bralevio.android.core.animation

import android.content.Context
import android.graphics.drawable.Drawable
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.profile.UserHolder
import jp.bralevio.android.core.profile.UserProfileView
import jp.bralevio.common.view.BindingHolder

abstract class ProfileFactory {

    /**
     * Receives the GenderSelectionStyle, the loader, the config and the profile view, and produces
     * a BindingHolder for UserHolder items.
     */
    abstract fun createProfileItems(
        style: GenderSelectionStyle,
        imageLoader: ImageLoader,
        featureConfig: FeatureConfig,
        userProfileView: UserProfileView
    ): BindingHolder<UserHolder>

    abstract fun createProfileBackground(context: Context): Drawable

}
