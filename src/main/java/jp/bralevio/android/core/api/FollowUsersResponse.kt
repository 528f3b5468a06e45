/*
 * Carries users and a lastFollowId, which stays null unless supplied.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep
import jp.bralevio.android.core.model.realm.User

@Keep
class FollowUsersResponse(
        val lastFollowId: Long? = null,
        val users: List<User> = emptyList()
)
