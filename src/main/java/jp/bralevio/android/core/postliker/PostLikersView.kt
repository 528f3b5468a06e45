/*
 * View contract for the likers list: a list screen that can display users.
 */
package jp.bralevio.android.core.postliker

import jp.bralevio.android.core.base.ListFragmentView
import jp.bralevio.android.core.model.realm.User

interface PostLikersView : ListFragmentView {
    fun showUsers(items: List<User>)
}
