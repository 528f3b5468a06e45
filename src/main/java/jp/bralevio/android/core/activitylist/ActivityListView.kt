/*
 * Callbacks the activity list adds to the shared list-fragment view.
 */
package jp.bralevio.android.core.activitylist

import jp.bralevio.android.core.base.ListFragmentView
import jp.bralevio.android.core.model.Activity

interface ActivityListView : ListFragmentView {

    fun showIdCheck()

    fun showActivities(items: List<Activity>)
}
