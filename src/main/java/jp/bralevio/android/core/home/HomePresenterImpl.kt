/*
 * Drives the home screen by reacting to login, logout, chat-room update and notification streams,
 * which onStart subscribes to on the main thread and hands to the view for disposal. A login event
 * or startRefresh schedules a one-shot chat-room reload five seconds later. Logout, pause and
 * every new schedule cancel that pending timer through the shared subscription field. The loaded
 * flag is raised by chat-room updates and cleared in onStop. The search and post actions first
 * pass the login gate, then reward or maintenance checks, before navigating.
 */
package jp.bralevio.android.core.home

import app.date.Clock
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.ads.AdManager
import jp.bralevio.android.core.ads.RewardCause
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.call.CallRepository
import jp.bralevio.android.core.chat2.ChatRoomInteractor
import jp.bralevio.android.core.chat2.IdCardCheckPolicy
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.ActivityRequest
import jp.bralevio.android.core.common.LoginGate
import jp.bralevio.android.core.fcm.FcmNotifier
import jp.bralevio.android.core.fcm.NotificationEvent
import jp.bralevio.android.core.maintenance.Feature
import jp.bralevio.android.core.maintenance.MaintenanceGate
import jp.bralevio.android.core.model.realm.ChatRoom
import java.util.concurrent.TimeUnit

class HomePresenterImpl(
    private val view: HomeView,
    private val featureConfig: FeatureConfig,
    private val corePreferences: CorePreferences,
    private val adsManager: AdManager,
    private val maintenance: MaintenanceGate,
    private val notificationCreator: FcmNotifier,
    private val idCardCheckInteractor: IdCardCheckPolicy,
    private val chatInteractor: ChatRoomInteractor,
    private val appAnalytics: AnalyticsTracker,
    private val userInteractor: UserInteractor,
    private val callInteractor: CallRepository
) : HomePresenter {
    /**
     * The pending five-second timer, or null when none is pending. scheduleRefresh cancels before
     * assigning, so at most one timer exists. It is not given to the view, so only cancelRefresh
     * disposes it.
     */
    private var subscription: Disposable? = null
    /**
     * True from the latest chat-room update until the next onStop; isLoaded reports it.
     */
    private var loaded = false
    /**
     * Gate used by onStart, refineSearch and onPostClick; its lambda shows the account-required
     * dialog.
     */
    private val userCheckRunner = LoginGate(userInteractor) {
        view.dialogs.showAccountRequiredDialog(appAnalytics)
    }

    /**
     * The stored timestamp is what the next loadChatRooms passes back to refreshChatRooms. An
     * empty list or rooms without messages only advance it, with no update notification.
     */
    private fun onChatRoomsLoaded(chatRooms: List<ChatRoom>) {
        // the timestamp is stored even when no room has a last message
        corePreferences.lastTimeRoomUpdatedSeconds = Clock.currentSeconds()
        if (chatRooms.any { it.lastMessage != null }) {
            chatInteractor.notifyChatRoomUpdated()
        }
    }

    /**
     * Called from the timer, which emits on RxJava's computation scheduler by default. observeOn
     * therefore moves onChatRoomsLoaded, and its preference write, onto the main thread.
     */
    private fun loadChatRooms() {
        chatInteractor.refreshChatRooms(corePreferences.lastTimeRoomUpdatedSeconds)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onChatRoomsLoaded)
            .let(view::addDisposable)
    }

    private fun cancelRefresh() {
        subscription?.dispose()
        subscription = null
    }

    private fun scheduleRefresh() {
        cancelRefresh()
        // The cancel above has already run, so a skipped schedule also drops any timer already
        // pending.
        if (userInteractor.currentUser == null || userInteractor.isRefreshRestricted) {
            // no need to refresh
            return
        }

        // Fires once, not periodically. For example, login at 0 s loads at 5 s, but a startRefresh
        // at 3 s restarts the wait and loads at 8 s.
        subscription = Observable.timer(5, TimeUnit.SECONDS)
            .subscribe { loadChatRooms() }
    }

    /**
     * Returns true when the ID blocker dialog was shown so the caller stops; the dialog gets
     * view::goIdCardCheck as its callback.
     */
    private fun startIdCardCheck(): Boolean {
        if (!idCardCheckInteractor.shouldShowIdBlocker()) {
            return false
        }
        view.dialogs.showIdCardCheckDialog(view::goIdCardCheck)
        return true
    }

    /**
     * Handles loginEvents; the Unit payload is ignored.
     */
    private fun onUserEvent(event: Unit) {
        if (featureConfig.isCallEnabled) {
            callInteractor.loadBgms()
        }
        scheduleRefresh()
    }

    private fun onRefreshCancelled(event: Unit) {
        cancelRefresh()
    }

    private fun onLoadComplete(event: Unit) {
        loaded = true
        view.refreshCounts()
    }

    private fun onNotificationReceived(event: NotificationEvent) {
        view.refreshCounts()
    }

    /**
     * BGMs load only when the gate reports a login and calls are enabled. The terms screen opens
     * only on a fresh start, not a rotation. Each call adds new subscriptions to the view; no
     * refresh is scheduled here.
     */
    override fun onStart(isScreenRotated: Boolean) {
        if (userCheckRunner.isLoggedIn() && featureConfig.isCallEnabled) {
            callInteractor.loadBgms()
        }

        if (!isScreenRotated && corePreferences.shouldShowTerm) {
            view.navigator.termsOfUse(ActivityRequest.TERMS_OF_USE)
        }
        // register Rx subscriptions
        userInteractor.loginEvents
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onUserEvent)
            .let(view::addDisposable)
        userInteractor.logoutEvents
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onRefreshCancelled)
            .let(view::addDisposable)
        chatInteractor.getChatRoomUpdates()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onLoadComplete)
            .let(view::addDisposable)
        notificationCreator.events
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onNotificationReceived)
            .let(view::addDisposable)
    }

    /**
     * Only clears loaded; the timer is cancelled in onPause, not here.
     */
    override fun onStop() {
        loaded = false
    }

    override fun startRefresh() = scheduleRefresh()

    override fun onPause() {
        cancelRefresh()
    }

    /**
     * Clears the unread flag and cancels every posted notification.
     */
    override fun onTermsAccepted() {
        corePreferences.hasUnreadNotifications = false
        notificationCreator.cancelAll()
    }

    override fun isLoaded() = loaded

    /**
     * The event is logged before the login gate, so it is recorded even for logged-out users. The
     * search-screen flag picks between the condition screen and user search.
     */
    override fun refineSearch() {
        appAnalytics.logEventName("search_refine")
        userCheckRunner.runIfLoggedIn {
            adsManager.runWithRewardCheck(view.dialogs, RewardCause.USER_SEARCH) {
                if (featureConfig.isSearchScreenEnabled) {
                    view.navigator.searchCondition()
                } else {
                    view.goUserSearch()
                }
            }
        }
    }

    override fun onPostClick() {
        appAnalytics.logEventName("post_compose")
        userCheckRunner.runIfLoggedIn {
            maintenance.runUnlessBlocked(view, Feature.Post) {
                // Returning from this label leaves only the maintenance lambda, so a shown ID
                // blocker skips all navigation.
                if (startIdCardCheck()) return@runUnlessBlocked
                // With post compose disabled, the user is shown the login-required message
                // instead.
                if (featureConfig.isPostComposeEnabled) {
                    view.navigator.createPost()
                } else {
                    view.showLoginRequired()
                }
            }
        }
    }
}
