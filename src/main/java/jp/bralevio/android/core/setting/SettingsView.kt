/*
 * Callbacks the settings row source uses to drive the screen.
 */
package jp.bralevio.android.core.setting

import jp.bralevio.android.core.base.BaseView

interface SettingsView : BaseView {
  fun showTopicDialog()
  fun close()
  fun refresh3()
  fun checkIdCard()
  fun applyLanguage()
}
