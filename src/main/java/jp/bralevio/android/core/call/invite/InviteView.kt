/*
 * Adds to the list view the call that receives invite candidates.
 */
package jp.bralevio.android.core.call.invite

import jp.bralevio.android.core.base.ListFragmentView
import jp.bralevio.android.core.model.realm.User

interface InviteView: ListFragmentView {

    fun showUsers(items: List<User>)
}
