/*
 * Realm-stored draft text paired with an id, plus that column's name for queries.
 */
package jp.bralevio.android.core.model.realm

import androidx.annotation.Keep
import io.realm.RealmObject

@Keep
open class ChatRoomDraft : RealmObject() {
    var id: Long = 0
    var text: String = ""
    companion object {
        const val REALM_COLUMN_ID = "id"
    }
}
