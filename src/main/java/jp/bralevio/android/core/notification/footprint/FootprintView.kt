/*
 * Receives the assembled rows, including footprints, ads and banner, for display.
 */
package jp.bralevio.android.core.notification.footprint

import jp.bralevio.android.core.base.ListFragmentView

interface FootprintView: ListFragmentView {
    fun showItems(items: List<Any>)
}
