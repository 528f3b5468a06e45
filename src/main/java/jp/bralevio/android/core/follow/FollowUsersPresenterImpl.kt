/*
 * Loads the followings or followers of one user through UserInteractor and pages them with a
 * follow-id cursor instead of page offsets. Page 0 clears the cursor and replaces the cached list,
 * and any other page appends to it. After each load the full cached list goes to the view. Follow
 * toggles go through UserFollowController, which redraws the cached list when it is done.
 */
package jp.bralevio.android.core.follow

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.follow.FollowStatusBinder
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.profile.UserFollowController

class FollowUsersPresenterImpl(
    private val view: FollowUsersView,
    private val userInteractor: UserInteractor,
    private val profile: UserFollowController,
    private val isFollowing: Boolean,
    private val user: User?
) : FollowUsersPresenter {
    /**
     * The cursor for the next page; null requests the first page.
     */
    private var lastFollowId: Long? = null
    private var users: List<User> = emptyList()
    override var keyword: String = ""

    private fun showItems() {
        view.showUsers(users)
    }

    override fun loadItems(page: Int) {
        // Example: page 0 clears the cursor and starts over, while page 3 sends whatever cursor
        // the last response stored.
        val reset = page == 0
        if (reset) {
            lastFollowId = null
        }

        val user = user

        // With no user, because the JSON was missing or malformed, nothing is fetched and only the
        // refresh indicator is stopped.
        if (user == null) {
            view.hideRefreshing()
            return
        }

        val obs = if (isFollowing) {
            userInteractor.getFollowings(
                user.id,
                lastFollowId,
                keyword
            )
        } else {
            userInteractor.getFollowers(
                user.id,
                lastFollowId,
                keyword
            )
        }

        // The fetch runs on the io scheduler and the results arrive on the main thread. doFinally
        // stops the refresh indicator on completion, error or disposal.
        val disposable = obs.observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doFinally { view.hideRefreshing() }
            .subscribe { response ->
                val pageItems = response.users
                val lastFollowId = response.lastFollowId
                // Keep the previous cursor when the response has none
                this.lastFollowId = lastFollowId ?: this.lastFollowId
                // Example: with 20 cached users and a 20-user page, a non-reset load leaves 40.
                users = if (reset) pageItems else users + pageItems
                showItems()
            }
        // The view holds the subscription so it can be disposed with the view.
        view.addDisposable(disposable)
    }

    override fun onItemClick(user: User) {
        view.navigator.openProfile(user.id)
    }

    override fun getUserActionButtonType(user: User): FollowStatusBinder.FollowState? {
        // The current user's own row gets no action button.
        return if (user == userInteractor.currentUser) {
            null
        } else {
            FollowStatusBinder.FollowState.fromUser(user)
        }
    }

    override fun onActionClick(user: User) {
        // showItems is passed as the callback, so the cached list is redrawn after the toggle.
        profile.toggleFollow(view, user, this::showItems)
    }

    override fun isMine(): Boolean {
        return user == userInteractor.currentUser
    }
}
