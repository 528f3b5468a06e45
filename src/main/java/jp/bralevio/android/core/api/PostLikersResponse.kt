/*
 * Holds a list of User entries with an optional lastId; constructed bare, it gives null and empty.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep
import jp.bralevio.android.core.model.realm.User

@Keep
class PostLikersResponse(val lastId: Long? = null,
                         val users: List<User> = emptyList())
