/*
 * Provides four profile image loaders, each under its own named qualifier. Every lookup must pass
 * a lifetime parameter, which ImageLoader.Factory.forLifetime turns into the underlying loader.
 * The four loaders differ only in their placeholder drawables, and in the case of
 * RoundedImageLoader, in how it draws the image. RoundedImageLoader loads the URL with rounded
 * corners sized to the image span.
 */
package com.elvinix.partychat.di

import android.widget.ImageView
import app.media.imaging.ImageLoader
import com.elvinix.partychat.R
import jp.bralevio.android.core.base.AbstractImageLoader
import jp.bralevio.android.core.common.DefaultImageLoader
import jp.bralevio.android.core.common.ImageViewLoader
import jp.bralevio.android.core.avatar.ImageLoader as ProfileImageLoader
import jp.bralevio.common.view.viewDpToPx
import org.koin.core.qualifier.named
import org.koin.dsl.module

val imageLoaderModule = module {
    // The destructured lifetime must be supplied by the caller, for example with parametersOf,
    // when resolving this qualifier.
    factory<ProfileImageLoader>(qualifier = named("image_loader")) { (lifetime: Any) ->
        RoundedImageLoader(ImageLoader.Factory.forLifetime(lifetime))
    }
    factory<ProfileImageLoader>(qualifier = named("circle_image_loader")) { (lifetime: Any) ->
        ImageViewLoader(ImageLoader.Factory.forLifetime(lifetime),
            femaleIconRes = R.drawable.my_img_placeholder_girl_circle,
            maleIconRes = R.drawable.my_img_placeholder_boy_circle,
            defaultIconRes = R.drawable.my_img_placeholder_boy_circle
        )
    }
    // The same call placeholder is passed three times, so the placeholder does not depend on
    // gender.
    factory<ProfileImageLoader>(qualifier = named("image_loader_call")) { (lifetime: Any) ->
        DefaultImageLoader(ImageLoader.Factory.forLifetime(lifetime),
            R.drawable.my_img_call_placeholder,
            R.drawable.my_img_call_placeholder,
            R.drawable.my_img_call_placeholder
        )
    }
    factory<ProfileImageLoader>(qualifier = named("image_loader_match_call")) { (lifetime: Any) ->
        ImageViewLoader(ImageLoader.Factory.forLifetime(lifetime),
            femaleIconRes = R.drawable.my_img_match_call_placeholder,
            maleIconRes = R.drawable.my_img_match_call_placeholder,
            defaultIconRes = R.drawable.my_img_match_call_placeholder
        )
    }
}

/**
 * Male and default profiles share the boy rounded placeholder, while female profiles get the girl
 * rounded one.
 */
private class RoundedImageLoader(imageLoader: ImageLoader) : AbstractImageLoader(imageLoader,
    maleIconRes = R.drawable.my_img_placeholder_boy_rounded,
    femaleIconRes = R.drawable.my_img_placeholder_girl_rounded,
    defaultIconRes = R.drawable.my_img_placeholder_boy_rounded
) {

    /**
     * The radius is converted from dp to pixels for the target view, giving 12dp for full-span
     * images and 6dp otherwise. The url may be null and is passed through unchanged along with the
     * placeholder.
     */
    override fun loadImage(url: String?, placeholderResId: Int, fullSpan: Boolean, target: ImageView) {
        // Larger corner radius for full-span images
        imageLoader.loadUrlTransformed(target, url,
            radius = target.viewDpToPx(if (fullSpan) 12f else 6f), placeholderResId)
    }

}
