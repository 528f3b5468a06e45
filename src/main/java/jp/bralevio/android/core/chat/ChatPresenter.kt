/*
 * Drives one chat room, identified by roomId. It sends text, image and call messages through
 * ChatRoomInteractor, keeps the local store in step with the server, and decides which
 * verification step, if any, blocks the input. Each subscription except the one in refresh() is
 * handed to view.addDisposable, and results are moved to the main thread before the view is
 * touched. start() has to run first: it begins caching the phone number check status that
 * getListener() reads. An outgoing call passes through the maintenance gate, a permission request,
 * readiness checks and a CALL message before callManager starts the call.
 */
package jp.bralevio.android.core.chat

import android.content.Context
import android.content.Intent

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager

import app.call.CallController
import app.navigation.DeviceInfo
import app.navigation.dialog.ActionItem
import app.navigation.setCompletionReason
import app.verify.phone.PhoneNumberState

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File

import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.R
import jp.bralevio.android.core.ads.AdManager
import jp.bralevio.android.core.ads.InterstitialAdCause
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.api.ApiErrorMapper
import jp.bralevio.android.core.api.ReadAttachmentRequest
import jp.bralevio.android.core.call.ConferenceCallManager
import jp.bralevio.android.core.chat2.ChatRoomInteractor
import jp.bralevio.android.core.chat2.IdCardCheckPolicy
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.ActivityRequest
import jp.bralevio.android.core.common.BanWordFilter
import jp.bralevio.android.core.common.MenuAction
import jp.bralevio.android.core.common.PermissionType
import jp.bralevio.android.core.common.UserBlockPresenter
import jp.bralevio.android.core.maintenance.Feature
import jp.bralevio.android.core.maintenance.MaintenanceGate
import jp.bralevio.android.core.model.realm.Message
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.store.LocalDataSource

/**
 * Implements the ChatView callbacks; several override names do not describe what their bodies do,
 * so read each body rather than the name.
 */
