/*
 * Binds one LabelPair to an inflated TitlePairBinding row, setting the title and summary string
 * resources on its two text views; isForItem makes the multi-type adapter send only LabelPair
 * items here.
 */
package jp.bralevio.android.core.intro

import jp.bralevio.android.core.binding.TitlePairBinding
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone

class LabelAdapter : BindingHolder<LabelPair>() {
  override val binding by lazyNone {
    TitlePairBinding.inflate(inflater, parent, false)
  }

  override fun isForItem(item: Any): Boolean {
    return item is LabelPair
  }

  override fun bindItem(item: LabelPair) {
    binding.apply {
      titleView.setText(item.titleRes)
      subtitleView.setText(item.summaryRes)
    }
  }
}
