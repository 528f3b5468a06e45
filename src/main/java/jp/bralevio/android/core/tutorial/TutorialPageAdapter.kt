/*
 * Renders one Counters item as a tutorial page: total is used as the image resource, page as the
 * subtitle string, and limit as a format string.
 */
package jp.bralevio.android.core.tutorial

import jp.bralevio.android.core.binding.PhotoTextBinding
import jp.bralevio.android.core.model.Counters
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone

class TutorialPageAdapter : BindingHolder<Counters>() {
  override val binding by lazyNone {
    PhotoTextBinding.inflate(inflater, parent, false)
  }

  override fun isForItem(item: Any): Boolean {
    return item is Counters
  }

  override fun bindItem(item: Counters): Unit = binding.run {
    // Each string resource in ids is resolved and passed, in order, as a format argument for
    // limit; null ids gives no arguments.
    val args = item.ids.orEmpty()
        .map { context.getString(it) }
        .toTypedArray()
    photo.setImageResource(item.total)
    subtitle.setText(item.page)
    title.text = context.getString(item.limit, *args)
  }
}
