/*
 * Shows a settings row whose content is inflated from the item's layout resource into a frame, and
 * sends debounced taps on the frame to the item's click action.
 */
package jp.bralevio.android.core.setting.viewholder

import android.view.LayoutInflater
import jp.bralevio.android.core.binding.FrameBinding
import jp.bralevio.android.core.setting.IconButtonItem
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.onClickDebounced

internal class InflatedItemViewHolder : BindingHolder<IconButtonItem>() {
    private val bindingLazy by lazyNone { FrameBinding.inflate(inflater, parent, false) }
    override val binding: FrameBinding get() = bindingLazy

    override fun bindItem(item: IconButtonItem) = with(binding) {
        // Clearing first keeps a recycled holder from stacking layouts left by earlier items.
        root.removeAllViews()
        LayoutInflater.from(context).inflate(item.iconRes, root, true)
        root.onClickDebounced(item.onClick)
    }

    override fun isForItem(item: Any) = item is IconButtonItem
}
