/*
 * Contract through which user-list views hand loading, clicks and display choices to a presenter;
 * loadItems defaults to page 0.
 */
package jp.bralevio.android.core.search

import jp.bralevio.android.core.model.realm.User

interface ListActions {

    fun loadItems(page: Int = 0)

    fun refresh()

    fun onItemClick(user: User)

    fun handleActivityResult(requestCode: Int)

    fun getHeaderTitleRes(): Int

    fun isBadgeVisible(): Boolean

    fun onChatButtonClick(user: User)

    fun isGridLayout(): Boolean

    fun onReportButtonClick(user: User)

}