class ChatPresenter(
        private val view: ChatScreen,
        private val roomId: Long,
        private val callManager: ConferenceCallManager,
        private val call: CallController,
        private val adsManager: AdManager,
        private val device: DeviceInfo,
        private val api: AppApi,
        private val chatInteractor: ChatRoomInteractor,
        private val userInteractor: UserInteractor,
        private val idCardCheckInteractor: IdCardCheckPolicy,
        private val blockUserPresenter: UserBlockPresenter,
        private val dataStore: LocalDataSource<io.realm.RealmObject>,
        private val corePreferences: CorePreferences,
        private val appAnalytics: AnalyticsTracker,
        private val maintenance: MaintenanceGate,
        private val banWordChecker: BanWordFilter,
        private val featureConfig: FeatureConfig
) : ChatView {

    /**
     * Latest phone number check status pushed by observeCallState(). While it is null,
     * isCallAvailable() returns false, so the phone step cannot block the chat.
     */
    private var currentCallState: PhoneNumberState? = null
    /**
     * Id of the oldest stored message that release() last asked older history for. It starts at 0,
     * so on the first call a stored message with a non-zero id always triggers a load.
     */
    private var lastLoadedMessageId: Long = 0

    private fun blockUser(user: User, isDismiss: Boolean) {
        // When the block dialog completes, the chat screen is closed.
        blockUserPresenter.showBlockDialog(user, isDismiss) { view.close() }
    }

    private fun observeCallState() {
        // Every status emission updates the cache and then re-runs hideMenu(), so the blocker
        // shown on screen follows the latest status until the view disposes the subscription.
        view.addDisposable(userInteractor.getPhoneNumberCheckStatus()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    currentCallState = it
                    hideMenu()
                })
    }

    // Whether the phone number check has to block the chat.
    private fun isCallAvailable(): Boolean {
        // Copied into a local so Kotlin can smart-cast it after the null check below; the mutable
        // property itself cannot be smart-cast.
        val uiState = currentCallState
        // The null check must come before the field reads. The check blocks only when it is
        // required and not completed.
        return featureConfig.isPhoneNumberCheckEnabled() &&
                corePreferences.shouldCheckPhoneNumber() &&
                uiState != null &&
                uiState.smsAllowed &&
                !uiState.callAllowed
    }

    /**
     * The reply target is the newest non-deleted message of the room. Input and refresh are locked
     * while sending; on success the analytics event matches the type, for example IMAGE logs
     * "chat_message_image_send" and any type other than TEXT or IMAGE logs
     * "chat_message_other_send".
     */
    fun sendMessage(type: Message.MessageType, text: String?, imageFilePath: String?) {
        view.setRefreshing(true)
        view.setUpdatingEnabled(false)
        view.addDisposable(chatInteractor.sendMessage(
                        type = type,
                        messageText = text,
                        imageFilePath = imageFilePath,
                        roomId = roomId,
                        replyMessage = dataStore.getMessageFiltered(roomId, isOldest = false)
                )
                .ignoreElement()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // doFinally runs after both success and error, so the lock from the start of
                    // sendMessage is always released.
                    view.setRefreshing(false)
                    view.setUpdatingEnabled(true)
                }
                .subscribe(
                        {
                            val event = when (type) {
                                Message.MessageType.TEXT -> "chat_message_text_send"
                                Message.MessageType.IMAGE -> "chat_message_image_send"
                                else -> "chat_message_other_send"
                            }
                            appAnalytics.logEventName(event)
                            adsManager.recordInterstitialCause(view, InterstitialAdCause.CHAT_MESSAGE_SEND)
                            // After a successful send, newer messages are pulled so the local list
                            // reflects the server.
                            synchronizeWithServer()
                        },
                        { view.showError(it) }
                ))
        // Runs right after the subscription is created, before the send has finished.
        view.showToast("")
    }

    private fun startCall(isVideoCall: Boolean) {
        // An already initialised call session means a call is running, so a second one is refused
        // at once.
        if (call.session.isInitialized) {
            view.dialogs.showErrorMessage(R.string.error_call_busy)
            return
        }
        // Used as a marker: the error handler compares e.message with this text to tell an
        // opponent who is not ready apart from any other failure.
        val errorOpponentNotReady = "Opponent not ready"
        view.setUpdatingEnabled(false)
        val user = view.getCurrentUser()!!
        val userId = user.id
        // Single.just evaluates canStartCall() immediately on the calling thread, not on the io
        // scheduler. A false result makes check() throw with its default message, which leads to
        // the generic call-failure dialog.
        view.addDisposable(Single.just(callManager.canStartCall())
                .doOnSuccess {
                    check(it)
                }
                .flatMap { api.getCallStatus(userId) }
                .doOnSuccess {
                    // Example: a video call where videoStatus is false throws
                    // IllegalStateException("Opponent not ready"), which selects the
                    // video-disabled title and description below.
                    check(if (isVideoCall) it.videoStatus else it.phoneStatus) { errorOpponentNotReady }
                }
                .flatMap {
                    chatInteractor.sendMessage(
                            type = Message.MessageType.CALL,
                            messageText = null,
                            isVideoCall = isVideoCall,
                            imageFilePath = null,
                            roomId = roomId,
                            replyMessage = dataStore.getMessageFiltered(roomId, isOldest = false)
                    )
                }
                .flatMapCompletable { callManager.startOutgoingCall(roomId = it.conferenceCall!!.id, toUserId = userId) }
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.setUpdatingEnabled(true) }
                .subscribeOn(Schedulers.io())
                .subscribe(
                        { if (!isVideoCall) view.navigator.voiceCall() else view.navigator.videoCall() },
                        { e ->
                            if (ApiErrorMapper.toApiError(
                                            throwable = e,
                                            code = ApiErrorMapper.parseErrorResponse(e)?.errorCode
                                    ) == ApiErrorMapper.ApiError.CaptchaRequired
                            ) {
                                // A captcha error goes to the view's generic error handling
                                // instead of the fixed dialog.
                                view.showError(e)
                            } else {
                                // Any message other than the marker gives the generic call-failure
                                // pair; the marker picks the video or voice "opponent disabled"
                                // pair according to the call type.
                                val (title, message) = when {
                                    e.message != errorOpponentNotReady -> R.string.core_chat_call_fail to R.string.core_call_fail
                                    isVideoCall -> R.string.core_call_warning_message_opponent_video_disabled_title to R.string.core_call_warning_message_opponent_video_disabled_description
                                    else -> R.string.core_call_warning_message_opponent_voice_disabled_title to R.string.core_call_warning_message_opponent_voice_disabled_description
                                }
                                view.dialogs.showListDialogByResource(
                                        title = title,
                                        message = message,
                                        fullSize = false,
                                        positiveButtonAction = ActionItem(R.string.common_gotit)
                                )
                            }
                        }
                ))
    }

    override fun showImages(imageFilePaths: List<String>) {
        // Only the first path is sent; the others are ignored, and an empty list sends nothing.
        if (imageFilePaths.isNotEmpty()) {
            sendMessage(Message.MessageType.IMAGE, null, imageFilePaths.first())
        }
    }

    override fun start() {
        observeCallState()
        hideMenu()
    }

    override fun showUserProfile(userId: Long) {
        view.navigator.openProfile(userId)
    }

    override fun hideMenu() {
        // The loading state stays on while any blocker applies; passing null to setMessageListener
        // clears it.
        val blocker = getListener()
        view.setLoading(blocker != null)
        view.setMessageListener(blocker)
    }

    override fun onBlockClicked() {
        val user = view.getCurrentUser() ?: return
        blockUser(user, true)
    }

    override fun showLoading() {
        if (!isMessageValid()) {
            return
        }
        // The text returned by view.getRoomId() is sent as the TEXT message body, but only after
        // isMessageValid() accepts it.
        sendMessage(Message.MessageType.TEXT, view.getRoomId(), null)
    }

    private fun isMessageValid(): Boolean {
        val message = view.getRoomId()
        // Empty text is rejected silently, without a dialog.
        if (message.isEmpty()) {
            return false
        }
        // Text containing a banned word is refused with the contact-info violation error and is
        // not sent.
        if (banWordChecker.containsBanWord(message)) {
            view.dialogs.showErrorMessage(R.string.error_contact_info_violation)
            return false
        }
        return true
    }

    override fun synchronizeWithServer() {
        // The newest local message id, or null when the room has none, is passed as the sync
        // point; the emitted value is not used here.
        val lastMessage = dataStore.getMessageFiltered(roomId, isOldest = false)
        view.addDisposable(chatInteractor.getMessages(roomId, lastMessage?.id)
                .subscribeOn(Schedulers.io())
                .subscribe())
    }

    // From the second view on, the attachment is cleared and reported as read.
    fun markAttachmentRead(updatedMessage: Message) {
        // Example: a count of 0 becomes 1 and the message is only saved; on the next call 1
        // becomes 2, so the attachment is cleared, the text is replaced and the id is reported.
        // The store write happens in both cases, so the count survives between views.
        updatedMessage.attachmentReadCount = updatedMessage.attachmentReadCount + 1
        val isRemoved = updatedMessage.attachmentReadCount > 1
        if (isRemoved) {
            updatedMessage.attachment = ""
            updatedMessage.text = "[removed]"
            updatedMessage.isRead = true
        }
        dataStore.insert(updatedMessage)
        if (isRemoved) {
            // The request carries only this message's id.
            view.addDisposable(api.readAttachment(roomId, ReadAttachmentRequest(longArrayOf(updatedMessage.id)))
                    .subscribeOn(Schedulers.io())
                    .subscribe())
        }
    }

    override fun scrollToBottom() {
        appAnalytics.logEventName("chat_image_choose")
        // The chat_image_choose event is logged whether or not the room is eligible.
        if (chatInteractor.isChatRoomEligible(roomId)) {
            view.clearInput()
        } else {
            view.dialogs.showErrorMessage(R.string.error_chat_room_password_violation)
        }
    }

    override fun notifyDataChanged() {
        val user = view.getCurrentUser() ?: return
        // Only the first matching flag shows a notice: dangerousUser wins over recentlyKenta,
        // which wins over idVerified; a user with none of these flags gets no dialog.
        when {
            user.dangerousUser -> view.dialogs.showErrorMessage(R.string.chat_dangerous_user_notice)
            user.recentlyKenta -> view.dialogs.showErrorMessage(R.string.chat_recently_kenta_notice)
            user.idVerified -> view.dialogs.showNoticeDialog()
        }
    }

    override fun resendMessage(message: Message) {
        // The local copy is always deleted, but only TEXT messages are sent again; other types are
        // only removed.
        dataStore.deleteMessage(message.id)
        if (message.type == Message.MessageType.TEXT) {
            sendMessage(Message.MessageType.TEXT, message.text, null)
        }
    }

    override fun saveFileToGallery(context: Context, message: Message, file: File?) {
        // With a local file, images open in the shareable viewer through the file URI, and the
        // read count is left unchanged.
        if (file != null) {
            val filePath = file.toURI().toString()
            if (message.type == Message.MessageType.IMAGE) {
                view.navigator.imageViewer(listOf(filePath), share = true)
            }
        } else {
            if (message.type == Message.MessageType.IMAGE) {
                // Without a file, the remote attachment opens in the limited viewer, and
                // markAttachmentRead then counts the view for any message type.
                val intent = Intent(context, LimitImageViewerActivity::class.java).apply {
                    putExtra("url", message.attachment)
                    putExtra("extra_room_id", message.roomId)
                }
                context.startActivity(intent)
            }
            markAttachmentRead(message)
        }
    }

    override fun removeMessage(chatRoomId: Long) {
        view.addDisposable(chatInteractor.getChatRoom(chatRoomId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ }, { view.close() }))
    }

    override fun copyText(text: String) {
        device.copyToClipboard(text)
        // The confirmation that the text was copied is shown through the error-message dialog
        // helper.
        view.dialogs.showErrorMessage(R.string.chat_copied)
    }

    override fun getListener(): CheckStep? {
        val isIdCardCheckRequired = idCardCheckInteractor.shouldShowIdCardCheck(roomId)
        // The ID card check takes priority over the phone check. Example: when the ID check is
        // required and in progress, the result is IdCardCheckChecking; when it is not required and
        // the phone state has smsAllowed true and callAllowed false with both flags on, the result
        // is PhoneNumberCheck.
        return when {
            isIdCardCheckRequired && idCardCheckInteractor.isCheckInProgress() -> CheckStep.IdCardCheckChecking
            isIdCardCheckRequired -> CheckStep.IdCardCheckRequired
            isCallAvailable() -> CheckStep.PhoneNumberCheck
            else -> null
        }
    }

    override fun setListener(blocker: CheckStep) {
        // IdCardCheckChecking and any other step fall through to the empty branch and do nothing.
        when (blocker) {
            CheckStep.IdCardCheckRequired -> view.showKeyboard()
            CheckStep.PhoneNumberCheck -> view.navigator.phoneNumberCheck(ActivityRequest.PHONE_NUMBER_CHECK)
            else -> { }
        }
    }

    override fun showDialogs(fragmentManager: FragmentManager) {
        // The user is captured when the sheet opens, so the block and report actions act on that
        // user even if the current user changes later.
        val user = view.getCurrentUser() ?: return
        appAnalytics.logEventName("action_more")
        view.dialogs.showBottomSheetActions(mapOf(
                MenuAction.PROFILE_BLOCK to {
                    appAnalytics.logEventName("user_report_sheet_block_click")
                    blockUser(user, false)
                },
                MenuAction.PROFILE_REPORT to {
                    appAnalytics.logEventName("user_report_sheet_report_click")
                    view.navigator.openReportUser(user, ActivityRequest.IN_APP_REPORT)
                }
        ))
    }

    override fun forwardMessage(message: Message) {
        // The message is expected to carry a conference call; the incoming call is joined with its
        // id and the sender's user id.
        val call = message.conferenceCall!!
        view.addDisposable(callManager.incoming(roomId = call.id, fromUserId = message.userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ }, { view.dialogs.showErrorMessage(R.string.core_call_fail_join) }))
    }

    override fun attachToActivity(activity: AppCompatActivity) {
        // The whole call flow runs only when the maintenance gate does not block the Call feature.
        maintenance.runUnlessBlocked(view, Feature.Call) {
            if (!chatInteractor.isChatRoomEligible(roomId)) {
                view.dialogs.showErrorMessage(R.string.error_chat_call_unavailable)
            } else if (featureConfig.isVideoCallEnabled()) {
                // With video enabled, each option asks for its own permission, and the call starts
                // only when that permission is granted.
                view.dialogs.showBottomSheetActions(mapOf(
                        MenuAction.CALL_VOICE to { view.requestPermissions(PermissionType.CALL_VOICE) { if (it) startCall(false) } },
                        MenuAction.CALL_VIDEO to { view.requestPermissions(PermissionType.CALL_VIDEO) { if (it) startCall(true) } }
                ))
            } else {
                view.requestPermissions(PermissionType.CALL_VOICE) { isGranted ->
                    if (isGranted) {
                        // The confirmation text falls back to an empty nickname when there is no
                        // current user.
                        view.dialogs.showListDialog(
                                message = view.getString(R.string.chat_call_confirm_description, view.getCurrentUser()?.nickname ?: ""),
                                positiveButtonAction = ActionItem(R.string.chat_call_confirm_option_ok, { startCall(false) }),
                                negativeButtonAction = ActionItem(R.string.chat_call_confirm_option_cancel)
                        )
                    }
                }
            }
        }
    }

    override fun refresh() {
        // Rooms without stored messages report nothing. The subscription is not passed to
        // view.addDisposable, so clearing the view's disposables does not cancel it.
        val lastMessage = dataStore.getMessageFiltered(roomId, isOldest = false) ?: return
        api.readMessage(roomId, lastMessage.id)
                .subscribeOn(Schedulers.io())
                .subscribe()
                .setCompletionReason("Can be called when leave room")
    }

    override fun release() {
        // The oldest non-deleted message acts as the paging cursor. Example: with the oldest id
        // 120 and lastLoadedMessageId at 0, a request for 120 is made; if a later call still finds
        // 120, it only scrolls.
        val messageWithoutDeleted = dataStore.getMessageFiltered(roomId, isOldest = true)
        view.hideKeyboard()
        if (messageWithoutDeleted == null || lastLoadedMessageId == messageWithoutDeleted.id) {
            view.scrollToBottomAnimated()
            return
        }
        lastLoadedMessageId = messageWithoutDeleted.id
        // The id is saved before the request finishes, so repeated calls while the request is
        // pending do not send it again.
        view.addDisposable(chatInteractor.getMessages(roomId, null, lastLoadedMessageId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .ignoreElement()
                .subscribe { view.scrollToBottomAnimated() })
    }
}
