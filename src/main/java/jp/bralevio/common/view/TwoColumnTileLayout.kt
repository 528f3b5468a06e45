/*
 * Fills the view with equal-height rows of visible children. One or two children stack in a single
 * column. Three or more use two columns, and an odd last child takes the full width. onMeasure and
 * onLayout both size children through cellSize, so measured and laid-out cells match.
 */
package jp.bralevio.common.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import kotlin.math.ceil

class TwoColumnTileLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    private val visibleChildren
        get() = children.filter {
            it.visibility == View.VISIBLE
        }

    /**
     * For 5 children, indices 0 to 3 get 2 columns and index 4, the odd last one, gets 1. For 4
     * children, all get 2, and for 2 children, each gets 1.
     */
    private fun columnCount(index: Int) = visibleChildren.count().let { count ->
        if (count > 2 && (index != (count - 1) || count % 2 == 0)) 2 else 1
    }

    /**
     * Rows are ceil(count / columnCount(0)). For 5 children in 600×900, that gives 3 rows and
     * cells of 300×300, with the last cell 600×300. This is only reached when a child is visible,
     * so rows is never zero.
     */
    private fun cellSize(index: Int, layoutWidth: Int, layoutHeight: Int) = Pair(
        layoutWidth / columnCount(index),
        layoutHeight / visibleChildren.count().let { count ->
            ceil(count.toDouble() / columnCount(0)).toInt()
        }
    )

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val columnCount = columnCount(0)
        visibleChildren.forEachIndexed { index, child ->
            val column = index % columnCount
            val row = index / columnCount
            val (width, height) = cellSize(index, r - l, b - t)
            // The odd last child sits in column 0 and, with its doubled width, spans the row.
            // Coordinates are relative to this view's own origin.
            val left = column * width
            val top = row * height
            child.layout(left, top, left + width, top + height)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)

        visibleChildren.forEachIndexed { index, child ->
            val (width, height) = cellSize(index, measuredWidth, measuredHeight)
            child.measure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
            )
        }
    }
}
