/*
 * Plugs profile visuals into ProfileFactory: a tinted settings icon as the profile background and
 * ProfileViewHolder as the item binder.
 */
package com.elvinix.partychat.imageconfig

import android.content.Context
import android.graphics.drawable.Drawable
import app.ui.drawable.tinted
import com.elvinix.partychat.R
import com.elvinix.partychat.profile.ProfileViewHolder
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.animation.ProfileFactory
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.profile.UserHolder
import jp.bralevio.android.core.profile.UserProfileView
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.getColorFromContext
import jp.bralevio.common.view.getContextDrawable

class ProfileFeatureConfig : ProfileFactory() {
    /**
     * The settings icon is tinted with a color meant for dark surfaces, and both are resolved from
     * the passed context.
     */
    override fun createProfileBackground(context: Context): Drawable {
        return context.getContextDrawable(R.drawable.my_ic_settings).tinted(context.getColorFromContext(R.color.core_ic_on_dark))
    }

    /**
     * Only the image loader, feature config and presenter reach ProfileViewHolder; the
     * GenderSelectionStyle argument is accepted to match the override but not passed on.
     */
    override fun createProfileItems(viewConfig: GenderSelectionStyle, imageLoader: ImageLoader, featureConfig: FeatureConfig, presenter: UserProfileView): BindingHolder<UserHolder> {
        return ProfileViewHolder(imageLoader, featureConfig, presenter)
    }
}
