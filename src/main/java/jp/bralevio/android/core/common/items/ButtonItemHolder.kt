/*
 * Shows an ActionItem as a material button whose text is resolved from the item against the view's
 * resources. The click listener is set once in onAttached, and a click runs the item's own onClick
 * and then afterOnClick.
 */
package jp.bralevio.android.core.common.items

import app.navigation.dialog.ActionItem
import jp.bralevio.android.core.binding.MaterialButtonBinding
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone

internal class ButtonItemHolder(
    private val afterOnClick: () -> Unit
) : BindingHolder<ActionItem>() {

    override val binding: MaterialButtonBinding by lazyNone { MaterialButtonBinding.inflate(inflater, parent, false) }

    override fun bindItem(item: ActionItem) {
        with(binding) {
            buttonItem.text = item.resolveText(resources)
        }
    }

    override fun isForItem(item: Any) = item is ActionItem

    override fun onAttached() {
        binding.buttonItem.setItemClickListener {
            it.onClick()
            afterOnClick()
        }
    }

}
