/*
 * Renders a fixed image-and-text layout for the data-less ClickItem marker, so bindItem has
 * nothing to copy. The only behaviour is a debounced root click, wired once in onAttached after
 * the base setup, that calls onItemClick.
 */
package jp.bralevio.android.core.common.items

import jp.bralevio.android.core.binding.ImageTextViewBinding
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.onClickDebounced

internal class ClickableHolder(
    private val onItemClick: () -> Unit
) : BindingHolder<ClickableHolder.ClickItem>() {

    override val binding: ImageTextViewBinding by lazyNone { ImageTextViewBinding.inflate(inflater, parent, false) }

    override fun bindItem(item: ClickItem) {

    }

    override fun isForItem(item: Any) = item is ClickItem

    override fun onAttached() {
        with(binding) {
            super.onAttached()
            root.onClickDebounced { onItemClick() }
        }
    }

    class ClickItem
}
