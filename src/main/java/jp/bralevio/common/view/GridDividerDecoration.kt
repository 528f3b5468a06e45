/*
 * Draws divider rectangles along item edges of a RecyclerView grid or list, in onDraw so they sit
 * beneath the items. Each pass stores the GridLayoutManager span count (1 for any other layout
 * manager) and the adapter item count in fields that columnOf, rowOf, rowCountInColumn and
 * hasDivider read, so those helpers depend on onDraw having run first. No offsets are reserved, so
 * each divider covers the last spacing pixels of the item's edge plus its margin.
 */
package jp.bralevio.common.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class GridDividerDecoration(
    private val color: Int,
    private val spacing: Float = 1.0f, // in dp. 1.0f = 1dp
    private val startInset: Float = 0.0f,
    private val endInset: Float = 0.0f,
    private val vertical: Boolean = false,
) : RecyclerView.ItemDecoration() {

    private val paint = Paint()
    private val bounds = Rect()

    private var spanCount = 1
    private var itemCount = 0

    private fun columnOf(position: Int) = position % spanCount

    private fun rowOf(position: Int) = position / spanCount

    /**
     * Number of items in this position's column; with 7 items and 3 spans, column 0 gets 7/3+1 = 3
     * rows and columns 1 and 2 get 2.
     */
    private fun rowCountInColumn(position: Int) =
        itemCount / spanCount + if (columnOf(position) < (itemCount % spanCount)) 1 else 0

    override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(canvas, parent, state)
        spanCount = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1

        // Pre-converts values into pixel.
        val spacingPx = parent.viewDpToPx(spacing)
        val startInsetPx = parent.viewDpToPx(startInset)
        val endInsetPx = parent.viewDpToPx(endInset)

        // Prepares a paint which draws the effect.
        paint.color = parent.getViewColor(color)

        // Set here, before the loop, because hasDivider's last-item checks read it.
        itemCount = parent.adapter?.itemCount ?: 0

        // Draws the dividers.
        val childCount = parent.childCount
        repeat(childCount) { index ->
            val childView = parent.getChildAt(index)
            val absoluteAdapterPosition = parent.getChildAdapterPosition(childView)

            val columnInRow = columnOf(absoluteAdapterPosition)
            val rowInColumn = rowOf(absoluteAdapterPosition)

            if (!hasDivider(absoluteAdapterPosition)) return@repeat

            val layoutParam = childView.layoutParams as RecyclerView.LayoutParams

            if (vertical) {
                // Places a vertical divider at the right edge of the item, clamped to the visible width.
                val numRowsInColumn = rowCountInColumn(absoluteAdapterPosition)
                // With clipToPadding off, the clamp range widens to the full view width.
                val paddingStart = if (parent.clipToPadding) parent.paddingLeft else 0
                val paddingEnd =
                    parent.width - if (parent.clipToPadding) parent.paddingRight else 0

                // A strip spacingPx wide ending at the item's right edge plus margin; the top
                // inset applies only to the first row and the bottom inset to the column's last
                // row, or to every item when there is one span.
                bounds.set(
                    (childView.right + layoutParam.rightMargin - spacingPx).coerceIn(
                        paddingStart,
                        paddingEnd
                    ),
                    childView.top + if (spanCount == 1 || rowInColumn == 0) startInsetPx else 0,
                    (childView.right + layoutParam.rightMargin).coerceIn(paddingStart, paddingEnd),
                    childView.bottom - if (spanCount == 1 || rowInColumn == numRowsInColumn - 1) endInsetPx else 0
                )
            } else {
                // Places a horizontal divider at the bottom edge of the item, clamped to the visible height.
                val paddingTop = if (parent.clipToPadding) parent.paddingTop else 0
                val paddingBottom =
                    parent.height - if (parent.clipToPadding) parent.paddingBottom else 0
                // Start inset only for the first column and end inset only for the last, so inner
                // edges of a grid row join up; the vertical extent is clamped to the padded
                // height.
                bounds.set(
                    childView.left + if (columnInRow == 0) startInsetPx else 0,
                    (childView.bottom + layoutParam.bottomMargin - spacingPx).coerceIn(
                        paddingTop,
                        paddingBottom
                    ),
                    childView.right - if (columnInRow == spanCount - 1) endInsetPx else 0,
                    (childView.bottom + layoutParam.bottomMargin).coerceIn(
                        paddingTop,
                        paddingBottom
                    )
                )
            }
            canvas.drawRect(bounds, paint)
        }
    }

    /**
     * Vertical grids divide every column but the last, horizontal grids every row but the column's
     * last, single-span lists every item but the last; with 3 spans and 7 items, position 4
     * (column 1, row 1 of 2) gets none.
     */
    open fun hasDivider(position: Int): Boolean = (spanCount > 1).let { spanMultiple ->
        if (spanMultiple && vertical) {
            columnOf(position) < spanCount - 1
        } else if (spanMultiple) {
            rowOf(position) < rowCountInColumn(position) - 1
        } else {
            position < itemCount - 1
        }
    }
}
