/*
 * Request body for call matching; it sends a single integer gender.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep

@Keep
class MatchCallRequest(val gender: Int)
