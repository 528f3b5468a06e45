package jp.bralevio.android.core.common.items

import androidx.core.view.isVisible
import jp.bralevio.android.core.binding.SwitchLayoutBinding
import jp.bralevio.android.core.common.list.MenuItem2
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.createColorStateList
import jp.bralevio.common.view.getViewColor
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setClickAction

internal class CheckableRowHolder : BindingHolder<MenuItem2>() {

    override val binding: SwitchLayoutBinding by lazyNone { SwitchLayoutBinding.inflate(inflater, parent, false) }

    override fun bindItem(item: MenuItem2) {
        with(binding) {

            // A non-empty customTitle takes priority. Otherwise the string resource from titleRes
            // is shown.
            if (item.customTitle.isNotEmpty()) {
                valueView.setText(item.customTitle)
            } else {
                valueView.setText(item.titleRes)
            }
            // An iconRes of 0 means no icon. The view is hidden and no resource is loaded.
            val hasIcon = item.iconRes != 0
            imageIcon.isVisible = hasIcon
            if (hasIcon) {
                imageIcon.setImageResource(item.iconRes)
            }
            switchCompat.isChecked = item.isChecked
            switchCompat.isEnabled = item.enabled

            // A labelRes of 0 means no label. The text is cleared so a recycled row shows no
            // stale label.
            val hasLabel = item.labelRes != 0
            labelView.isVisible = hasLabel
            labelView.text = if (hasLabel) labelView.context.getString(item.labelRes) else ""
            labelView.setTextColor(labelView.getViewColor(item.labelTextColor))
            labelView.backgroundTintList = createColorStateList(labelView.getViewColor(item.labelBackgroundColor))

            container.isEnabled = item.enabled
            // Every child follows the enabled state, not just the container.
            for (index in 0 until container.childCount) {
                container.getChildAt(index).isEnabled = item.enabled
            }
            container.setClickAction(item.onClick)
        }
    }

    override fun isForItem(item: Any) = item is MenuItem2

    /**
     * Items with the same titleRes get the same id.
     */
    override fun getItemId(item: Any): Long {
        return (item as MenuItem2).titleRes.toLong()
    }

    override fun onAttached() {
        // The switch only shows the state. Taps reach the container's click action instead of
        // toggling it.
        binding.switchCompat.isClickable = false
    }
}
