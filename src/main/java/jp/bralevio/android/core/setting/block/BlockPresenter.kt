/*
 * Loads blocked users page by page from the API and unblocks them. It keeps a copy of the shown
 * list so that later pages and removals build on what is on screen. Every request runs on the io
 * scheduler, delivers its result on the main thread and hands its disposable to the view.
 */
package jp.bralevio.android.core.setting.block

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.model.realm.User

internal class BlockPresenter(
    private val view: BlockListView,
    private val api: AppApi,
    private val userInteractor: UserInteractor
) : ListPresenter {

    private var users = emptyList<User>()

    override fun loadPage(page: Int) {
        // Without a current user no request is made: the list is emptied and the refresh indicator
        // is stopped.
        if (userInteractor.currentUser == null) {
            showUsers(emptyList())
            view.hideRefreshing()
            return
        }
        val disposable = api.getBlockedUsers(page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { view.hideRefreshing() }
            .subscribe({
                if (page == 0) {
                    view.scrollToTop()
                    showUsers(it.users)
                } else {
                    // Later pages are appended to the cached list, so 20 cached users plus 20
                    // fetched shows 40.
                    showUsers(users + it.users)
                }
            }, view::showError)
        view.addDisposable(disposable)
    }

    fun unblock(user: User) {
        val disposable = api.unblockUser(user.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Removes the first cached element equal to the unblocked user.
                showUsers(users - user)
            }, view::showError)
        view.addDisposable(disposable)
    }

    private fun showUsers(users: List<User>) {
        this.users = users
        view.showUsers(users)
    }
}
