/*
 * Binds a plain setting row onto the shared switch layout, showing a title, an optional value
 * text, and chevron and badge icons. The switch is always hidden, and taps on the row go to the
 * item's action with debouncing.
 */
package jp.bralevio.android.core.setting.viewholder

import android.view.View
import jp.bralevio.android.core.binding.SwitchConstraintBinding
import jp.bralevio.android.core.setting.SettingItem
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.onClickDebounced

internal class SettingItemViewHolder : BindingHolder<SettingItem>() {
    private val bindingLazy by lazyNone { SwitchConstraintBinding.inflate(inflater, parent, false) }
    override val binding: SwitchConstraintBinding get() = bindingLazy

    override fun bindItem(item: SettingItem) = with(binding) {
        titleText.text = item.title
        val valueText = item.value()
        textSettingValue.text = valueText
        // An empty value string removes the value text from the layout, so the row shows only its
        // title.
        textSettingValue.visibility = if (valueText.isNotEmpty()) View.VISIBLE else View.GONE

        // The chevron shows only for enabled items.
        imageChevronRightIcon.visibility = if (item.isEnabled) View.VISIBLE else View.GONE
        imageImportantIcon.visibility = if (item.isBadged) View.VISIBLE else View.GONE
        switchSetting.visibility = View.GONE

        layoutButton.onClickDebounced(item.onClick)
    }

    override fun isForItem(item: Any) = item is SettingItem

}
