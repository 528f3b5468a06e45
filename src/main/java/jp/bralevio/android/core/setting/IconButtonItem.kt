/*
 * Plain data pairing an icon resource with its click action.
 */
package jp.bralevio.android.core.setting

class IconButtonItem(
    val iconRes: Int,
    val onClick: () -> Unit
)
