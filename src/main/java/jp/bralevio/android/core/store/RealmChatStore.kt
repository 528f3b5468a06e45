/*
 * Persists and queries chat data (rooms, drafts, messages, users, conference calls, ban words and
 * background music entries) in a Realm database built from one configuration. Each operation opens
 * its own Realm through execute, which closes it when the block finishes. For that reason, results
 * leave a method as detached copies made by copyFromRealm. Writes go through executeVoid, which
 * runs the block as one transaction, so multi-step changes commit or roll back together.
 * observeChanges keeps a Realm open for the life of a subscription and closes it on cancellation.
 */
package jp.bralevio.android.core.store

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmConfiguration
import io.realm.RealmObject
import io.realm.RealmQuery
import io.realm.RealmResults
import io.realm.Sort
import jp.bralevio.android.core.model.realm.BanWord
import jp.bralevio.android.core.model.realm.Bgm
import jp.bralevio.android.core.model.realm.ChatRoom
import jp.bralevio.android.core.model.realm.ChatRoomDraft
import jp.bralevio.android.core.model.realm.ConferenceCall
import jp.bralevio.android.core.model.realm.Message
import jp.bralevio.android.core.model.realm.User

class RealmChatStore(private val config: RealmConfiguration) : LocalDataSource<RealmObject>() {

    /**
     * Opens a Realm for the configuration and closes it once block returns or throws, so the
     * returned value must not be a live managed object.
     */
    private inline fun <T> execute(block: (Realm) -> T) = Realm.getInstance(config).use(block)

    /**
     * If block throws, executeTransaction cancels the transaction and the exception propagates.
     */
    private inline fun executeVoid(crossinline block: (Realm) -> Unit) {
        execute { it.executeTransaction { block(it) } }
    }

    // Returns a detached copy of the first match, or null
    private inline fun <E : RealmObject> findFirst(query: (Realm) -> RealmQuery<E>) = execute {
        query(it).findFirst()?.let { r -> it.copyFromRealm(r) }
    }

    /**
     * Detached list of every match, in the query's sort order; empty when nothing matches.
     */
    private inline fun <E : RealmObject> findAllCopied(query: (Realm) -> RealmQuery<E>) =
        execute { it.copyFromRealm(query(it).findAll()) }

    /**
     * Edits a detached copy and writes it back by primary key; does nothing when no call has this
     * id. Must run inside a transaction.
     */
    private fun deactivateConferenceCall(id: Long, realm: Realm) {
        realm.where(ConferenceCall::class.java).equalTo("id", id).findFirst()?.let {
            realm.copyFromRealm(it).also { it.active = false }.let { copy -> realm.copyToRealmOrUpdate(copy) }
        }
    }

    /**
     * Deletes the room's messages, the room and its draft, which is keyed by the room id; inside a
     * transaction the three deletes commit together.
     */
    private fun deleteRoomData(roomId: Long, realm: Realm) {
        listOf(
            realm.where(Message::class.java).equalTo("roomId", roomId),
            realm.where(ChatRoom::class.java).equalTo("id", roomId),
            realm.where(ChatRoomDraft::class.java).equalTo("id", roomId)
        ).forEach { it.findAll().deleteAllFromRealm() }
    }

    private fun deleteMessageById(id: Long, realm: Realm) {
        realm.where(Message::class.java).equalTo("id", id).findAll().deleteAllFromRealm()
    }

    /**
     * BanWord and Bgm are not in this list, so clear leaves them in place.
     */
    private fun deleteAllTables(realm: Realm) {
        listOf(
            User::class,
            Message::class,
            ChatRoom::class,
            ChatRoomDraft::class,
            ConferenceCall::class
        )
            .forEach {
                realm.delete(it.java)
            }
    }

    override fun clear() {
        execute { it.executeTransaction(::deleteAllTables) }
    }

    /**
     * copyToRealmOrUpdate overwrites by primary key, so an object with an existing id replaces the
     * stored row.
     */
    override fun insert(obj: RealmObject) {
        executeVoid { it.copyToRealmOrUpdate(obj) }
    }

    override fun <E : RealmObject> insertAll(objects: List<E>) {
        executeVoid { it.copyToRealmOrUpdate(objects) }
    }

    override fun deleteChatRoom(roomId: Long) {
        executeVoid { deleteRoomData(roomId, it) }
    }

    override fun deleteMessage(id: Long) {
        executeVoid { deleteMessageById(id, it) }
    }

    override fun deleteBgm(id: Long) {
        executeVoid { it.where(Bgm::class.java).equalTo("id", id).findAll().deleteAllFromRealm() }
    }

    /**
     * Pairs the room's total message count with the count written by userId; for example, 10
     * messages with 3 from the user gives (10, 3).
     */
    override fun getIdRange(roomId: Long, userId: Long): Pair<Long, Long> {
        return execute {
            val totalCount = it.where(Message::class.java).equalTo("roomId", roomId).count()
            val userCount =
                it.where(Message::class.java).equalTo("roomId", roomId).equalTo("userId", userId)
                    .count()
            totalCount to userCount
        }
    }

