/*
 * Lets the presenter display follow-request users on a list screen.
 */
package jp.bralevio.android.core.followrequest

import jp.bralevio.android.core.base.ListFragmentView
import jp.bralevio.android.core.model.realm.User

interface FollowRequestsView : ListFragmentView {

    fun showUsers(users: List<User>)
}
