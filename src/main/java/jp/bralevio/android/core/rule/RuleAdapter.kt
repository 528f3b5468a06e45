/*
 * Binds one numbered rule row, with the number in the subtitle and the rule text resource in the
 * title; isForItem claims only RuleAdapter.Item objects.
 */
package jp.bralevio.android.core.rule

import jp.bralevio.android.core.binding.TwoTextBinding
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone

class RuleAdapter : BindingHolder<RuleAdapter.Item>() {
    override val binding by lazyNone { TwoTextBinding.inflate(inflater, parent, false) }

    override fun bindItem(item: Item) {
        binding.apply {
            // The number is turned into a string first, because setText with an Int would read it
            // as a resource ID.
            subtitleText.text = "${item.number}"
            titleText.setText(item.titleRes)
        }
    }

    override fun isForItem(item: Any) = item is Item

    class Item(val number: Int, val titleRes: Int)
}
