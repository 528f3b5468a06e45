/*
 * Binds LabelStyle items to a TextView built in code rather than inflated. bindItem reapplies the
 * item's styling: full span in a staggered grid, text, size, colour, background and dp padding.
 * Item IDs come from textResId, so labels sharing a resource share an ID.
 */
package jp.bralevio.common.view

import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.navigation.dialog.LabelStyle
import androidx.viewbinding.ViewBinding

class TextItemBinder : BindingHolder<LabelStyle>() {
    /**
     * The view is created on first access of textView, not when the binder is constructed.
     */
    private val textViewLazy = lazyNone {
        TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
    }
    private val textView: TextView
        get() = textViewLazy.value

    override val binding: ViewBinding = ViewBinding {
        textView
    }

    override fun bindItem(item: LabelStyle) {
        textView.apply {
            (layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan =
                item.bold
            // fallbackText is used when getResourceString yields null.
            text = resources.getResourceString(
                item.textResId
            ) ?: item.fallbackText
            gravity = Gravity.CENTER_VERTICAL
            setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                item.textSizeSp.toFloat()
            )
            setTextColor(
                getViewColor(item.colorResId)
            )
            setBackgroundResource(item.styleResId)
            setPadding(
                viewDpToPx(item.paddingStart),
                viewDpToPx(item.paddingTop),
                viewDpToPx(item.paddingEnd),
                viewDpToPx(item.paddingBottom)
            )
        }
    }

    override fun isForItem(item: Any): Boolean =
        item is LabelStyle

    /**
     * This is an unchecked cast that throws ClassCastException for anything other than a
     * LabelStyle.
     */
    override fun getItemId(item: Any): Long =
        (item as LabelStyle).textResId.toLong()
}
