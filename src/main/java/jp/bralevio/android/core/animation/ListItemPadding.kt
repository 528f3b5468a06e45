/*
 * Groups five padding values, each defaulting to a DrawableRes constant and overridable by name.
 */
package jp.bralevio.android.core.animation

import jp.bralevio.android.core.DrawableRes

class ListItemPadding(
    val paddingStart: Int = DrawableRes.L,
    val paddingTop: Int = DrawableRes.N,
    val paddingEnd: Int = DrawableRes.M,
    val paddingBottom: Int = DrawableRes.O,
    val paddingExtra: Int = DrawableRes.P,
)
