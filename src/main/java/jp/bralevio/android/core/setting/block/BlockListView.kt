/*
 * The list view contract extended with a call that shows blocked users.
 */
package jp.bralevio.android.core.setting.block

import jp.bralevio.android.core.base.ListFragmentView
import jp.bralevio.android.core.model.realm.User

internal interface BlockListView : ListFragmentView {
    fun showUsers(users: List<User>)
}
