/*
 * Plain data for one settings row: title, lazily read value, flags, click action.
 */
package jp.bralevio.android.core.setting

class SettingItem(
    val title: String,
    val value: () -> String = { "" },
    val isEnabled: Boolean = false,
    val isBadged: Boolean = false,
    val onClick: () -> Unit
)
