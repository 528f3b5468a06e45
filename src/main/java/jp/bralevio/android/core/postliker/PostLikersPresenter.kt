/*
 * Loads the likers of one post page by page through an id cursor and keeps the combined list. It
 * pushes that list to the view on the main thread. Row taps open profiles, and follow toggles
 * redraw the same list through showItems.
 */
package jp.bralevio.android.core.postliker

import io.reactivex.android.schedulers.AndroidSchedulers
import jp.bralevio.android.core.chat2.PostInteractor
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.follow.FollowStatusBinder
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.profile.UserFollowController

class PostLikersPresenter(
        private val view: PostLikersView,
        private val userInteractor: UserInteractor,
        private val postInteractor: PostInteractor,
        private val profile: UserFollowController,
        private val postId: Long
) : PostLikersActions {
    /**
     * Cursor sent as fromId; null asks for the first page.
     */
    private var lastId: Long? = null
    private var users: List<User> = emptyList()

    override fun loadItems(page: Int) {
        // Page 0 drops the cursor so the request starts over.
        if (page == 0) lastId = null
        postInteractor.getPostLikers(postId = postId, fromId = lastId)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.hideRefreshing() }
                .subscribe { response ->
                    val users = response.users
                    // If the response has no lastId, the old cursor stays, so a cursor of 42
                    // remains 42.
                    lastId = response.lastId ?: lastId
                    // Page 0 replaces the list; later pages append, so 20 held plus 20 new shows
                    // 40.
                    this.users = if (page == 0) users else this.users + users
                    showItems()
                }
                .also(view::addDisposable)
    }

    private fun showItems() {
        view.showUsers(users)
    }

    override fun onItemClick(user: User) {
        view.navigator.openProfile(user.id)
    }

    override fun getUserActionButtonType(user: User): FollowStatusBinder.FollowState? {
        // The signed-in user's own row gets no follow button.
        if (user == userInteractor.currentUser) return null
        return FollowStatusBinder.FollowState.fromUser(user)
    }

    override fun onActionClick(user: User) {
        // After the toggle, showItems re-sends the current list so rows re-read follow state.
        profile.toggleFollow(view, user, ::showItems)
    }

}
