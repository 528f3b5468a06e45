/*
 * Loads the user list, renders it with a fixed cooldown item in front, and handles the post action
 * with a persisted 30 second cooldown. Users live in an observable property, so every assignment
 * re-renders the view. A post runs through a login check, the cooldown check, analytics, disabling
 * the cooldown item and the API call. On success it stores the time, starts the cooldown and moves
 * the current user to the front. All subscriptions are handed to the view to dispose.
 */
package jp.bralevio.android.core.hima

import app.navigation.dialog.CooldownController
import app.date.Clock
import app.lists.insertItemAt
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.api.ApiErrorMapper
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.api.HimaUsersResponse
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.LoginGate
import jp.bralevio.android.core.model.UserWrapper

class HimaPresenterImpl(
    private val view: HimaView,
    private val prefs: CorePreferences,
    private val appApi: AppApi,
    private val userInteractor: UserInteractor,
    private val loginChecker: LoginGate,
    private val appAnalytics: AnalyticsTracker
) : HimaPresenter {
    /**
     * The same instance is always placed at index 0 of the rendered list, so its enabled and
     * cooldown state shows directly on screen.
     */
    private val cooldownItem = CooldownController()

    /**
     * Any reassignment triggers showUsers, which is how onUsersLoaded and
     * addSelfAndRemoveDuplicate refresh the view without calling it.
     */
    private var users: List<UserWrapper> by Delegates.observable(emptyList()) { _, _, _ -> showUsers() }

    override fun onHelpClicked() {
        if (!loginChecker.requireLogin()) return
        view.navigator.himaUsers()
    }

    override fun onUserClicked(user: UserWrapper) {
        val index = users.indexOf(user)
        // A click on a user not in the current list is ignored, so the navigator never receives a
        // negative position.
        if (index == -1) {
            return
        }
        view.navigator.showUsers(users, index)
    }

    override fun loadUsers() {
        // Logged-out users get the current list rendered without a request.
        if (!loginChecker.isLoggedIn()) {
            showUsers()
            return
        }

        // Fetched on the io scheduler and delivered on the main thread, where the result replaces
        // users.
        val items = appApi.getHimaUsers(null, 10)
            .map(::toUsersWithProfile)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onUsersLoaded)

        view.addDisposable(items)
    }

    override fun onHimaNowClicked() {
        if (!loginChecker.requireLogin()) return

        // 30 seconds, which is 30000 ms. This value is checked here and also passed on to start
        // the cooldown item after success.
        val cooldownMillis = TimeUnit.SECONDS.toMillis(30L)

        // Ignore the tap while the previous post is still cooling down
        if (!Clock.hasElapsed(prefs.lastHimaNowPostedTimeMillis, cooldownMillis)) {
            return
        }

        appAnalytics.logEvent(AnalyticsEvent.vipAdsClickAlertCarouselAds())

        // Disabled before the request so the item can't start a second post while one is in
        // flight. Error or disposal enables it again.
        cooldownItem.setEnabled(false)
        checkMutualChatNotice()

        val items = appApi.turnOnHima()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnDispose { enableCooldown() }
            .subscribe({ onHimaPosted(cooldownMillis) }, ::onHimaError)

        view.addDisposable(items)
    }

    private fun enableCooldown() {
        cooldownItem.setEnabled(true)
    }

    private fun onHimaPosted(cooldownMillis: Long) {
        // Persisting the time makes the elapsed check above apply to later taps.
        prefs.lastHimaNowPostedTimeMillis = Clock.currentMillis()
        cooldownItem.startCooldown(cooldownMillis)

        addSelfAndRemoveDuplicate()
    }

    private fun onHimaError(throwable: Throwable) {
        cooldownItem.setEnabled(true)
        // BadRequest is shown as the quota message; every other error goes to the view's generic
        // error display.
        if (ApiErrorMapper.toApiError(throwable) == ApiErrorMapper.ApiError.BadRequest) {
            view.dialogs.showErrorMessage(StringRes.errorQuotaLimitExceeded)
        } else {
            view.showError(throwable)
        }
    }

    /**
     * Drops wrappers with a null user.
     */
    private fun toUsersWithProfile(response: HimaUsersResponse): List<UserWrapper> = response.himaUsers.filter {
        it.user != null
    }

    private fun onUsersLoaded(users: List<UserWrapper>) {
        this.users = users
    }

    /**
     * The alert shows at most once: only for a mutual-chat user while the flag is still set, and
     * the flag is cleared before showing.
     */
    private fun checkMutualChatNotice() {
        if (!userInteractor.requireCurrentUser.mutualChat) {
            return
        }
        if (!prefs.shouldShowHimaNowMutualChatAlert) {
            return
        }

        prefs.shouldShowHimaNowMutualChatAlert = false
        view.dialogs.showErrorMessage(StringRes.himaNowMutualChatAlert)
    }

    private fun showUsers() {
        // For example, users [A, B] become [cooldown, A, B] and then get the MoreItem. Empty users
        // stay just [cooldown], with no MoreItem.
        val preUserItems = users.insertItemAt(cooldownItem, 0)
        val items = if (users.isNotEmpty()) preUserItems.insertItemAt(MoreItem()) else preUserItems
        view.showUsers(items)
    }

    private fun addSelfAndRemoveDuplicate() {
        // Any existing entry equal to the current user is removed, then that user is put first,
        // e.g. [B, self, C] becomes [self, B, C].
        val self = userInteractor.currentUser
        val first = listOf(UserWrapper(user = self))
        val others = users.filter { it.user != self }
        users = first + others
    }
}
