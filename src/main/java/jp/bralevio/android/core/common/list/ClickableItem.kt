/*
 * Data for one clickable row; ClickableItemHolder hides the icon while iconRes stays 0.
 */
package jp.bralevio.android.core.common.list

import jp.bralevio.android.core.ColorRes

class ClickableItem(
    val titleRes: Int,
    val iconRes: Int = 0,
    val showIndicator: Boolean = false,
    val endText: String = "",
    val iconTint: Int = ColorRes.itemIconTint,
    val onClick: () -> Unit,
)
