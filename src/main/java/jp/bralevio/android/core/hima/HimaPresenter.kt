/*
 * Defines the actions the screen forwards to its presenter.
 */
package jp.bralevio.android.core.hima

import jp.bralevio.android.core.model.UserWrapper

interface HimaPresenter {
    fun onHelpClicked()
    fun onUserClicked(user: UserWrapper)
    fun loadUsers()
    fun onHimaNowClicked()
}
