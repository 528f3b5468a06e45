/*
 * Binds a toggle row on the shared switch layout. The switch starts from the item's current value
 * and reports changes through the item's callback, and a tap anywhere on the row toggles it. The
 * listener is cleared on recycle, so a reused holder won't report changes to the old item.
 */
package jp.bralevio.android.core.setting.viewholder

import android.view.View
import jp.bralevio.android.core.binding.SwitchConstraintBinding
import jp.bralevio.android.core.setting.SwitchItem
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setClickAction

internal class SwitchItemViewHolder : BindingHolder<SwitchItem>() {
    private val bindingLazy by lazyNone { SwitchConstraintBinding.inflate(inflater, parent, false)  }
    override val binding: SwitchConstraintBinding get() = bindingLazy

    override fun bindItem(item: SwitchItem) = with(binding) {
        titleText.text = item.title
        imageChevronRightIcon.visibility = View.GONE
        imageImportantIcon.visibility = View.GONE
        // The state is set before the new listener is attached, so this assignment doesn't reach
        // the new item's callback.
        switchSetting.isChecked = item.valueSource()
        switchSetting.setOnCheckedChangeListener { _, isChecked ->
            item.onValueChanged(isChecked)
        }
    }

    override fun isForItem(item: Any) = item is SwitchItem

    override fun onAttached() = with(binding) {
        root.setClickAction {
            switchSetting.toggle()
        }
        textSettingValue.visibility = View.GONE
    }

    override fun onViewRecycled() = with(binding) {
        switchSetting.setOnCheckedChangeListener(null)
    }

}
