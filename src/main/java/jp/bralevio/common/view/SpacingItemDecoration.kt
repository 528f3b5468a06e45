/*
 * Adds dp spacing between RecyclerView items along one axis. getItemOffsets refreshes the
 * orientation, span count and item count from the parent on every call, and hasItemAfter reads
 * those fields, so it depends on getItemOffsets having run first. In a grid whose spacing runs
 * across the spans, the gap is split between neighbouring cells. Otherwise, the full gap goes
 * after each item that has a neighbour in the spacing direction.
 */
package jp.bralevio.common.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

open class SpacingItemDecoration(
    private val spacing: Float,
    private val spacingHorizontal: Boolean = false,
    private val includeEdges: Boolean = false
) : RecyclerView.ItemDecoration() {
    private var itemCount = 0
    private var horizontalLayout = false
    private var spanCount = 1

    /**
     * This is true when the spacing axis differs from the scroll axis in a real grid, for example
     * a vertical grid with horizontal spacing.
     */
    private fun isCrossAxisGrid(): Boolean =
        spacingHorizontal != horizontalLayout && spanCount > 1

    override fun getItemOffsets(
        outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        val layoutManager = parent.layoutManager
        horizontalLayout =
            (layoutManager as? LinearLayoutManager)?.orientation == LinearLayoutManager.HORIZONTAL
        spanCount =
            (layoutManager as? GridLayoutManager)?.spanCount ?: 1
        val adapter = parent.adapter ?: return
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) {
            return
        }
        itemCount = adapter.itemCount
        val fullSpacing = view.context.dpToPx(spacing)
        // Each cell gives up part of the gap so the outer edges get none. With 30 px and 3 spans,
        // span 0 gets 0/20, span 1 gets 10/10 and span 2 gets 20/0. This assumes every item
        // occupies one span.
        if (!includeEdges && isCrossAxisGrid()) {
            val spanIndex = position % spanCount
            val segmentStart = spanIndex * fullSpacing / spanCount
            val segmentEnd = fullSpacing - (spanIndex + 1) * fullSpacing / spanCount
            if (spacingHorizontal) {
                outRect.left = segmentStart
                outRect.right = segmentEnd
            } else {
                outRect.top = segmentStart
                outRect.bottom = segmentEnd
            }
            return
        }
        if (!hasItemAfter(position)) {
            return
        }
        if (spacingHorizontal) {
            outRect.right = fullSpacing
        } else {
            outRect.bottom = fullSpacing
        }
    }

    /**
     * With includeEdges in a cross-axis grid, every item gets a gap. Otherwise the grid size is
     * derived from the item count. For a vertical list of 5 items, width is 5 and height is 1,
     * column equals position, and position 4 returns false.
     */
    open fun hasItemAfter(position: Int): Boolean {
        if (includeEdges && isCrossAxisGrid()) {
            return true
        }
        val (width, height) = spanCount.let { span ->
            val itemSize = itemCount / span + if (
                itemCount % span > 0
            ) {
                1
            } else {
                0
            }
            if (horizontalLayout) {
                Pair(span, itemSize)
            } else {
                Pair(itemSize, span)
            }
        }
        val (column, row) = if (horizontalLayout) {
            Pair(position % width, position / width)
        } else {
            Pair(position / height, position % height)
        }
        return !(if (spacingHorizontal) {
            row >= height - 1
        } else {
            column >= width - 1
        })
    }
}
