/*
 * Coordinates chat rooms and messages between the remote API, the local Realm store and the file
 * cache. Fetched rooms go through a preparation step before they are inserted locally. That step
 * removes the current user from the members, records the opponent id and merges the stored copy of
 * the last message. Sending a message first stores a placeholder with a negative id and uploads
 * any image. It then posts the message and either rewrites the placeholder with the server id or
 * flags it as failed, and finally fetches the room's messages again. Most paths need a signed-in
 * current user and throw when there is none.
 */
package jp.bralevio.android.core.chat2

import android.graphics.Bitmap
import android.util.Log
import app.navigation.AppLog
import app.media.imaging.decodeFile
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.realm.RealmObject
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.ads.AdManager
import jp.bralevio.android.core.ads.RewardCause
import jp.bralevio.android.core.api.ApiErrorMapper
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.api.ChatRoomResponse
import jp.bralevio.android.core.api.MessagesResponse
import jp.bralevio.android.core.api.SendMessageResponse
import jp.bralevio.android.core.model.realm.ChatRoom
import jp.bralevio.android.core.model.realm.Message
import jp.bralevio.android.core.model.realm.Message.MessageType
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.profile.UploadRequest
import jp.bralevio.android.core.store.FileCache
import jp.bralevio.android.core.store.LocalDataSource
import jp.bralevio.common.view.Size
import java.io.FileOutputStream
import java.util.Date
import java.util.concurrent.TimeUnit

