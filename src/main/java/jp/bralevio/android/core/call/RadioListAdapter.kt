/*
 * Binds one radio-style option row, with its text and icon taken from the item. The tint of a
 * separate image is chosen by the isItemSelected callback, not by the item's own isSelected field.
 * Clicks on the row go to onItemClick, wired once in onAttached.
 */
package jp.bralevio.android.core.call

import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.binding.RadioButtonBinding2
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.createColorStateList
import jp.bralevio.common.view.getColorFromContext
import jp.bralevio.common.view.getViewDrawable
import jp.bralevio.common.view.lazyNone

class RadioListAdapter(
    private val onItemClick: (RadioListAdapter.RadioItem) -> Unit,
    private val isItemSelected: (RadioListAdapter.RadioItem) -> Boolean
) : BindingHolder<RadioListAdapter.RadioItem>() {

    override val binding by lazyNone { RadioButtonBinding2.inflate(inflater, parent, false) }

    override fun bindItem(item: RadioItem) {
        with(binding.radioButton) {
            text = item.message
            buttonDrawable = getViewDrawable(item.iconRes)
        }
        // Selection is asked of the callback on each bind, so a new choice shows only after the
        // row is bound again.
        val colorRes = if (isItemSelected(item)) ColorRes.accent else ColorRes.neutral
        binding.image.imageTintList = createColorStateList(context.getColorFromContext(colorRes))
    }

    override fun isForItem(item: Any): Boolean {
        return item is RadioItem
    }

    override fun onAttached() {
        binding.root.setItemClickListener(onItemClick)
    }

    class RadioItem(val message: String, val iconRes: Int, val isSelected: Boolean)
}
