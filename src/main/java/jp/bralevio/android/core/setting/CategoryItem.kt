/*
 * Plain data for a settings category header with a visibility flag.
 */
package jp.bralevio.android.core.setting

class CategoryItem(val title: String, val isVisible: Boolean = false)
