/*
 * Contract that the follow-users fragment uses to load pages, handle row taps and follow toggles,
 * and filter by keyword.
 */
package jp.bralevio.android.core.follow

import jp.bralevio.android.core.common.follow.FollowStatusBinder
import jp.bralevio.android.core.model.realm.User

interface FollowUsersPresenter {
    fun loadItems(page: Int = 0)
    fun onItemClick(user: User)
    fun getUserActionButtonType(user: User): FollowStatusBinder.FollowState?
    fun onActionClick(user: User)
    fun isMine(): Boolean
    var keyword: String
}
