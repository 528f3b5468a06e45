/*
 * Shows a category heading as a single text view, centered when the item's visible flag is set and
 * start-aligned otherwise, with no click handling.
 */
package jp.bralevio.android.core.setting.viewholder

import android.view.Gravity
import jp.bralevio.android.core.binding.TextOnlyBinding
import jp.bralevio.android.core.setting.CategoryItem
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone

internal class TextItemViewHolder : BindingHolder<CategoryItem>() {
    private val bindingLazy by lazyNone { TextOnlyBinding.inflate(inflater, parent, false) }
    override val binding: TextOnlyBinding get() = bindingLazy

    override fun bindItem(item: CategoryItem) = with(binding) {
        textView.text = item.title
        textView.gravity = if (item.isVisible) Gravity.CENTER else Gravity.START
    }

    override fun isForItem(item: Any) = item is CategoryItem
}
