/*
 * Drives the chat room list screen: it loads pages of rooms from ChatRoomInteractor, keeps them in
 * items and redraws the view through showItems, which mixes in ads and an optional footer.
 * onRefresh subscribes to room updates and to login and logout events, and each of these reloads
 * the list. Every load subscription is handed to the view through addDisposable. Deleting a room,
 * by swipe or by long press, passes the maintenance gate and a confirm dialog. The room is then
 * removed on the io scheduler and dropped from the local list. Opening a chat goes through the
 * same gate.
 */
package jp.bralevio.android.core.chat.roomlist

import android.content.Context
import app.call.CallController
import app.date.Clock
import app.navigation.dialog.ActionItem
import app.navigation.setCompletionReason
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.ads.AdManager
import jp.bralevio.android.core.ads.feed.insertAds
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.call.ConferenceCallManager
import jp.bralevio.android.core.chat2.ChatRoomInteractor
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.LoginGate
import jp.bralevio.android.core.maintenance.Feature
import jp.bralevio.android.core.maintenance.MaintenanceGate
import jp.bralevio.android.core.model.realm.ChatRoom

internal class ChatRoomListPresenter(
    private val view: ChatRoomListView,
    private val call: CallController,
    private val callManager: ConferenceCallManager,
    private val adsManager: AdManager,
    private val featureConfig: FeatureConfig,
    private val chatInteractor: ChatRoomInteractor,
    private val userInteractor: UserInteractor,
    private val corePreferences: CorePreferences,
    private val appAnalytics: AnalyticsTracker,
    private val maintenance: MaintenanceGate
) : ChatRoomListener {

    /**
     * Rooms loaded so far across pages. Page 0 replaces the list, later pages append to it, and a
     * removal shrinks it. Ads and the footer are never stored here; they are added only in
     * showItems.
     */
    private var items: List<ChatRoom> = emptyList()

    /**
     * The trailing lambda shows the account-required dialog. onMatchCallRequested runs its call
     * work through this gate.
     */
    private val loginGuard = LoginGate(userInteractor) {
        view.dialogs.showAccountRequiredDialog(appAnalytics)
    }

    /**
     * With no current user, the list is cleared and drawn empty at once. The refresh indicator is
     * hidden here because no request runs that could reach doFinally. Otherwise the page is
     * fetched, and both success and error end in onRefreshFinished.
     */
    override fun loadItems(page: Int) {
        val callingUser = userInteractor.currentUser
        if (callingUser == null) {
            items = emptyList()
            showItems()
            view.hideRefreshing()
            return
        }
        // doFinally sits after observeOn, so on success or error the refresh indicator is hidden
        // on the main thread.
        val callback: Disposable = chatInteractor.getAllChatRooms(page)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { onRefreshFinished() }
            .subscribe(
                { newChatRooms -> onRoomsLoaded(page, newChatRooms) },
                { error -> onLoadError(error) })
        view.addDisposable(callback)
    }

    /**
     * Each room update event reloads the list through onChatRoomsChanged. Each login or logout
     * shows the new user and reloads.
     */
    override fun onRefresh() {
        // チャットルーム更新イベント購読登録
        val callback: Disposable = chatInteractor.getChatRoomUpdates()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onChatRoomsChanged() }
        view.addDisposable(callback)

        // 会員アカウント情報更新イベントを購読
        val disposable = Observable.merge(userInteractor.loginEvents, userInteractor.logoutEvents)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onAccountChanged() }
        view.addDisposable(disposable)
    }

    /**
     * Once an ad finishes loading, the match call screen is opened.
     */
    override fun onAdLoaded() {
        view.navigator.openMatchCall()
    }


