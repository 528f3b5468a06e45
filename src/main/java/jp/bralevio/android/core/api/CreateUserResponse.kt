/*
 * Carries the id and access token returned when a user is created.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep

@Keep
class CreateUserResponse(
        val userId: Long = 0,
        val accessToken: String = ""
)
