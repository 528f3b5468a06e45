/*
 * Drives a user search list: it reads saved search conditions from CorePreferences, pages results
 * from AppApi and pushes them to UserListView with ads and an optional count header mixed in. The
 * users list is the state shared by loading, drawing and removal. loadItems replaces it on page 0
 * and appends to it on later pages, and showItems rebuilds the displayed items from it each time.
 * refresh starts the first load and also subscribes to searchEvents for later reloads. The report
 * menu stores lastSelectedUser so that handleActivityResult can then offer a block dialog for that
 * user.
 */
package jp.bralevio.android.core.search

import app.lists.insertItemAt
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.ads.AdManager
import jp.bralevio.android.core.ads.feed.insertAds
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.animation.SearchItemFactory
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.chat.ChatLauncher
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.ActivityRequest
import jp.bralevio.android.core.common.LoginGate
import jp.bralevio.android.core.common.MenuAction
import jp.bralevio.android.core.common.UserBlockPresenter
import jp.bralevio.android.core.hima.CountHeader
import jp.bralevio.android.core.hima.HimaPresenter
import jp.bralevio.android.core.model.Gender
import jp.bralevio.android.core.model.realm.User

class SearchUserPresenter(
    private val view: UserListView,
    private val api: AppApi,
    private val userInteractor: UserInteractor,
    private val blockUserPresenter: UserBlockPresenter,
    private val chatStartPresenter: ChatLauncher,
    private val himaUsersPresenter: HimaPresenter,
    private val corePreferences: CorePreferences,
    private val appAnalytics: AnalyticsTracker,
    private val featureConfig: FeatureConfig,
    private val adsManager: AdManager,
    private val searchViewConfig: SearchItemFactory
) : ListActions {

    /**
     * Set only when the report screen is opened from the menu. handleActivityResult reads it and
     * does nothing while it is null.
     */
    private var lastSelectedUser: User? = null
    private var users: List<User> = emptyList()
    /**
     * Runs a guarded action only for a logged-in user. Otherwise it shows the account-required
     * dialog.
     */
    private val actionGuard = LoginGate(userInteractor) {
        view.dialogs.showAccountRequiredDialog(appAnalytics)
    }
    private val headerTitleRes = StringRes.search_count_header
    private val premiumSearch = searchViewConfig.isVisible

    override fun getHeaderTitleRes(): Int = headerTitleRes

    /**
     * Size passed to insertAds: 10 in grid layout, otherwise type times 10, so a type of 2 gives
     * 20.
     */
    private val requestSize: Int
        get() = if (isGridLayout()) {
            10
        } else {
            searchViewConfig.type * 10
        }

    /**
     * 現在の表示形式（グリッド = 1, リスト = type）
     */
    private val columnCount: Int get() = if (isGridLayout()) 1 else searchViewConfig.type

    /**
     * ユーザーを除いて描画する
     */
    private fun addUserToList(user: User) {
        // Builds a new list without the user; used to drop a user after the block dialog callback.
        users = users - user
        showItems()
    }

    /**
     * リストデータの描画
     */
    private fun showItems() {
        // Ads go in before the header, so the header inserted at index 0 stays ahead of any ad.
        var items: List<Any> = users.insertAds(adsManager, columnCount, requestSize)
        // カウントヘッダーを表示
        if (featureConfig.isHimaUsersEnabled()) {
            items = items.insertItemAt(CountHeader.Count(getHeaderTitleRes()), 0)
        }
        view.showItems(items)
    }

    /**
     * ブロック確認ダイアログ
     */
    private fun showBlockConfirm(user: User, block: Boolean) {
        // The callback removes the user from the local list and redraws without asking the server
        // again.
        blockUserPresenter.showBlockDialog(user, block) {
            addUserToList(user)
        }
    }

    override fun loadItems(page: Int) {
        val gender = corePreferences.lastSearchConditionsGender
        var fromAge: Int? = corePreferences.lastSearchConditionsFromAge
        var toAge: Int? = corePreferences.lastSearchConditionsToAge
        val place = corePreferences.lastSearchConditionsPlace.takeIf { it.isNotEmpty() }

        // Nickname, biography and both flags are sent only for VIP users and become null for
        // everyone else. Empty strings also become null.
        val isVip = userInteractor.currentUser?.vip == true
        val nickname = corePreferences.lastSearchConditionsNickname.takeIf { it.isNotEmpty() && isVip }
        val biography = corePreferences.lastSearchConditionsBiography.takeIf { it.isNotEmpty() && isVip }
        val noRecentPenalty = if (isVip) corePreferences.lastSearchConditionsNoRecentPenalty else null
        val recentlyCreated = if (isVip) corePreferences.lastSearchConditionsRecentlyCreated else null

        // 18-80 の絞り込み設定の場合はnullとする
        if (fromAge == 18 && toAge == 80) {
            fromAge = null
            toAge = null
        }

        val isFirstPage = page == 0
        // Later pages pass the lastLoggedinAt of the first user in the current list, so paging
        // stays anchored to the top of the list from page 0.
        val fromTimestamp = if (isFirstPage) {
            null
        } else {
            users.firstOrNull()?.lastLoggedinAt
        }
        // Gender.NONE means no gender filter and is sent as null. Any other value is sent as its
        // code.
        val gender2 = if (gender == Gender.NONE) null else gender.code

        // The request runs on the IO scheduler and results arrive on the main thread. doFinally
        // hides the refresh indicator after both success and error.
        val disposable = api.searchUser(
            page, fromTimestamp, gender2, fromAge, toAge, place, nickname, biography, noRecentPenalty, recentlyCreated
        )
            .subscribeOn(Schedulers.io())
            .map { it.users }
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { view.hideRefreshing() }
            .subscribe({ newUsers ->
                users = if (isFirstPage) newUsers else users + newUsers
                showItems()
            }, {
                view.showError(it)
            })
        view.addDisposable(disposable)

        // himaUsersPresenter もリロード
        if (isFirstPage && featureConfig.isHimaUsersEnabled()) {
            himaUsersPresenter.loadUsers()
        }
    }

    override fun refresh() {
        // Each searchEvents emission triggers another load. Page 0 is then requested directly to
        // fill the list.
        val disposable = userInteractor.searchEvents
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                loadItems()
            }
        view.addDisposable(disposable)
        loadItems(0)
    }

    override fun onItemClick(user: User) {
        appAnalytics.logEventName("search_result_user_click")
        view.navigator.openProfile(user.id)
    }

    override fun handleActivityResult(requestCode: Int) {
        val user = lastSelectedUser ?: return

        // 通報画面から戻ってきた場合は、ブロック確認ダイアログを表示
        if (requestCode == ActivityRequest.IN_APP_REPORT.index) {
            // true is passed here, while the block menu item passes false for the same user.
            showBlockConfirm(user, true)
        }
    }

    override fun isBadgeVisible() = userInteractor.currentUser?.vip == true

    override fun onChatButtonClick(user: User) {
        appAnalytics.logEventName("user_chat_click")
        chatStartPresenter.openChatRoom(user)
    }

    /**
     * Grid layout follows searchViewConfig.isVisible, which is read once at construction.
     */
    override fun isGridLayout() = premiumSearch

    /**
     * ユーザーメニュー押下時の処理
     */
    override fun onReportButtonClick(user: User) {
        // This is logged before the login check, so it is recorded even when the guard shows the
        // account dialog instead.
        appAnalytics.logEventName("user_report_click")
        actionGuard.runIfLoggedIn {
            view.dialogs.showBottomSheetActions(
                mapOf(
                    MenuAction.PROFILE_BLOCK to {
                        appAnalytics.logEventName("user_report_sheet_block_click")
                        // ブロック：ブロック確認ダイアログ表示
                        showBlockConfirm(user, false)
                    },
                    MenuAction.PROFILE_REPORT to {
                        // 通報：通報画面へ遷移、結果はActivityResultで受け取る
                        lastSelectedUser = user
                        appAnalytics.logEventName("user_report_sheet_report_click")
                        // The request code is what lets handleActivityResult recognise the return
                        // from this screen.
                        view.navigator.openReportUser(user, ActivityRequest.IN_APP_REPORT)
                    }
                )
            )
        }
    }
}
