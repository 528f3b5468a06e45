/*
 * Models a post with its text, author, likes, reply links, an optional call and up to nine
 * attachment and thumbnail pairs. Identity is by id alone, because equals and hashCode ignore
 * every other field. Two copies with different text but the same id therefore compare equal and
 * collapse in sets. Negative ids are built with negate and detected through isIdFake.
 */
package jp.bralevio.android.core.model

import androidx.annotation.Keep
import jp.bralevio.android.core.model.realm.ConferenceCall
import jp.bralevio.android.core.model.realm.User

@Keep
data class Post(
    var id: Long = 0,
    var text: String? = null,
    val postType: String? = null,
    var inReplyTo: Long? = null,
    var inReplyToPost: Post? = null,
    var inReplyToPostCount: Int = 0,
    var conversationId: Long? = null,
    var createdAt: Long = 0,
    var user: User? = null,
    var liked: Boolean = false,
    var likesCount: Int = 0,
    val likers: List<User> = emptyList(),
    var conferenceCall: ConferenceCall? = null,
    val attachment: String? = null,
    val attachmentThumbnail: String? = null,
    val attachment_2: String? = null,
    var attachment_2Thumbnail: String? = null,
    val attachment_3: String? = null,
    val attachment_3Thumbnail: String? = null,
    val attachment_4: String? = null,
    val attachment_4Thumbnail: String? = null,
    val attachment_5: String? = null,
    val attachment_5Thumbnail: String? = null,
    val attachment_6: String? = null,
    val attachment_6Thumbnail: String? = null,
    val attachment_7: String? = null,
    val attachment_7Thumbnail: String? = null,
    val attachment_8: String? = null,
    val attachment_8Thumbnail: String? = null,
    val attachment_9: String? = null,
    val attachment_9Thumbnail: String? = null,
    val reportedCount: Int = 0,
    @Transient var isFailToSend: Boolean = false,
) {
    /**
     * True for any negative id, such as one returned by negate. An id of zero counts as not fake.
     */
    val isIdFake: Boolean
        get() = id < 0

    /**
     * Counts non-null thumbnails, not attachments. A slot whose attachment is set but whose
     * thumbnail is null adds nothing.
     */
    val imageCount: Int
        get() =
            listOfNotNull(
                attachmentThumbnail,
                attachment_2Thumbnail,
                attachment_3Thumbnail,
                attachment_4Thumbnail,
                attachment_5Thumbnail,
                attachment_6Thumbnail,
                attachment_7Thumbnail,
                attachment_8Thumbnail,
                attachment_9Thumbnail,
            ).count()

    /**
     * A non-Post gives null from the safe cast, which never equals a Long id, so the result is
     * false.
     */
    override fun equals(other: Any?): Boolean {
        return id == (other as? Post)?.id
    }

    override fun hashCode(): Int {
        // Truncates the Long id to Int, which stays consistent with equals because equal ids
        // always give equal hashes.
        return id.toInt()
    }

    companion object {

        const val TYPE_IMAGE = "image"
        const val TYPE_CALL = "call"

        fun negate(i: Long): Long {
            // Only positive ids are accepted. For example, 5 becomes -5, while 0 or -3 throws
            // IllegalArgumentException.
            require(i > 0)
            return -i
        }
    }
}
