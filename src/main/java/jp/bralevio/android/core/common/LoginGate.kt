/*
 * Gates actions on whether the user interactor currently holds a user, and calls showLoginAlert
 * instead of proceeding when none is present.
 */
package jp.bralevio.android.core.common

import jp.bralevio.android.core.chat2.UserInteractor

class LoginGate(
    private val userInteractor: UserInteractor,
    private val showLoginAlert: () -> Unit
) {
    fun runIfLoggedIn(onLoggedIn: () -> Unit) {
        if (!isLoggedIn()) {
            showLoginAlert()
            return
        }
        onLoggedIn()
    }

    /**
     * Use this form when the caller needs a Boolean to branch on. It still shows the alert on the
     * false path.
     */
    fun requireLogin(): Boolean {
        return if (isLoggedIn()) {
            true
        } else {
            showLoginAlert()
            false
        }
    }

    fun isLoggedIn(): Boolean = userInteractor.currentUser != null
}
