/*
 * Pairs an id with an optional User, and both default to empty values.
 */
package jp.bralevio.android.core.model

import androidx.annotation.Keep
import jp.bralevio.android.core.model.realm.User

@Keep
class UserWrapper(val id: Long = 0, val user: User? = null)
