/*
 * Pairs an image loader component name with an optional resource id, which may be null.
 */
package jp.bralevio.android.core.animation

class AvatarIconRes(
    val imageLoaderComponentName: String,
    val resId: Int?
)
