/*
 * Request body for user search that nests one optional SearchCriteria.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep

@Keep
class SearchUsersRequest(val user: SearchCriteria? = null) {

    /**
     * Every criterion is nullable, so a caller can set any subset of nickname, username, biography
     * and gender.
     */
    @Keep
    class SearchCriteria(val nickname: String? = null,
                         val username: String? = null,
                         val biography: String? = null,
                         val gender: Int? = null) {
    }
}