    override fun getBgms(): List<Bgm> {
        return execute {
            // Sorted ascending by order before copying, so the returned list keeps that order.
            it.copyFromRealm(it.where(Bgm::class.java).findAll().sort("order"))
        }
    }

    override fun observeChanges(roomId: Long): Observable<Unit> {
        // Subscribing and unsubscribing both happen on the main thread, because a Realm instance
        // is bound to the thread that opened it.
        return Observable
            .create<Unit> {
                // This Realm stays open until cancellation, since the live results and their
                // listener depend on it.
                Realm.getInstance(config).apply {
                    val messages = where(Message::class.java)
                        .equalTo("roomId", roomId)
                        .findAllAsync()
                    // Fires on every change to the room's messages, including the async query's
                    // first load.
                    val listener = RealmChangeListener<RealmResults<Message>> { _ ->
                        it.onNext(Unit)
                    }

                    // Adding/removing listener requires looper thread
                    messages.addChangeListener(listener)

                    // The listener is removed before close(), so no callback can reach a closed
                    // Realm.
                    it.setCancellable {
                        messages.removeChangeListener(listener)
                        close()
                    }
                }
            }
            .unsubscribeOn(AndroidSchedulers.mainThread())
            .subscribeOn(AndroidSchedulers.mainThread())
            // Hide first result from findAllAsync()
            .skip(1)
    }

    override fun getChatRoom(id: Long): ChatRoom? {
        return findFirst { it.where(ChatRoom::class.java).equalTo("id", id) }
    }

    override fun findChatRoom(opponentUserId: Long): ChatRoom? {
        return findFirst { it.where(ChatRoom::class.java).equalTo("opponentUserId", opponentUserId) }
    }

    override fun getChatRoomDraft(id: Long): ChatRoomDraft? {
        return findFirst { it.where(ChatRoomDraft::class.java).equalTo("id", id) }
    }

    override fun getChatRooms(opponentUserId: Long): List<ChatRoom> {
        return findAllCopied {
            it.where(ChatRoom::class.java)
                .equalTo("opponentUserId", opponentUserId)
                .sort("updatedAt", Sort.DESCENDING)
        }
    }

    /**
     * Newest first, then trimmed: 50 messages with limit 20 yields the 20 most recent, newest at
     * index 0.
     */
    override fun getMessages(roomId: Long, limit: Long): List<Message> {
        return findAllCopied {
            it.where(Message::class.java)
                .equalTo("roomId", roomId)
                .sort("createdAt", Sort.DESCENDING)
                .limit(limit)
        }
    }

    override fun getMessage(id: Long): Message? {
        return findFirst { it.where(Message::class.java).equalTo("id", id) }
    }

    /**
     * Only considers messages that are both sent and read. isOldest true picks the earliest by
     * createdAt and false picks the latest. Returns null when none qualify.
     */
    override fun getMessageFiltered(roomId: Long, isOldest: Boolean): Message? {
        return findFirst {
            it.where(Message::class.java)
                .equalTo("roomId", roomId)
                .equalTo("isSent", true)
                .equalTo("isRead", true)
                .sort("createdAt", if (isOldest) Sort.ASCENDING else Sort.DESCENDING)
        }
    }

    override fun getUser(id: Long): User? {
        return findFirst { it.where(User::class.java).equalTo("id", id) }
    }

    /**
     * True when the room holds at least one message from anyone other than userId.
     */
    override fun isBlocked(roomId: Long, userId: Long): Boolean {
        return execute {
            it.where(Message::class.java)
                .equalTo("roomId", roomId)
                .notEqualTo("userId", userId)
                .count() > 0L
        }
    }

    /**
     * Loads every ban word and tests a case-sensitive substring match; entries with a null word
     * never match.
     */
    override fun containsBanWord(word: String): Boolean {
        return findAllCopied { it.where(BanWord::class.java) }
            .any { it.getWord()?.let { banWord -> word.contains(banWord) } ?: false }
    }

    /**
     * Delete and insert share one transaction, so the stored set becomes exactly replacements; an
     * empty list empties the table.
     */
    override fun saveBanWords(replacements: List<BanWord>) {
        executeVoid { realm ->
            realm.apply {
                delete(BanWord::class.java)
                insertOrUpdate(replacements)
            }
        }
    }

    /**
     * Replaces the whole Bgm table with bgms in one transaction.
     */
    override fun saveBgms(bgms: List<Bgm>) {
        executeVoid { realm ->
            realm.apply {
                delete(Bgm::class.java)
                insertOrUpdate(bgms)
            }
        }
    }

    // Replaces the stored message with the result of update on a detached copy
    override fun updateMessage(id: Long, update: (Message) -> Message) {
        // Detaches a copy, deletes the stored message, applies update and stores the result. If
        // update throws, the transaction rolls back the deletion. A missing id throws at the !!
        // instead.
        executeVoid { realm ->
            realm.where(Message::class.java).equalTo("id", id).findFirst()!!.let {
                realm.copyFromRealm(it).also { _ -> it.deleteFromRealm() }.let(update)
            }.let { realm.copyToRealmOrUpdate(it) }
        }
    }
}
