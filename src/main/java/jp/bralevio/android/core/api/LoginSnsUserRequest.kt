/*
 * Request body for signing in through a social provider: uuid and app are required, and apiKey can
 * be set after construction.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep

@Keep
class LoginSnsUserRequest (
    val uuid: String,
    val app: String,
    var apiKey: String? = null,
    val provider: String? = null,
    val consumerKey: String? = null,
    val consumerSecret: String? = null,
    val accessToken: String? = null,
    val accessTokenSecret: String? = null
)
