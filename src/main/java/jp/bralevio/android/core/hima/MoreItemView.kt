package jp.bralevio.android.core.hima

import jp.bralevio.android.core.binding.AvatarBinding
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setClickAction

/**
 * Trailing row after the users. MoreItem carries no data, so binding does nothing and only the
 * click matters.
 */
class MoreItemView(
    private val onItemClick: () -> Unit
) : BindingHolder<MoreItem>() {
    private val binding = lazyNone {
        AvatarBinding.inflate(inflater, parent, false)
    }

    override fun getBinding(): AvatarBinding = binding.value
    override fun isForItem(item: Any): Boolean = item is MoreItem

    override fun onAttached(): Unit = with(getBinding()) {
        setClickAction(root, onItemClick)
    }

    override fun onBindItem(item: MoreItem) = Unit
}
