/*
 * Loads the current user's followings page by page with a cursor and drops anyone already joined
 * to the call session. Page 0 resets the cursor and replaces the list, while later pages append
 * until no lastFollowId comes back. Ids of successful invites are kept in memory to switch a row's
 * button state. Every change passes the whole list to the view again.
 */
package jp.bralevio.android.core.call.invite

import app.call.CallController
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.follow.FollowStatusBinder
import jp.bralevio.android.core.model.realm.User

class InvitePresenter(
    private val view: InviteView,
    private val userInteractor: UserInteractor,
    private val api: AppApi,
    private val call: CallController
) : InvitePresenterContract {

    private var users: List<User> = emptyList()

    var searchQuery: String = ""
    private var followCursor: Long? = null
    private var hasMorePages = true

    private val invitedIds = mutableSetOf<Long>()

    override fun loadPage(page: Int) {
        val isRefresh = (page == 0)

        // Users already in the call session are left out of the list
        val excludedUserIds = call.session.joinedUserIds.mapNotNull { it.toLongOrNull() }.toMutableSet()

        if (isRefresh) {
            followCursor = null
            hasMorePages = true
        } else if (!hasMorePages) {
            // No request is sent after the last page, so the spinner must be cleared here because
            // doFinally never runs.
            view.hideRefreshing()
            return
        }
        view.addDisposable(
            userInteractor.getFollowings(
                userId = userInteractor.requireCurrentUser.id,
                fromId = followCursor,
                searchQuery = searchQuery
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doFinally { view.hideRefreshing() }
                .subscribe(
                    { apiPagination ->
                        val users = apiPagination.users.filterNot {
                            // Session ids that aren't numeric were dropped by toLongOrNull, and a
                            // page can come back shorter than the server sent it.
                            excludedUserIds.contains(
                                it.id
                            )
                        }
                        // A null lastFollowId marks the last page, so no further page is requested.
                        hasMorePages = apiPagination.lastFollowId != null
                        // On the last page the old cursor is kept: with a cursor of 40 and a null
                        // lastFollowId, followCursor stays 40.
                        followCursor = apiPagination.lastFollowId ?: followCursor
                        if (!isRefresh) {
                            this.users += users
                        } else {
                            this.users = users
                        }
                        showItems()
                    }
                )
        )
    }

    /**
     * Invited ids get BlockedState and everyone else gets RestrictedState; the set lives only in
     * memory, so a new presenter starts with an empty set.
     */
    fun getUserActionButtonType(user: User): FollowStatusBinder.FollowState {
        return when {
            invitedIds.contains(user.id) -> FollowStatusBinder.FollowState.BlockedState
            else -> FollowStatusBinder.FollowState.RestrictedState
        }
    }

    fun onUserActionClick(user: User) {
        if (invitedIds.contains(user.id)) return
        view.addDisposable(
            api.inviteUsersToGroupPostCall(
                call.session.id,
                listOf(user.id)
            )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    {
                        // The id is recorded only after the API succeeds, and the list is then
                        // re-sent so the row's button type is computed again; on error the set
                        // stays unchanged.
                        invitedIds.add(user.id)
                        showItems()
                    },
                    { error -> view.showError(error) }
                )
        )
    }

    fun onUserClick(user: User) {
        view.navigator.openProfile(user.id)
    }

    private fun showItems() {
        view.showUsers(this.users)
    }
}
