/*
 * Handles joining, running and leaving a conference call. joinConferenceCall starts the call
 * through the API, stores the returned ConferenceCall, its users and a GroupCallInfo state,
 * installs callbackListener on the engine and then hands the channel details to CallController.
 * callbackListener passes every engine event on to call.engineListener and adds ringback tone
 * handling, invitations and teardown. onClose finishes the call on the server, deletes the local
 * chat room, resets the user lists and state, and emits on callEndEvents. The ringback MediaPlayer
 * is shared state, and observeConferenceUpdates must be called separately to keep conferenceCall
 * refreshed.
 */
package jp.bralevio.android.core.call

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.util.Log
import app.call.CallController
import app.call.CallSession
import app.call.RoomScreen
import app.navigation.AppLog
import app.navigation.setCompletionReason
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.realm.RealmObject
import java.io.IOException
import java.util.concurrent.TimeUnit
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.R
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.model.realm.Bgm
import jp.bralevio.android.core.model.realm.ConferenceCall
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.store.LocalDataSource

class GroupCallManager(
    private val context: Context,
    private val call: CallController,
    val engine: RoomScreen,
    private val api: AppApi,
    private val appAnalytics: AnalyticsTracker,
    private val corePreferences: CorePreferences,
    dataStore: LocalDataSource<in RealmObject>,
    private val callInteractor: CallRepository,
    private val userInteractor: UserInteractor,
) {
    /**
     * The parameter uses `in` variance so any source that accepts RealmObject can be passed; the
     * unchecked cast lets this class also read from it, as getBgms does.
     */
    @Suppress("UNCHECKED_CAST")
    private val dataStore = dataStore as LocalDataSource<RealmObject>

    @Volatile
    var callState = GroupCallInfo()

    @Volatile
    var memberState = GroupCallInfo()

    /**
     * Holds joinedUsers from the last closed call; it is set only in onClose.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    private var previousUsers: List<User> = emptyList<Nothing>()

    @Suppress("MemberVisibilityCanBePrivate")
    var joinedUsers: List<User> = emptyList<Nothing>()

    /**
     * Reading context.resources is deferred until the first ringback play.
     */
    private val resources = lazy { context.resources }
    /**
     * Emits each time conferenceCall is assigned and is exposed read-only as conferenceUpdates.
     */
    private val conferenceUpdatesSubject = PublishSubject.create<Unit>()
    private val callEndSubject = PublishSubject.create<Unit>()

    /**
     * The ringback player, or null when no tone is held; playWaitingSound replaces it and
     * releaseMediaPlayer clears it.
     */
    var mediaPlayer: MediaPlayer? = null

    private fun playWaitingSound() {
        try {
            // afd is checked for null below, and when it is null no tone plays.
            val afd = resources.value.openRawResourceFd(R.raw.ringback_tone_us_2)
            // Converts the stored percentage to MediaPlayer's 0 to 1 scale, so 75 gives 0.75.
            val volume =
                corePreferences.callRingbackToneVolumePercentage.toFloat() / 100
            if (afd != null) {
                // The existing player is released first so that repeated calls never leave two
                // tones playing or an old player unreleased.
                releaseMediaPlayer()
                mediaPlayer = MediaPlayer()
                mediaPlayer?.apply {
                    isLooping = true
                    setVolume(volume, volume)
                    setAudioStreamType(AudioManager.STREAM_VOICE_CALL)
                    setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
                    // prepare is synchronous and must finish before start.
                    prepare()
                    start()
                }
            }
        } catch (t: IOException) {
            if (AppLog.logLevel >= 1) Log.e(
                AppLog.getTag(this),
                AppLog.withThreadName("playWaitingSound error $t")
            )
        }
    }
    /**
     * Every RoomListener method is delegated to call.engineListener; the overrides below also
     * forward first and then add ringback and invitation behaviour.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    val callbackListener =
        object : RoomScreen.RoomListener by call.engineListener {
            override fun onError(message: String) {
                call.engineListener.onError(message)
                // Besides being forwarded, the message is reported to analytics wrapped in an
                // IllegalStateException.
                appAnalytics.reportError(IllegalStateException(message))
            }

            override fun onUserLeft(userId: String) {
                call.engineListener.onUserLeft(userId)

                // Before the session is initialized, the event is only forwarded.
                if (!call.session.isInitialized) return

                val callInfo = call.session
                if (callInfo.isOpponentMissing) {
                    callInteractor.notifyUserLeftChannel(
                        callInfo.id, userId
                    )
                    // When only one joined user id remains, the ringback tone starts again while
                    // waiting.
                    if (callInfo.joinedUserIds.size == 1) {
                        playWaitingSound()
                    }
                }
            }

            // With the opponent missing, the tone starts and the owner invites if a chat room id
            // is known. Otherwise only the owner acts, inviting under the same condition and then
            // playing the tone; a non-owner with the opponent present hears nothing.
            override fun onInitialized() {
                call.engineListener.onInitialized()
                if (!call.session.isInitialized) return

                if (call.session.isOpponentMissing) {
                    playWaitingSound()
                    val chatRoomId = callState.chatRoomId
                    val isOwner = call.session.isSelfOwner
                    if (isOwner && chatRoomId != null) {
                        callInteractor.inviteUsers(
                            listOf(call.session.id), chatRoomId
                        )
                    }
                } else {
                    // The owner invites only when a chat room id is known.
                    if (call.session.isSelfOwner) {
                        callState.chatRoomId?.let { roomId ->
                            callInteractor.inviteUsers(
                                listOf(call.session.id),
                                roomId
                            )
                        }
                        playWaitingSound()
                    }
                }
            }

            override fun onUserJoined(userId: String) {
                call.engineListener.onUserJoined(userId)
                val s = call.session
                if (!s.isInitialized) return

                // A join while the opponent is missing stops the ringback tone.
                if (s.isOpponentMissing) {
                    releaseMediaPlayer()
                }
            }

            override fun onClose() {
                // The session is captured before anything else because leaveConferenceCall reads
                // callInfo.id to finish the call and delete the chat room.
                callInfo = call.session
                call.engineListener.onClose()

                leaveConferenceCall()

                // The ended call's users move to previousUsers, and joinedUsers and callState are
                // cleared for the next join.
                previousUsers = joinedUsers
                joinedUsers = emptyList<Nothing>()
                callState = GroupCallInfo()
                releaseMediaPlayer()
                // Emitted last so subscribers see the already reset state.
                callEndSubject.onNext(Unit)
            }

            override fun onAudioStarted() {
                call.engineListener.onAudioStarted()
                // Once audio starts, the ringback tone is no longer needed.
                releaseMediaPlayer()
            }
        }

    /**
     * The setter is private, and each assignment, including the one on join, emits on
     * conferenceUpdates.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    var conferenceCall = ConferenceCall()
        private set(value) {
            field = value
            conferenceUpdatesSubject.onNext(Unit)
        }
    val conferenceUpdates: Observable<Unit> = conferenceUpdatesSubject.hide()
    val callEndEvents: Observable<Unit> = callEndSubject.hide()

    /**
     * Stops the player only if it is playing, releases it and clears the field; when no player
     * exists, only the field is set to null.
     */
    private fun releaseMediaPlayer() {
        try {
            mediaPlayer?.let {
                if (it.isPlaying) it.stop()
                it.release()
            }
            mediaPlayer = null
        } catch (t: IOException) {
            if (AppLog.logLevel >= 1) Log.e(
                AppLog.getTag(this),
                AppLog.withThreadName("stopAllSound error $t")
            )
        }
    }

    /**
     * The finish request runs on the io scheduler and its result is not observed, so the local
     * chat room is deleted without waiting for it.
     */
    private fun leaveConferenceCall() {
        val callId = callInfo.id
        api
            .finishConferenceCall(callId)
            .subscribeOn(Schedulers.io())
            .subscribe()

        dataStore
            .deleteChatRoom(callId)
    }

    /**
     * True only when a background music id is set, it is playing, and it is not local.
     */
    fun isInCall(): Boolean {
        val playerState = engine.playerState
        return playerState.bgmId != null && playerState.isPlaying && !playerState.isLocal
    }

    /**
     * Assigned only in onClose, so it describes the last closed call, or is an empty CallSession
     * before any close.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    var callInfo: CallSession = CallSession()
        private set

    fun joinConferenceCall(
        ownerId: Long,
        callId: Long,
        opponentUserId: Long?,
        postId: Long?,
        chatRoomId: Long?,
        canInvite: Boolean
    ): Completable {

        // A call with no opponent is treated as a group call.
        val isGroup = opponentUserId == null
        val selfId = userInteractor.requireCurrentUser.id.toString()

        // Throws synchronously, before any Completable is returned, if a session is already
        // initialized.
        if (call.session.isInitialized)
            throw IllegalStateException("can't join call")

        // The `!!` fails the Completable with a NullPointerException when the response has no
        // conferenceCall. A null channel or token is passed to joinCall as an empty string.
        return api
            .startConferenceCall(callId)
            .subscribeOn(Schedulers.io())
            .map { response -> response.conferenceCall!! }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess { conferenceCall ->
                this.conferenceCall = conferenceCall
                joinedUsers = conferenceCall.conferenceCallUsers
                // The chatRoomId stored here is what onInitialized later uses for invitations.
                callState = GroupCallInfo(
                    canInvite,
                    postId,
                    chatRoomId
                )
                // The listener is installed before joinCall so engine events from the join reach
                // callbackListener.
                engine.setListener(callbackListener)
                call.joinCall(
                    isGroup,
                    conferenceCall.isVideo,
                    false,
                    conferenceCall.agoraChannel ?: "",
                    conferenceCall.agoraToken ?: "",
                    callId,
                    opponentUserId?.toString() ?: "",
                    selfId,
                    ownerId.toString()
                )
            }
            .ignoreElement()
    }

    fun setGroupCallLocked(isLocked: Boolean): Completable {
        return callInteractor.setCallLocked(call.session.id, isLocked)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                // Releases the call controller only after the lock request completes, on the main
                // thread.
                call.release()
            }
    }

    fun getJoinedUser(id: String): Single<User> {
        // Tries the cached joined user first, then fetches by numeric id; a fetched user is
        // appended to joinedUsers.
        val user = findJoinedUser(id)
        val userId = id.toLongOrNull()
        // For example, "42" that is not cached triggers fetchUserProfile(42), while "abc" yields
        // an IllegalStateException error.
        return (if (user != null) Single.just(user)
        else if (userId != null) {
            callInteractor
                .fetchUserProfile(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { fetched -> joinedUsers = joinedUsers + fetched }
        } else Single.error<User>(IllegalStateException("invalid user id")))
    }

    fun findJoinedUser(userId: String): User? {
        // A non-numeric id matches no user.
        val numericId = userId.toLongOrNull() ?: return null
        return joinedUsers.find { it.id == numericId }
    }


    fun getBgm(): Bgm? {
        // Null when nothing is playing; Bgm.fromFilePath() when the id is not in the store.
        val bgmId = engine.playerState.bgmId ?: return null
        // Scans every stored Bgm each time it is called.
        val bgm = getBgms().find { it.id == bgmId }
        return bgm ?: Bgm.fromFilePath()
    }

    fun getBgms(): List<Bgm> {
        return dataStore.getBgms()
    }

    /**
     * Bursts of ConferenceUpdated events within one second collapse into a single getCall, which
     * uses the session id current at fetch time. A failed fetch is dropped so the stream keeps
     * running, and a response without conferenceCall resets it to an empty one. Each call adds
     * another subscription.
     */
    fun observeConferenceUpdates() {
        call.eventStream
            .filter { it is CallController.CallEvent.ConferenceUpdated }
            .map { it as CallController.CallEvent.ConferenceUpdated }
            .debounce(1, TimeUnit.SECONDS)
            .flatMapMaybe {
                api
                    .getCall(call.session.id)
                    .subscribeOn(Schedulers.io())
                    .toMaybe()
                    .onErrorComplete()
            }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { response -> conferenceCall = response.conferenceCall ?: ConferenceCall() }
            .setCompletionReason()
    }
}
