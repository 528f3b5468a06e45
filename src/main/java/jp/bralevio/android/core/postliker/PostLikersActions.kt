/*
 * Callbacks the post-likers list calls on its logic: paging loads, row taps, follow-button state
 * and follow toggles.
 */
package jp.bralevio.android.core.postliker

import jp.bralevio.android.core.common.follow.FollowStatusBinder
import jp.bralevio.android.core.model.realm.User

interface PostLikersActions {
    fun loadItems(page: Int = 0)
    fun onItemClick(user: User)
    fun getUserActionButtonType(user: User): FollowStatusBinder.FollowState?
    fun onActionClick(user: User)
}
