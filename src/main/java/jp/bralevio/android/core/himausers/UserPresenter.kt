/*
 * Loads users in pages of 50, keyed by the id of the last user received, and keeps the accumulated
 * list it sends to the view. Page 0 clears the cursor and the list. Any other page number only
 * continues from lastId, and the number itself is never sent.
 */
package jp.bralevio.android.core.himausers

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.api.HimaUsersResponse
import jp.bralevio.android.core.model.UserWrapper

class UserPresenter(private val view: UserListView, private val appApi: AppApi) : UserListener {
    private var items: List<UserWrapper> = emptyList()
    private var lastId: Long? = null

    private fun toUsers(response: HimaUsersResponse): List<UserWrapper> = response.himaUsers

    override fun loadPage(page: Int) {
        // Only page 0 sets isNext, and isNext means a fresh start.
        val isNext = page == 0
        if (isNext) {
            lastId = null
        }
        appApi.getHimaUsers(lastId, 50)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .map { toUsers(it) }
            .doFinally {
                // Runs on success or error, so the refresh indicator always stops.
                hideLoading()
            }
            .subscribe { itemList ->
                itemList.lastOrNull()
                    ?.id
                    ?.let {
                        // The cursor comes from the last raw item, before entries without a user
                        // are filtered out.
                        lastId = it
                    }
                // Example: a next page of 50 items with 3 null users grows the list by 47, while
                // page 0 replaces it outright.
                items = (if (isNext) emptyList() else items) + itemList.filter { it.user != null }
                view.showItems(items)
            }.let {
                // The view owns the subscription, so it can dispose of pending requests.
                view.addDisposable(it)
            }
    }

    override fun onItemClick(userWrapper: UserWrapper) {
        view.navigator.openProfile(
            userId = userWrapper.user!!.id,
            role = userWrapper.id
        )
    }

    override fun refresh() {
        loadPage(0)
    }

    private fun hideLoading() {
        view.hideRefreshing()
    }
}
