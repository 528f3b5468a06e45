/*
 * Adds gaps between grid items: spacing above every row except the first, and horizontal offsets
 * per column that leave the outer left and right edges flush.
 */
package jp.bralevio.android.core.post

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(
    private val spacing: Int,
    private val spanCount: Int
) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // This is the per-item share of the column gaps, not an image size. For example, width
        // 1000, 3 spans and spacing 30 give 333 - 313 = 20. Edge items take all 20 on their inner
        // side and middle items take 10 per side.
        val imageSize = parent.width / spanCount - ((parent.width - (spanCount - 1) * spacing) / spanCount.toFloat()).toInt()
        val layoutParams = view.layoutParams as RecyclerView.LayoutParams
        val position = layoutParams.viewAdapterPosition

        outRect.top = if (position < spanCount) /* first row */ 0 else spacing

        when {
            isFirstInRow(position) -> {
                outRect.left = 0
                outRect.right = imageSize
            }

            // This branch is the last column of a row, because the next position starts a new row.
            isFirstInRow(position + 1) -> {
                outRect.right = 0
                outRect.left = imageSize
            }

            else -> {
                outRect.right = (imageSize / 2f).toInt()
                outRect.left = outRect.right
            }
        }

        outRect.bottom = 0 // item bottom
    }

    private fun isFirstInRow(position: Int) = position.rem(spanCount) == 0
}
