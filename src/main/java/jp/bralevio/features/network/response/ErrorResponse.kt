/*
 * Error body with optional message and ban end, errorCode defaulting to 0.
 */
package jp.bralevio.features.network.response

import androidx.annotation.Keep

@Keep
class ErrorResponse(
    val message: String? = null,
    val errorCode: Int = 0,
    val banUntil: Long? = null,
)
