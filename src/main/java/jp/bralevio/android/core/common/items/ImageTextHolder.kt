/*
 * Binds an ActionRow into a linear layout with an icon, three text views and a tinted title. Every
 * field is set again on each bind, so a recycled view shows the current row's values.
 */
package jp.bralevio.android.core.common.items

import jp.bralevio.android.core.binding.LinearLayoutBinding
import jp.bralevio.android.core.common.list.ActionRow
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.createColorStateList
import jp.bralevio.common.view.getViewColor
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setClickAction

internal class ImageTextHolder : BindingHolder<ActionRow>() {

    override val binding: LinearLayoutBinding by lazyNone { LinearLayoutBinding.inflate(inflater, parent, false) }

    override fun bindItem(item: ActionRow) {
        with(binding) {
            icon.setImageResource(item.iconRes)
            detailText.setText(item.titleRes)
            subtitleText.setText(item.paddingStart)
            // The click action is set in bindItem rather than in onAttached because it comes from
            // the row's own onItemClick.
            titleText.setClickAction(item.onItemClick)
            titleText.setText(item.paddingEnd)
            titleText.backgroundTintList = createColorStateList(titleText.getViewColor(item.paddingTop))
        }
    }

    override fun isForItem(item: Any) = item is ActionRow

}
