/*
 * Single entry point the fragment calls to begin loading settings.
 */
package jp.bralevio.android.core.notification.settings

interface NotificationSettingsPresenter {
    fun start()
}
