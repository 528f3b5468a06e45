/*
 * Declares timeline screen callbacks for the header title, tab taps, quick group call action,
 * loading, login observation and group call post clicks or joins.
 */
package jp.bralevio.android.core.timeline

import jp.bralevio.android.core.base.ItemListListener
import jp.bralevio.android.core.model.Post

interface TimelineView : ItemListListener {
    fun getHeaderTitleRes(): Int
    fun onTimelineTabClick()
    fun onQuickGroupCallActionClick()
    fun showLoading()
    fun observeLoginState()
    fun onGroupCallPostClick(post: Post)
    fun onJoinCall(post: Post)
}