class ChatRoomInteractor(
        private val api: AppApi,
        private val fileStore: FileCache,
        private val adsManager: AdManager,
        private val userInteractor: UserInteractor,
        private val dataStore: LocalDataSource<RealmObject>,
        private val corePreferences: CorePreferences,
        private val fileUploadInteractor: PhotoUploader
) {
    /**
     * Emits a Unit each time notifyChatRoomUpdated is called and stores no value, so subscribers
     * only receive signals sent after they subscribe.
     */
    private val chatRoomUpdatesSubject: PublishSubject<Unit> = PublishSubject.create()
    /**
     * hide() exposes the stream without letting callers cast it back to a subject and push events
     * themselves.
     */
    private val chatRoomUpdates: Observable<Unit> = chatRoomUpdatesSubject.hide()

    /**
     * drops the current user from the members and keeps the local state of the last message
     */
    private fun preSaveChatRoomLogic(
            chatRoom: ChatRoom,
            currentUser: User
    ) {
        chatRoom.members.remove(currentUser)
        // After the current user is removed, the first remaining member becomes the opponent; if
        // no member remains, opponentUserId keeps whatever value it already had.
        chatRoom.members.firstOrNull()?.let {
            chatRoom.opponentUserId = it.id
        }

        chatRoom.lastMessage?.let { message ->
            val savedMessage = dataStore.getMessage(message.id)
            if (savedMessage != null) {
                message.text = savedMessage.text
                message.isRead = savedMessage.isRead
                message.conferenceCall?.let {
                    // When a stored copy exists, the server's active value is discarded: active
                    // becomes true only if the stored message's call is active, and false
                    // otherwise, including when the stored call is null.
                    it.active = savedMessage.conferenceCall?.active == true
                }
            }
            // These two are set whether or not a stored copy was found, so any last message from
            // the server counts as sent and is tied to this room.
            message.isSent = true
            message.roomId = chatRoom.id
        }
    }

    private fun saveChatImage(
            imageFilePath: String,
            roomId: Long,
            messageId: Long) {
        // The target path is derived from the room id and message id, so callers must pass the
        // server-assigned id for the image to line up with the saved message.
        val destFile = fileStore.getRoomImageFile(roomId, messageId)
        try {
            // use closes the stream even when decoding or compression throws; the image is
            // re-encoded as JPEG at quality 100.
            FileOutputStream(destFile).use { os ->
                decodeFile(imageFilePath, Size(1200, 1200))
                        .compress(Bitmap.CompressFormat.JPEG, 100, os)
            }
            if (AppLog.logLevel >= 2) {
                Log.d(AppLog.getTag(this), AppLog.withThreadName("created image ${destFile.absolutePath}"))
            }
        } catch (e: Exception) {
            if (AppLog.logLevel >= 1) {
                Log.e(AppLog.getTag(this), AppLog.withThreadName("could not create image ${destFile.absolutePath} $e"))
            }
        }
    }

    private fun saveChatRooms(chatRooms: List<ChatRoom>) {
        // Returning early skips the current user lookup, so an empty page works even with no current user.
        if (chatRooms.isEmpty()) {
            return
        }

        // prepare each room and save all to realm
        val currentUser = userInteractor.currentUser!!
        chatRooms.forEach { chatRoom ->
            preSaveChatRoomLogic(chatRoom, currentUser)
        }
        // Preparation mutates the room objects in place, so the single batch insert already
        // carries the opponent ids and merged last messages.
        dataStore.insertAll(chatRooms)
    }

    private fun deleteLocalChatRoom(roomId: Long) {
        // Shared by removeChatRoom and the not-found path of getChatRoom, so cached files and the
        // stored room are dropped together.
        fileStore.deleteRoomFiles(roomId)
        dataStore.deleteChatRoom(roomId)
    }

    fun notifyChatRoomUpdated() {
        chatRoomUpdatesSubject.onNext(Unit)
    }

    fun refreshChatRooms(fromTime: Long): Single<List<ChatRoom>> {
        // The request runs on the io scheduler, and the rooms are saved on that thread before the
        // list reaches the subscriber.
        return api.refreshChatRooms(fromTime)
                .subscribeOn(Schedulers.io())
                .map { it.chatRooms }
                .doOnSuccess {
                    saveChatRooms(it)
                }
    }

    fun removeChatRoom(roomId: Long): Completable {
        // The local delete runs on the main thread and only after the server completes; an API
        // error leaves local data untouched.
        return api.removeChatRoom(roomId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    deleteLocalChatRoom(roomId)
                }
    }

    fun sendMessage(
            type: MessageType,
            messageText: String?,
            isVideoCall: Boolean = false,
            imageFilePath: String?,
            roomId: Long,
            replyMessage: Message?
    ): Single<SendMessageResponse> {
        // Dividing milliseconds by 100 counts tenths of a second, so 12,345 ms gives 123 and the
        // placeholder id becomes -123; two sends within the same tenth share an id.
        val time = Date().time / 100

        val messageStub = Message()
        messageStub.id = -time  /** used to identify the message before getting response */
        messageStub.userId = userInteractor.currentUser!!.id
        messageStub.roomId = roomId
        messageStub.type = type
        // createdAt is kept in whole seconds, unlike the tenths used for the placeholder id.
        messageStub.createdAt = Date().time / 1000
        messageStub.text = messageText
        dataStore.insert(messageStub)

        // The placeholder id is captured here because the success path rewrites msg.id, and both
        // the update and the error lookup find the row by this value.
        val messageId = messageStub.id
        val form = if (imageFilePath != null) {
            UploadRequest(imageFilePath, UploadRequest.UploadType.ChatMessage)
        } else {
            null
        }

        // listOfNotNull drops the null form, so no upload is requested without an image; the first
        // returned file name, if any, becomes the attachment.
        return fileUploadInteractor.uploadForms(listOfNotNull(form))
                .flatMap { attachmentFileNames ->
                    /** send the message with the uploaded attachment, if any */
                    sendMessageToApi(
                            roomId = roomId,
                            type = type.label,
                            isVideoCall = isVideoCall,
                            message = messageStub.text,
                            attachmentFileName = attachmentFileNames.firstOrNull()
                    )
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .doOnSuccess {
                                /** on success update message id */
                                dataStore.updateMessage(messageId) { msg ->
                                    msg.id = it.id
                                    // The placeholder row is updated in place with the server id,
                                    // so the stored message is replaced rather than duplicated.
                                    msg.isSent = true
                                    msg.isRead = true
                                    it.conferenceCall?.let { conferenceCall ->
                                        msg.conferenceCall = conferenceCall
                                    }
                                    msg
                                }
                                if (type == MessageType.IMAGE) {
                                    // The !! relies on IMAGE messages having been given a path;
                                    // the image is cached under the server id, not the placeholder
                                    // id.
                                    saveChatImage(imageFilePath!!, roomId = roomId, messageId = it.id)
                                }
                            }
                            .doOnError {
                                /** on error mark message */
                                val msg = dataStore.getMessage(messageId)!!
                                // The placeholder keeps its negative id and is flagged as failed;
                                // the !! throws if the placeholder row is no longer in the store.
                                msg.isError = true
                                dataStore.insert(msg)
                            }
                            .observeOn(Schedulers.io())
                            .delay(300, TimeUnit.MILLISECONDS) /** wait for server to save the data */
                            .flatMap { r ->
                                getMessages(roomId,
                                        fromMessageId = replyMessage?.id,
                                        toMessageId = null)
                                        .map { r }
                            }
                }
    }


    fun blockUser(userId: Long): Completable {

        // remove associate room
        val chatRoom = dataStore.findChatRoom(userId)
        // Inside this initializer, api still refers to the constructor property; the local only
        // shadows it from the return line onward.
        val api = if (chatRoom != null) {
            api.blockUser(userId)
                    .doOnComplete {
                        // The room removal runs only after the block succeeds, and its errors are
                        // swallowed by onErrorComplete. blockingGet waits for the removal, so
                        // blockUser completes only after it finishes.
                        removeChatRoom(chatRoom.id)
                                .onErrorComplete()
                                .blockingGet()
                    }
        } else {
            api.blockUser(userId)
        }

        return api.subscribeOn(Schedulers.io())
    }


    fun sendMessageToApi(
            roomId: Long,
            type: String,
            message: String?,
            isVideoCall: Boolean = false,
            attachmentFileName: String? = null
    ): Single<SendMessageResponse> {
        // Fresh signed login info is obtained for every send, and its uuid, timestamp, key and
        // signature travel with the message.
        return userInteractor.getLoginSignedInfo()
                .flatMap {
                    api.sendMessage(
                            chatRoomId = roomId,
                            messageType = type,
                            callType = if (isVideoCall) "vdo" else null,
                            text = message,
                            filename = attachmentFileName,
                            uuid = it.uuid,
                            timestamp = it.timestamp,
                            apiKey = it.apiKey,
                            signedInfo = it.signature
                    )
                }
    }

    fun getChatRoom(chatRoomId: Long): Single<ChatRoomResponse> {
        return api.getChatRoom(chatRoomId)
                .doOnError { throwable ->
                    val response = ApiErrorMapper.parseErrorResponse(throwable)
                    // Only a NotFound code deletes the local room and its files. The error still
                    // reaches the subscriber, and other codes or an unparseable response change
                    // nothing locally.
                    when (response?.errorCode) {
                        ApiErrorMapper.ApiError.NotFound.code -> {
                            deleteLocalChatRoom(chatRoomId)
                        }
                    }
                }
    }

    fun createChatRoom(userId: Long, matchingId: Long?): Single<ChatRoom> {
        return api.createChatRoom(
                withUserId = userId,
                matchingId = matchingId,
                himaChat = matchingId?.run {
                    // himaChat is true when matchingId is non-null and null otherwise, because
                    // ?.run is skipped on a null receiver.
                    true
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess {
                    // Runs on the main thread because of the observeOn above; it counts created
                    // rooms and records a reward cause before the delayed fetch.
                    corePreferences.chatRoomCreatingCount++
                    adsManager.recordRewardCause(RewardCause.CHAT_ROOM_CREATE)
                }
                // give the server time before fetching the new room
                .delay(1, TimeUnit.SECONDS)
                .flatMap {
                    // The new room is fetched again by its id and stored, so the caller receives
                    // the prepared room rather than the creation response.
                    getChatRoomAndSave(it.roomId)
                }
                .subscribeOn(Schedulers.io())
    }

    fun getAllChatRooms(page: Int): Single<List<ChatRoom>> {
        // Uses the same flow as refreshChatRooms but is keyed by page number; an empty page saves
        // nothing.
        return api.getAllChatRooms(page)
                .subscribeOn(Schedulers.io())
                .map { it.chatRooms }
                .doOnSuccess {
                    saveChatRooms(it)
                }
    }

    /**
     * get the room and save it
     */
    fun getChatRoomAndSave(roomId: Long): Single<ChatRoom> {
        return api.getChatRoom(roomId)
                .map { it.chat!! }
                .doOnSuccess {
                    val currentUser = userInteractor.currentUser!!
                    preSaveChatRoomLogic(it, currentUser)
                    dataStore.insert(it)
                }
                .subscribeOn(Schedulers.io())
    }

    fun getChatRoomUpdates(): Observable<Unit> {
        return chatRoomUpdates
    }

    fun getMessages(
            roomId: Long,
            fromMessageId: Long? = null,
            toMessageId: Long? = null
    ): Single<MessagesResponse> {
        // No scheduler is set here, so the request and the save run on whatever thread the caller
        // subscribes on.
        return api.getMessages(roomId, fromMessageId, toMessageId)
                .doOnSuccess {
                    // An empty list skips the insert entirely.
                    if (it.messages.isNotEmpty()) {
                        it.messages.forEach { message ->
                            message.roomId = roomId
                            // Every fetched message is stamped with the room id and marked sent
                            // and read before the batch insert, overriding the server's values.
                            message.isSent = true
                            message.isRead = true
                        }

                        dataStore.insertAll(it.messages)
                    }
                }
    }

    fun isChatRoomEligible(roomId: Long): Boolean {
        // checkNotNull throws IllegalStateException when no user is signed in.
        val userId = checkNotNull(userInteractor.currentUser).id
        val (myCount, userCount) = dataStore.getIdRange(roomId, userId)
        // A room is eligible only when myCount is at least 5, userCount is at least 1, and myCount
        // exceeds userCount. For example, 5 and 1 passes, 5 and 5 fails the difference check, and
        // 4 and 1 fails the minimum.
        return (myCount - userCount >= 1) && userCount >= 1 && myCount >= 5
    }

    companion object {
    }
}
