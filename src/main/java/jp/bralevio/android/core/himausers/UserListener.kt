/*
 * Actions that the user list screen and its cells send to the presenter.
 */
package jp.bralevio.android.core.himausers

import jp.bralevio.android.core.model.UserWrapper

interface UserListener {
    fun refresh()
    fun loadPage(page: Int)
    fun onItemClick(userWrapper: UserWrapper)
}