//------------------------------------------------------------------------------------------------
//  Events
//------------------------------------------------------------------------------------------------
    private fun onChatRoomsChanged() {
        loadItems()
    }

    private fun onLoadError(e: Throwable) {
        view.showError(e)
    }

    /**
     * Page 0 is a fresh start: it stores the update time in seconds, scrolls to the top and
     * replaces items. Any other page appends, so pages 0, 1 and 2 with 20 rooms each give 60 items
     * in arrival order.
     */
    private fun onRoomsLoaded(page: Int, newChatRooms: List<ChatRoom>) {
        when (page) {
            0 -> {
                corePreferences.lastTimeRoomUpdatedSeconds = Clock.currentSeconds()
                view.scrollToTop()
                this.items = newChatRooms
            }
            else -> {
                this.items += newChatRooms
            }
        }
        showItems()
    }

    private fun onRefreshFinished() {
        view.hideRefreshing()
    }

    /**
     * currentUser can be null after logout. The view gets it as it is, and loadItems then clears
     * the list.
     */
    private fun onAccountChanged() {
        val user = userInteractor.currentUser
        view.showUser(user)
        loadItems()
    }

    private fun onRemoveError(e: Throwable) {
        view.showError(e)
    }

    private fun onRoomRemoved(room: ChatRoom) {
        appAnalytics.logEventName("chat_room_delete")
        // Removes the first element equal to room, so this depends on ChatRoom equality. If no
        // element matches, the list stays the same.
        items -= room
        showItems()
    }


//------------------------------------------------------------------------------------------------
//  View Events
//------------------------------------------------------------------------------------------------
    override fun onDeleteRoom(room: ChatRoom) {
        // Swipe and long press each log their own analytics event, then share the same
        // confirm-and-delete path.
        appAnalytics.logEvent(AnalyticsEvent.chatRoomDeleteSwipe())
        confirmRemoveRoom(room)
    }

    override fun onRoomSelected(room: ChatRoom) {
        appAnalytics.logEvent(AnalyticsEvent.chatRoomDeleteLongClick())
        confirmRemoveRoom(room)
    }

    // チャットを開く
    override fun openChat(context: Context, roomId: Long) {
        // Navigation runs only when the maintenance gate lets Feature.Chat through.
        maintenance.runUnlessBlocked(view, Feature.Chat) {
            view.navigator.chat(roomId)
        }
    }

    // プロフィールを開く
    override fun openProfile(userId: Long) {
        view.navigator.openProfile(userId)
    }

    override fun onMatchCallRequested() {
        // An initialized call session shows callUnavailable and stops. An active conference call
        // shows alreadyInCall. Otherwise, for a logged-in user, the view refreshes when calls are
        // under maintenance and hides its loading indicator when they are not.
        if (call.session.isInitialized) {
            view.dialogs.showErrorMessage(StringRes.callUnavailable)
            return
        }
        if (callManager.isInCall) {
            // すでに電話中
            view.showMessage(StringRes.alreadyInCall)
        } else {
            loginGuard.runIfLoggedIn {
                if (maintenance.isUnderMaintenance(Feature.Call)) {
                    view.refresh()
                } else {
                    view.hideLoading()
                }
            }
        }
    }


//------------------------------------------------------------------------------------------------
//  Private
//------------------------------------------------------------------------------------------------
    private fun showItems() {
        // This list holds FooterItem or nothing, so at most one trailing row follows the rooms.
        val footerItems = listOfNotNull(if (featureConfig.isChatRoomFooterEnabled()) FooterItem else null)
        // insertAds gets interval 8 to mix ads into the room rows. The footer is appended
        // afterwards, so it is always the last row.
        view.showRooms(items.insertAds(adsManager, interval = 8) + footerItems)
    }

    private fun removeRoom(room: ChatRoom) {
        // The delete request runs on the io scheduler and its result arrives on the main thread,
        // so onRoomRemoved changes items on the same thread as the loads.
        val api: Disposable = chatInteractor.removeChatRoom(room.id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onRoomRemoved(room) },
                { e -> onRemoveError(e) })
        api.setCompletionReason()
    }

    private fun confirmRemoveRoom(room: ChatRoom) {
        // The confirm dialog appears only when Feature.Chat is not blocked. The room is removed
        // only when the delete button is chosen; cancel does nothing.
        maintenance.runUnlessBlocked(view, Feature.Chat) {
            view.dialogs.showListDialogByResource(
                title = StringRes.deleteChatRoomConfirm,
                positiveButtonAction = ActionItem(StringRes.delete, { removeRoom(room) }),
                negativeButtonAction = ActionItem(StringRes.cancel)
            )
        }
    }
}
