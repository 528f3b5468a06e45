/*
 * Holds an image loader component name plus optional placeholder and fallback resource ids.
 */
package jp.bralevio.android.core.activitylist

import jp.bralevio.android.core.StringRes

class ImageLoaderConfig(
    val imageLoaderComponentName: String,
    val placeholderRes: Int? = null,
    val fallbackRes: Int = StringRes.image_loader_fallback
)
