package jp.bralevio.android.core.timeline

import jp.bralevio.android.core.base.ItemListListener
import jp.bralevio.android.core.model.Post

/**
 * Adds loading, empty-state and refresh callbacks to ItemListListener.
 */
interface TimelineView : ItemListListener {
    val position: Int
    fun showEmpty2()
    fun hideLoading()
    fun showLoading()
    fun onRefresh2()
    fun openPost(post: Post)
}
