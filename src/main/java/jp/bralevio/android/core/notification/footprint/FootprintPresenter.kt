/*
 * Lets the fragment and row adapter drive loading, clicks and action-button styling without
 * knowing the concrete presenter.
 */
package jp.bralevio.android.core.notification.footprint

import jp.bralevio.android.core.common.ButtonStyle
import jp.bralevio.android.core.model.Footprint

interface FootprintPresenter {
    fun loadItems(page: Int = 0)
    fun loadInitial()
    fun onItemActionClick(footprint: Footprint)
    fun getActionStyle(footprint: Footprint): ButtonStyle
    fun onItemClick(footprint: Footprint)
}
