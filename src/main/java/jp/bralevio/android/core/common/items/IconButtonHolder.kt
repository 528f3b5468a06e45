/*
 * Shows a PositionedItem as a material button with the wrapped item's text, item.row as the icon
 * resource and item.column as an optional icon tint. Clicks, wired once in onAttached, run the
 * wrapped item's onClick and then afterOnClick.
 */
package jp.bralevio.android.core.common.items

import app.navigation.dialog.PositionedItem
import jp.bralevio.android.core.binding.MaterialButtonBinding
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.createColorStateList
import jp.bralevio.common.view.getViewColor
import jp.bralevio.common.view.lazyNone

internal class IconButtonHolder(
    private val afterOnClick: () -> Unit
) : BindingHolder<PositionedItem>() {

    override val binding: MaterialButtonBinding by lazyNone { MaterialButtonBinding.inflate(inflater, parent, false) }

    override fun bindItem(item: PositionedItem) {
        with(binding.buttonItem) {
            text = item.item.resolveText(resources)
            setIconResource(item.row)
            // A column of 0 leaves iconTint null; any other value is resolved through getViewColor
            // on this button and wrapped in a ColorStateList.
            iconTint = takeUnless { item.column == 0 }?.let { createColorStateList(it.getViewColor(item.column)) }
        }
    }

    override fun isForItem(item: Any) = item is PositionedItem

    override fun onAttached() {
        with(binding.buttonItem) {
            setItemClickListener {
                it.item.onClick()
                afterOnClick()
            }
        }
    }

}
