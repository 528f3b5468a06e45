/*
 * Internal paging call; the default argument requests page 0.
 */
package jp.bralevio.android.core.setting.block

internal interface ListPresenter {
    fun loadPage(page: Int = 0)
}
