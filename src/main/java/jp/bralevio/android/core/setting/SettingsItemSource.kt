/*
 * Supplies the mixed list of row items for the settings screen.
 */
package jp.bralevio.android.core.setting

interface SettingsItemSource {
  val items: List<Any>
}
