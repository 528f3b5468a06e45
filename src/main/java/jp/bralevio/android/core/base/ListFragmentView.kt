/*
 * Adds refresh-indicator hiding and scroll-to-top on top of BaseView.
 */
package jp.bralevio.android.core.base

interface ListFragmentView : BaseView {
    fun hideRefreshing()

    fun scrollToTop()
}
