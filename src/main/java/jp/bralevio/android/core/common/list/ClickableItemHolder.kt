/*
 * Binds a ClickableItem onto a CardItemBinding: the icon shows only for a nonzero resource and is
 * tinted only for a nonzero tint, titleRes fills subtitle (empty when the string lookup gives
 * null), endText fills title, and the root runs onClick. The binding is inflated on first access,
 * so inflater and parent must be ready by then.
 */
package jp.bralevio.android.core.common.list

import androidx.core.view.isVisible
import jp.bralevio.android.core.binding.CardItemBinding
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.createColorStateList
import jp.bralevio.common.view.getContextString
import jp.bralevio.common.view.getViewColor
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setClickAction

class ClickableItemHolder : BindingHolder<ClickableItem>() {

    private val lazyBinding = lazyNone { CardItemBinding.inflate(inflater, parent, false) }
    override val binding: CardItemBinding get() = lazyBinding.value

    override fun isForItem(item: Any) = item is ClickableItem

    override fun bindItem(item: ClickableItem) {
        binding.apply {
            thumbnail.apply {
                isVisible = (item.iconRes != 0)
                if (!isVisible) return@apply

                setImageResource(item.iconRes)
                if (item.iconTint != 0) {
                    imageTintList = createColorStateList(getViewColor(item.iconTint))
                }
            }
            subtitle.text = subtitle.context.getContextString(item.titleRes) ?: ""
            imageIndicator.isVisible = item.showIndicator
            title.text = item.endText
            root.setClickAction(item.onClick)
        }
    }

    /**
     * Ids come from titleRes, so two rows with the same title get the same id.
     */
    override fun getItemId(
        item: Any,
    ): Long = (item as ClickableItem).titleRes.toLong()
}
