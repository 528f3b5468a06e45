/*
 * Implementations receive the page index; the default argument supplies 0.
 */
package jp.bralevio.android.core.followrequest

/**
 * A paged list: page 0 starts over, later pages append.
 */
interface ListPresenter {
    fun loadPage(page: Int = 0)
}
