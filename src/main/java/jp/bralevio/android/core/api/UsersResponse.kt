/*
 * Response wrapper holding a list of User records, empty by default.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep
import jp.bralevio.android.core.model.realm.User

@Keep
class UsersResponse(val users: List<User> = emptyList())
