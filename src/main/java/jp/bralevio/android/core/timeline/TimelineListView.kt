/*
 * Extends the post list view with refresh state, group call posts and bulk like button visibility.
 */
package jp.bralevio.android.core.timeline

import jp.bralevio.android.core.base.PostListView

interface TimelineListView : PostListView {
    fun setRefreshing(isRefreshing: Boolean)
    fun showGroupCallPosts(items: List<Any>)
    fun setBulkLikeButtonVisible(isVisible: Boolean)
}
