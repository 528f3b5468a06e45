/*
 * Binds a rules header row by putting the label resource in the subtitle and the value resource in
 * the title; isForItem lets a multi-type adapter route only HeaderAdapter.Item objects to this
 * holder.
 */
package jp.bralevio.android.core.rule

import jp.bralevio.android.core.binding.TextPairBinding
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone

class HeaderAdapter : BindingHolder<HeaderAdapter.Item>() {
    override val binding by lazyNone { TextPairBinding.inflate(inflater, parent, false) }

    override fun bindItem(item: Item) {
        binding.apply {
            subtitleText.setText(item.labelRes)
            titleText.setText(item.valueRes)
        }
    }

    override fun isForItem(item: Any) = item is Item

    class Item(val labelRes: Int, val valueRes: Int)
}
