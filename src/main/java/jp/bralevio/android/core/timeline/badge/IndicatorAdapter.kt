/*
 * Binds an IndicatorItem into a menu row by setting its four resource ids as images and text
 * color. The row click calls the onClick lambda, which takes no argument.
 */
package jp.bralevio.android.core.timeline.badge

import jp.bralevio.android.core.binding.MenuItemBinding
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.getColorFromContext
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setClickAction

class IndicatorAdapter(
    private val onClick: () -> Unit
) : BindingHolder<IndicatorItem>() {

    override val binding by lazyNone {
        MenuItemBinding.inflate(inflater, parent, false)
    }

    override fun isForItem(item: Any): Boolean {
        return item is IndicatorItem
    }

    override fun bindItem(item: IndicatorItem) {
        binding.run {
            trailingIcon.setImageResource(item.mainIcon)
            logoImage.setImageResource(item.subIcon)

            // textColor is a color resource id, turned into a color value through the context.
            val textColor = context.getColorFromContext(item.textColor)
            captionText.setTextColor(textColor)

            menuButton.setImageResource(item.badgeIcon)
        }
    }

    override fun onAttached() {
        val rootView = binding.root
        // Set once per attached view, not in every bind.
        rootView.setClickAction(onClick)
    }
}
