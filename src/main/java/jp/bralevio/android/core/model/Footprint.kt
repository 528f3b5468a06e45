/*
 * Pairs a visiting user with a visit time. Equality and hashing depend only on id.
 */
package jp.bralevio.android.core.model

import io.realm.internal.Keep
import jp.bralevio.android.core.model.realm.User

@Keep
class Footprint (
    val id: Long = 0,
    val user: User? = null,
    val visitedAt: Long = 0
) {
    /**
     * A non-Footprint or null argument gives a null id, so the comparison is false.
     */
    override fun equals(other: Any?): Boolean {
        return this?.id == (other as? Footprint)?.id
    }


    /**
     * This truncates the Long id; for example, 4294967297 hashes to 1. Equal ids still hash alike,
     * as equals needs.
     */
    override fun hashCode(): Int {
        return id.toInt()
    }
}
