/*
 * Loads an image URL into an ImageView through the injected loader with a placeholder, while the
 * icon resources go straight to the base class.
 */
package jp.bralevio.android.core.common

import android.widget.ImageView
import androidx.annotation.DrawableRes
import app.media.imaging.ImageLoader
import jp.bralevio.android.core.base.AbstractImageLoader

class ImageViewLoader(
    defaultImageLoader: ImageLoader,
    @DrawableRes maleIconRes: Int,
    @DrawableRes femaleIconRes: Int,
    @DrawableRes defaultIconRes: Int,
) : AbstractImageLoader(
    defaultImageLoader, maleIconRes, femaleIconRes, defaultIconRes
) {

    override fun loadImage(
        url: String?,
        @DrawableRes placeholderRes: Int,
        isCircle: Boolean,
        target: ImageView,
    ) {
        // Only the target, URL and placeholder reach the loader, and isCircle is not passed on.
        imageLoader.loadInto(target, url, placeholderRes)
    }
}
