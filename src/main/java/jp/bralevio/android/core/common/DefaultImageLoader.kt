/*
 * Image loader that sends every request to the inherited imageLoader through loadUrlTransformed.
 */
package jp.bralevio.android.core.common

import android.widget.ImageView
import app.media.imaging.ImageLoader
import jp.bralevio.android.core.base.AbstractImageLoader

class DefaultImageLoader(
    defaultImageLoader: ImageLoader,
    maleIconRes: Int,
    femaleIconRes: Int,
    defaultIconRes: Int
) : AbstractImageLoader(defaultImageLoader, maleIconRes, femaleIconRes, defaultIconRes) {

    /**
     * useCache is not read; url, which may be null, and iconRes are passed through unchanged.
     */
    override fun loadImage(url: String?, iconRes: Int, useCache: Boolean, target: ImageView) {
        imageLoader
            .loadUrlTransformed(target, url, iconRes)
    }
}
