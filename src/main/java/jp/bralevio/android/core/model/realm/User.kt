/*
 * Holds one user's profile, follow state, VIP status and login times as a Realm object. Equality
 * and hashing use only id. isOnline and isRegistered are worked out from stored fields each time
 * they are read. The companion holds query column names, a date pattern and age bounds.
 */
package jp.bralevio.android.core.model.realm

import androidx.annotation.Keep
import app.date.Clock
import io.realm.RealmObject
import java.util.concurrent.TimeUnit

// User model class.
@Keep
open class User : RealmObject() {
    var id: Long = 0L
    var username: String? = null
    var email: String? = null
    var profileIcon: String? = null
    var profileIconThumbnail: String? = null
    var lineConnected: Boolean = false
    var place: String? = null
    var birthDate: String? = null
    var age: Int? = null
    var gender: Int? = null
    var biography: String? = null
    var following: Boolean = false
    var followedBy: Boolean = false
    var followersCount: Int = 0
    var followingsCount: Int = 0
    var postsCount: Int = 0
    var mobileNumber: String? = null
    var uuid: String? = null
    var isPrivate: Boolean = false
    var recentlyKenta: Boolean = false
    var vip: Boolean = false
    var vipUntil: Long = 0L
    var createdAt: Long = 0L
    var lastLoggedinAt: Long = 0L
    var followPending: Boolean = false
    var videoOn: Boolean = false
    var phoneOn: Boolean = false
    var mutualChat: Boolean = false
    var pushNotification: Boolean = false
    var twitterId: String? = null
    var nickname: String? = null
    var dangerousUser: Boolean = false
    var banned: Boolean = false
    var idVerified: Boolean = false


    /**
     * Two instances with the same id are equal even if their other fields differ.
     */
    override fun equals(other: Any?): Boolean = other is User && id == other.id
    /**
     * Converting the Long id to Int keeps only its low 32 bits, so ids that differ only above bit
     * 31 share a hash code; equals still tells them apart.
     */
    override fun hashCode(): Int = id.toInt()

    /**
     * The limit is 3600 seconds. For example, a current time of 10,000 and a lastLoggedinAt of
     * 7,000 give 3,000, so the user is online. A lastLoggedinAt of 0 gives the whole current time,
     * so the user reads as offline.
     */
    val isOnline: Boolean get() = Clock.currentSeconds() - lastLoggedinAt < ONLINE_THRESHOLD_SECONDS
    /**
     * The user is registered if twitterId is non-empty, email is non-empty, or lineConnected is
     * true; only a user with none of these is unregistered.
     */
    val isRegistered: Boolean get() = !(twitterId.isNullOrEmpty() && email.isNullOrEmpty() && !lineConnected)

    companion object {
        const val REALM_COLUMN_ID = "id"
        const val REALM_COLUMN_FOLLOWERS_COUNT = "followersCount"
        const val REALM_COLUMN_FOLLOWINGS_COUNT = "followingsCount"
        const val REALM_COLUMN_POSTS_COUNT = "postsCount"
        const val REALM_COLUMN_FOLLOWING = "following"
        const val REALM_COLUMN_FOLLOWED_BY = "followedBy"
        const val REALM_COLUMN_FOLLOW_PENDING = "followPending"
        const val REALM_COLUMN_IS_PRIVATE = "isPrivate"
        const val REALM_COLUMN_LINE_CONNECTED = "lineConnected"
        const val REALM_COLUMN_MUTUAL_CHAT = "mutualChat"
        const val REALM_COLUMN_VIP = "vip"
        const val REALM_COLUMN_VIP_UNTIL = "vipUntil"

        const val DATE_FORMAT = "yyyy-MM-dd"

        private val ONLINE_THRESHOLD_SECONDS = TimeUnit.HOURS.toSeconds(1L)

        // Zero is below AGE_MIN, so the unset marker cannot be confused with an age within the 18
        // to 80 bounds.
        const val AGE_UNSET = 0
        const val AGE_MIN = 18
        const val AGE_MAX = 80
    }
}
