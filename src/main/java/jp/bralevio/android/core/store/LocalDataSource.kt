/*
 * Declares the local store contract for users, chat rooms, drafts, messages, background music and
 * ban words, and leaves storage to subclasses. Writes, deletes, lookups and a per-room change
 * stream are all abstract here.
 */
package jp.bralevio.android.core.store

import io.reactivex.Observable
import jp.bralevio.android.core.model.realm.BanWord
import jp.bralevio.android.core.model.realm.Bgm
import jp.bralevio.android.core.model.realm.ChatRoom
import jp.bralevio.android.core.model.realm.ChatRoomDraft
import jp.bralevio.android.core.model.realm.Message
import jp.bralevio.android.core.model.realm.User

/**
 * T is contravariant: because T appears only as input, a source typed for a supertype can stand in
 * where one for a subtype is expected.
 */
abstract class LocalDataSource<in T> {

	abstract fun insert(data: T)

	/**
	 * Accepts a list of any subtype of T.
	 */
	abstract fun <Source : T> insertAll(data: List<Source>)

	abstract fun clear()

	abstract fun deleteMessage(messageId: Long)

	abstract fun deleteChatRoom(roomId: Long)

	abstract fun deleteBgm(bgmId: Long)

	/**
	 * Emits Unit, which carries no data, so subscribers must re-read the room's contents
	 * themselves.
	 */
	abstract fun observeChanges(chatRoomId: Long): Observable<Unit>

	abstract fun getUser(userId: Long): User?

	abstract fun getChatRoom(roomId: Long): ChatRoom?
	/**
	 * Finds the room with the given opponent user.
	 */
	abstract fun findChatRoom(opponentUserId: Long): ChatRoom?

	abstract fun getChatRoomDraft(chatRoomId: Long): ChatRoomDraft?

	abstract fun getChatRooms(opponentUserId: Long): List<ChatRoom>

	abstract fun getBgms(): List<Bgm>

	abstract fun getMessages(chatRoomId: Long, limit: Long): List<Message>

	abstract fun getMessage(messageId: Long): Message?
	abstract fun getMessageFiltered(roomId: Long, isOldest: Boolean): Message?

	abstract fun isBlocked(userId: Long, peerUserId: Long): Boolean

	abstract fun containsBanWord(text: String): Boolean

	abstract fun getIdRange(urgentUserId: Long, emergencyUserId: Long): Pair<Long, Long>

	/**
	 * The modifier receives the stored Message and returns the one to keep, so a change is
	 * expressed by returning an altered or new instance.
	 */
	abstract fun updateMessage(messageId: Long, modifier: (Message) -> Message)

	abstract fun saveBanWords(data: List<BanWord>)

	abstract fun saveBgms(bgms: List<Bgm>)
}
