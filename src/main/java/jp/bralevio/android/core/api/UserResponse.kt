/*
 * Response holding a User record plus account details. Email, twitterId, uuid and birthDate (kept
 * as a String) are optional, and each flag defaults to false.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep
import jp.bralevio.android.core.model.realm.User

@Keep
class UserResponse(val user: User? = null,
                   val email: String? = null,
                   val twitterId: String? = null,
                   val lineConnected: Boolean = false,
                   val pushNotification: Boolean = false,
                   val banned: Boolean = false,
                   val phoneOn: Boolean = false,
                   val videoOn: Boolean = false,
                   val uuid: String? = null,
                   val birthDate: String? = null)
