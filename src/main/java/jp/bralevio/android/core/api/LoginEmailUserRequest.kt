/*
 * Carries apiKey, email, password and uuid for a login, each nullable and null by default.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep

@Keep
class LoginEmailUserRequest(
        val apiKey: String? = null,
        val email: String? = null,
        val password: String? = null,
        val uuid: String? = null
)
