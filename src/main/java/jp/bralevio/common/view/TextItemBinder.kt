package jp.bralevio.common.view

import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.navigation.dialog.LabelStyle
import c.x.a

class TextItemBinder : BindingHolder<LabelStyle>() {
    /**
     * Built lazily on first access, using the holder's context.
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

    override val binding: a = a {
        textView
    }

    override fun bindItem(item: LabelStyle) {
        textView.apply {
            (layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan =
                item.isBold
            // Falls back to fallbackText when the resource string is null.
            text = getResourceString(
                resources,
                item.textResId
            ) ?: item.fallbackText
            gravity = item.textSizeSp
            // Pixel units, because getDimensionPixelSize already converted the dimension.
            setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelSize(item.colorResId).toFloat()
            )
            setTextColor(
                getViewColor(this, item.fontResId)
            )
            setBackgroundResource(item.styleResId)
            setPadding(
                viewDpToPx(this, item.paddingStart),
                viewDpToPx(this, item.paddingTop),
                viewDpToPx(this, item.paddingEnd),
                viewDpToPx(this, item.paddingBottom)
            )
        }
    }

    override fun isForItem(item: Any): Boolean =
        item is LabelStyle

    /**
     * Assumes isForItem passed, since the cast throws otherwise. Labels sharing a textResId share
     * an id.
     */
    override fun getItemId(item: Any): Long =
        (item as LabelStyle).textResId.toLong()
}
