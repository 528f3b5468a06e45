/*
 * Lets the presenter push the complete row list to the screen.
 */
package jp.bralevio.android.core.notification.settings

import jp.bralevio.android.core.base.BaseView

interface NotificationSettingsView : BaseView {
    fun setItems(items: List<Any>)
}
