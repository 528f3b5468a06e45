/*
 * Loads follow requests in pages keyed by a timestamp cursor and keeps the accumulated list in
 * memory. It also tracks which users were just accepted or rejected, so their rows can change
 * before the server replies. Every change to that flag map re-renders the list through the view.
 * Accept and reject are optimistic: the flag is set first, and it is removed if the request fails.
 */
package jp.bralevio.android.core.followrequest

import io.reactivex.android.schedulers.AndroidSchedulers
import jp.bralevio.android.core.api.FollowRequestsResponse
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.follow.FollowStatusBinder
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.profile.UserFollowController
import kotlin.properties.Delegates

class FollowRequestsPresenter(
    private val view: FollowRequestsView,
    private val userInteractor: UserInteractor,
    private val appAnalytics: AnalyticsTracker,
    private val profile: UserFollowController
) : ListPresenter {

    private var users: List<User> = emptyList()
    /**
     * Every reassignment re-renders the list. That is why each update builds a new map with plus
     * or minus instead of changing this one in place.
     */
    private var userAcceptRejectFlags: Map<User, Boolean> by Delegates.observable(mapOf()) { _, _, _ -> showItems() }
    /**
     * The cursor for the next page, or null to fetch from the start.
     */
    private var lastTimestamp: Long? = null

    override fun loadPage(page: Int) {
        val refresh = page == 0
        if (refresh) {
            lastTimestamp = null
        }
        userInteractor
            .getFollowRequests(lastTimestamp)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { hideLoadingIndicator() }
            .subscribe { onFollowRequestsLoaded(refresh, it) }
            .also(view::addDisposable)
    }

    private fun onFollowRequestsLoaded(refresh: Boolean, response: FollowRequestsResponse) {
        val newUsers = response.users
        // A response without a timestamp keeps the previous cursor, so the next page request does
        // not restart from the beginning.
        lastTimestamp = response.lastTimestamp ?: lastTimestamp
        if (refresh) {
            userAcceptRejectFlags = mapOf()
        }
        // A refresh replaces the list, while later pages are appended. For example, 20 loaded
        // users plus a page of 20 gives 40.
        users = if (refresh) newUsers else users + newUsers
        showItems()
    }

    fun getUserActionButtonType(user: User): FollowStatusBinder.FollowState? {
        // An undecided user has no button type. Once the user is flagged as either accepted or
        // rejected, the type comes from the user's own follow state.
        return if (userAcceptRejectFlags[user] == null) null else FollowStatusBinder.FollowState.fromUser(user)
    }

    fun createItemFilter(): (User) -> Boolean {
        // Returns true only for users with no accept or reject flag.
        return { userAcceptRejectFlags[it] == null }
    }

    fun onItemClick(user: User) {
        view.navigator.openProfile(user.id)
    }

    fun onActionClick(user: User) {
        profile.toggleFollow(view, user, this::showItems)
    }

    fun onAcceptClick(user: User) {
        // For example, accepting A sets the flags to {A=true} and re-renders at once. If the
        // request then fails, removing A re-renders the row back to undecided.
        userAcceptRejectFlags = userAcceptRejectFlags.plus(user to true)
        userInteractor.acceptFollowRequest(user.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ logAccepted() }, { userAcceptRejectFlags = userAcceptRejectFlags.minus(user) })
            .also(view::addDisposable)
    }

    fun onRejectClick(user: User) {
        // Same optimistic flow as accept, with a false flag.
        userAcceptRejectFlags = userAcceptRejectFlags.plus(user to false)
        userInteractor.rejectFollowRequest(user.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ logRejected() }, { userAcceptRejectFlags = userAcceptRejectFlags.minus(user) })
            .also(view::addDisposable)
    }

    private fun hideLoadingIndicator() {
        view.hideRefreshing()
    }

    private fun logAccepted() {
        appAnalytics.logEventName("follow_request_accepted")
    }

    private fun logRejected() {
        appAnalytics.logEventName("follow_request_rejected")
    }

    private fun showItems() {
        view.showUsers(users)
    }
}
