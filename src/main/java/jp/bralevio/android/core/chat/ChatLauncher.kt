/*
 * Starts a chat with a given user. Both public entry points go through createChatRoom, which
 * reuses a locally stored room for that user if there is one. Otherwise it applies a review-prompt
 * threshold and a mutual-follow rule, then creates the room on the server behind an ad reward
 * check. openChatRoom also needs the login gate and the Chat maintenance gate, and then navigates
 * into the room. sendTextMessage skips both gates and posts a text message instead. Rx results are
 * observed on the main thread, and every subscription is handed to the view through addDisposable.
 */
package jp.bralevio.android.core.chat

import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.RealmObject
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.ads.AdManager
import jp.bralevio.android.core.ads.RewardCause
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.base.BaseView
import jp.bralevio.android.core.chat2.ChatRoomInteractor
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.LoginGate
import jp.bralevio.android.core.maintenance.Feature
import jp.bralevio.android.core.maintenance.MaintenanceGate
import jp.bralevio.android.core.model.realm.ChatRoom
import jp.bralevio.android.core.model.realm.Message
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.store.LocalDataSource
import jp.bralevio.common.view.ProgressDialogController

class ChatLauncher(private val view: BaseView,
                   private val adsManager: AdManager,
                   userInteractor: UserInteractor,
                   private val chatInteractor: ChatRoomInteractor,
                   private val corePreferences: CorePreferences,
                   private val appAnalytics: AnalyticsTracker,
                   private val maintenance: MaintenanceGate,
                   private val dataStore: LocalDataSource<RealmObject>) {
    /**
     * The lambda given to LoginGate shows the account-required dialog; only openChatRoom goes
     * through this gate.
     */
    private val guard = LoginGate(userInteractor) {
        view.dialogs.showAccountRequiredDialog(appAnalytics)
    }

    //チャットルームへ（なければ作成）
    fun openChatRoom(user: User, matchingId: Long? = null,
                     onSuccess: () -> Unit = {}) = guard.runIfLoggedIn {
        // Room lookup and creation both run inside the maintenance gate for Feature.Chat.
        maintenance.runUnlessBlocked(view, Feature.Chat) {
            createChatRoom(user, matchingId) { room ->
                onSuccess()
                view.navigator.chat(room.id)
            }
        }
    }

    // Opens (or creates) the chat room with the user, then sends a text message to it
    fun sendTextMessage(user: User, message: String, onMessageSent: (roomId: Long) -> Unit) {
        // No login or maintenance gate here, and matchingId is null, so the mutual-follow rule
        // below always applies to rooms not yet cached.
        createChatRoom(user, null) { room ->
            val progressDialog = ProgressDialogController(view.requireContext(), StringRes.progressMessage)
            progressDialog.show()
            val roomId = room.id
            appAnalytics.logEventName("randomcall_start_chat")
            val disposable = chatInteractor.sendMessage(
                    type = Message.MessageType.TEXT,
                    messageText = message,
                    imageFilePath = null,
                    roomId = roomId,
                    replyMessage = null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally {
                        // doFinally runs on both success and error, so onMessageSent gets the room
                        // id even when sending fails; the dialog is dismissed after the callback.
                        onMessageSent(roomId)
                        progressDialog.dismiss()
                    }
                    .subscribe({}, {
                        view.showError(it)
                    })
            view.addDisposable(disposable)
        }
    }

    private fun createChatRoom(user: User, matchingId: Long?, onSuccess: (ChatRoom) -> Unit) {
        val context = view.requireContext()
        // A cached room for this user id is reused as is, skipping the review threshold, the
        // follow rule and the ad check.
        val cache = dataStore.getChatRooms(user.id)
        if (cache.isNotEmpty()) {
            onSuccess(cache.first())
            return
        }
        // Applies only while the app is not reviewed: a count of 4 continues, a count of 5 or more
        // shows the call-start dialog and stops. The count is only read here, never increased.
        if (!corePreferences.hasReviewedApp && corePreferences.chatRoomCreatingCount >= 5) {
            view.dialogs.showCallStartDialog()
            return
        }
        // Applies only without a matchingId and when the user has mutualChat set; both follow
        // flags must be true, so following=true with followedBy=false shows the error.
        if (matchingId == null && user.mutualChat && (!user.followedBy || !user.following)) {
            view.dialogs.showErrorMessage(StringRes.error_chat_need_mutual_follow)
            return
        }
        // Room creation, and so onSuccess, happens only inside the reward check for
        // CHAT_ROOM_CREATE.
        adsManager.runWithRewardCheck(view.dialogs, RewardCause.CHAT_ROOM_CREATE) {
            val progressDialog = ProgressDialogController(context, StringRes.progressMessage)
            progressDialog.show()
            val disposable = chatInteractor.createChatRoom(user.id, matchingId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally {
                        progressDialog.dismiss()
                    }
                    .subscribe({ room ->
                        appAnalytics.logEvent(AnalyticsEvent.chatRoomCreate(matchingId != null))
                        onSuccess(room)
                    }, {
                        view.showError(it)
                    })
            view.addDisposable(disposable)
        }
    }
}
