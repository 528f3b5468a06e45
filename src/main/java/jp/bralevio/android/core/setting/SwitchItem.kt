/*
 * Plain data for a toggle row: title, current-value reader, change handler.
 */
package jp.bralevio.android.core.setting

class SwitchItem(
    val title: String,
    val valueSource: () -> Boolean,
    val onValueChanged: (Boolean) -> Unit
)
