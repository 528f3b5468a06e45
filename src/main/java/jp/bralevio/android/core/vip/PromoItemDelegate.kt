/*
 * Renders one VipFeature as an icon and its text in an image-and-text row. isForItem claims only
 * VipFeature items, and the binding is inflated lazily without attaching it to the parent.
 */
package jp.bralevio.android.core.vip

import jp.bralevio.android.core.binding.ImageTextBinding
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone

class PromoItemDelegate : BindingHolder<VipFeature>() {

    override val binding by lazyNone { ImageTextBinding.inflate(inflater, parent, false) }

    override fun bindItem(item: VipFeature) = with(binding) {
        text.setText(resources.getString(item.textId))
        image.setImageResource(item.iconId)
    }

    override fun isForItem(item: Any): Boolean = item is VipFeature
}
