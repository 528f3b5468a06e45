/*
 * Plain holder with no behaviour. Being a regular class, not a data class, it keeps reference
 * equality.
 */
package jp.bralevio.android.core.model

import androidx.annotation.Keep
import jp.bralevio.android.core.model.realm.User

@Keep
class MatchCall (
    val id: Long = 0,
    val status: String? = null,
    val gender: Int? = null,
    val lookingForGender: Int? = null,
    val opponent: User? = null,
    val user: User? = null,
)
