/*
 * Watches a RecyclerView's scrolling and requests the next page once the last visible position
 * nears the end of the list. The loading flag and previousTotal work as a latch. After onLoadMore
 * fires, no further request is made until the item count grows past the count recorded at that
 * moment. reset zeroes the page counter, so the next request asks for page 1 again.
 */
package jp.bralevio.android.core.custom

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

class EndlessScrollListener(private val layoutManager: RecyclerView.LayoutManager, private val onLoadMore: (Int) -> Unit) : RecyclerView.OnScrollListener() {
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private var previousTotal: Int = 0
    private var lastVisibleItem: Int = 0
    private var loading = true
    private var page = 0

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        visibleItemCount = recyclerView.childCount
        totalItemCount = layoutManager.itemCount
        when (layoutManager) {
            is LinearLayoutManager -> lastVisibleItem = layoutManager.findLastVisibleItemPosition()
            is StaggeredGridLayoutManager -> lastVisibleItem = layoutManager.findLastVisibleItemPositions(null)[0]
        }

        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false
                previousTotal = totalItemCount
            }
        }

        // With fewer than 5 items, no further page is ever requested.
        if (totalItemCount < 5) {
            return
        }

        // Example: total 50 and visible 10 gives 40 <= last + 10, so loading triggers once
        // lastVisibleItem reaches 30.
        if (!loading && totalItemCount - visibleItemCount <= lastVisibleItem + visibleItemCount) {
            onLoadMore(++page)
            loading = true
            previousTotal = totalItemCount
        }
    }

    fun reset() {
        page = 0
        visibleItemCount = 0
        totalItemCount = 0
        previousTotal = 0
        lastVisibleItem = 0
    }
}
