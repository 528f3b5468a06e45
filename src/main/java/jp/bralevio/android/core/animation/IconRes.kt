/*
 * Pairs an image loader component name with a nullable resource id; both are read-only.
 */
package jp.bralevio.android.core.animation

class IconRes(
    val imageLoaderComponentName: String,
    val resId: Int?
)
