package jp.bralevio.android.core.common.list

import jp.bralevio.android.core.ColorRes

/**
 * createSettingItem also uses visible as the setting's current on state.
 */
class MenuItem2(
    val iconRes: Int,
    val itemId: Int = 0,
    val customTitle: String = "",
    val textColor: Int = 0,
    val textSize: Int = ColorRes.menuText,
    val iconTint: Int = ColorRes.menuIconTint,
    val enabled: Boolean = true,
    val visible: Boolean,
    val onClick: () -> Unit,
)
