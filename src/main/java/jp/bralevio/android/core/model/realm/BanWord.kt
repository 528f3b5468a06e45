/*
 * Realm-persisted banned word whose equality and hash depend only on id, so entries with the same
 * id but different words compare equal.
 */
package jp.bralevio.android.core.model.realm

import androidx.annotation.Keep
import io.realm.RealmObject

@Keep
open class BanWord : RealmObject() {
    private var id: Long = 0
    private var word: String? = null

    fun getId(): Long = id

    fun setId(value: Long) {
        id = value
    }

    fun getWord(): String? = word

    fun setWord(value: String?) {
        word = value
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as BanWord

        return other.id == id
    }

    override fun hashCode(): Int {
        // Truncating the Long id to Int still gives equal hashes for equal ids.
        return id.toInt()
    }

    override fun toString(): String {
        return "BanWord(id=$id, word=$word)"
    }
}
