/*
 * Lets the presenter hand the screen the complete list to display.
 */
package jp.bralevio.android.core.himausers

import jp.bralevio.android.core.base.ListFragmentView

interface UserListView : ListFragmentView {
    fun showItems(items: List<Any>)
}
