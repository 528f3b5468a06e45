/*
 * Carries users and a lastTimestamp, which stays null unless supplied.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep
import jp.bralevio.android.core.model.realm.User

@Keep
class FollowRequestsResponse(
        val lastTimestamp: Long? = null,
        val users: List<User> = emptyList()
)
