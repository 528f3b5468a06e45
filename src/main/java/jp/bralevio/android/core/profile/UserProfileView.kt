package jp.bralevio.android.core.profile

import jp.bralevio.android.core.base.ItemListListener

/**
 * Adds the loading, empty, retry, follow-button and activity-state calls to ItemListListener.
 */
interface UserProfileView : ItemListListener {
    fun setLoading(loading: Boolean)

    fun showEmptyState()

    fun hideContent()

    fun showRetry()

    fun showFollowButton()

    fun showProgress()

    fun isActive(): Boolean
}
