/*
 * Extends the list view with the call that displays the loaded users.
 */
package jp.bralevio.android.core.follow

import jp.bralevio.android.core.base.ListFragmentView
import jp.bralevio.android.core.model.realm.User

interface FollowUsersView : ListFragmentView {
    fun showUsers(items: List<User>)
}
