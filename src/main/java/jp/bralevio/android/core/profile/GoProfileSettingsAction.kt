/*
 * Adapts the navigator's profile-settings call into a `() -> Unit` callable for deferred
 * invocation.
 */
package jp.bralevio.android.core.profile

import jp.bralevio.android.core.common.AppNavigator

class GoProfileSettingsAction(private val navigator: AppNavigator) : () -> Unit {
    fun goSettings() = navigator.openProfileSettings()

    override fun invoke() {
        goSettings()
    }
}
