/*
 * Declares one paging call; callers that omit the page request page 0.
 */
package jp.bralevio.android.core.activitylist

/**
 * What the activity list screen asks of its presenter.
 */
internal interface ActivityListContract {
    fun loadActivities(page: Int = 0)
}
