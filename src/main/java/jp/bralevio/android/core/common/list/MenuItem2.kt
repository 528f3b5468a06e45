package jp.bralevio.android.core.common.list

import jp.bralevio.android.core.ColorRes

/**
 * createSettingItem passes its visible as isChecked, the setting's current on state.
 */
class MenuItem2(
    val titleRes: Int,
    val iconRes: Int = 0,
    val customTitle: String = "",
    val labelRes: Int = 0,
    val labelBackgroundColor: Int = ColorRes.menuText,
    val labelTextColor: Int = ColorRes.menuIconTint,
    val enabled: Boolean = true,
    val isChecked: Boolean,
    val onClick: () -> Unit,
)
