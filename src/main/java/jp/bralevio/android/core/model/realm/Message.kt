/*
 * Holds one chat message as a Realm object, with its room, sender, text, attachments, call data
 * and read, sent and error flags as stored fields. The companion's column names are for Realm
 * queries. The message kind is kept as a plain string, and the type property converts it to and
 * from the MessageType enum.
 */
package jp.bralevio.android.core.model.realm

import androidx.annotation.Keep
import io.realm.RealmObject

// Message model class.
@Keep
open class Message : RealmObject() {
    var id: Long = 0L
    var roomId: Long = 0L
    var userId: Long = 0L
    /**
     * Kept private so that callers get and set the kind only through type and never handle the raw
     * label.
     */
    private var messageType: String? = null
    var text: String? = null
    var attachment: String? = null
    var attachmentAndroid: String? = null
    var isRead: Boolean = false
    var createdAt: Long = 0L
    var conferenceCall: ConferenceCall? = null
    var attachmentReadCount: Int = 0
    var isError: Boolean = false
    var sequenceNumber: Int = 0
    var isSent: Boolean = false

    companion object {
        /**
         * Each value must equal the Kotlin property name, because Realm queries look fields up by
         * this string.
         */
        const val REALM_COLUMN_ID = "id"
        const val REALM_COLUMN_ROOM_ID = "roomId"
        const val REALM_COLUMN_USER_ID = "userId"
        const val REALM_COLUMN_CREATED_AT = "createdAt"
        const val REALM_COLUMN_IS_READ = "isRead"
        const val REALM_COLUMN_IS_SENT = "isSent"
    }

    enum class MessageType(val label: String) {
        TEXT("text"),
        IMAGE("image"),
        SCREENSHOT("screenshot_warning"),
        CALL("call"),
        UNKNOWN("")
    }

    // Stored as its label; labels that match no type read back as UNKNOWN.
    var type: MessageType
        get() = MessageType.values().firstOrNull { it.label == messageType }
            ?: MessageType.UNKNOWN
        set(value) { messageType = value.label }
}
