/*
 * JSON body for createUser; device defaults to "android" unless given.
 */
package jp.bralevio.idcardcheck.api.request

import androidx.annotation.Keep

@Keep
data class CreateUserIdentityRequest (
    val auuid: String,
    val device: String = "android",
)
