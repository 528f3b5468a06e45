/*
 * Adds showItems, which fills the list rows, to the list and Hima view contracts.
 */
package jp.bralevio.android.core.search

import jp.bralevio.android.core.base.ListFragmentView
import jp.bralevio.android.core.hima.HimaView

interface UserListView : ListFragmentView, HimaView {

    fun showItems(items: List<Any>)

}
