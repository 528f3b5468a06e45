/*
 * Holder for MoreItem entries that inflates the avatar layout and runs the callback on tap. The
 * click is wired once at attach time, and bindItem does nothing because the item holds no data.
 */
package jp.bralevio.android.core.hima

import jp.bralevio.android.core.binding.AvatarBinding
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setClickAction

class MoreItemView(
    private val onItemClick: () -> Unit
) : BindingHolder<MoreItem>() {
    override val binding: AvatarBinding by lazyNone {
        AvatarBinding.inflate(inflater, parent, false)
    }

    override fun isForItem(item: Any): Boolean = item is MoreItem

    override fun onAttached(): Unit = with(binding) {
        root.setClickAction(onItemClick)
    }

    override fun bindItem(item: MoreItem) = Unit
}
