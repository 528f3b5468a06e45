/*
 * Wraps himaUsers as UserWrapper entries, which is empty unless one is supplied.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep
import jp.bralevio.android.core.model.UserWrapper

@Keep
class HimaUsersResponse(
        val himaUsers: List<UserWrapper> = emptyList()
)
