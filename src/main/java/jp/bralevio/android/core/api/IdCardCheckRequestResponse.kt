/*
 * Wraps an optional IdCardCheckRequest and reads its required flag and its status through helpers
 * that accept null.
 */
package jp.bralevio.android.core.api

import androidx.annotation.Keep
import jp.bralevio.android.core.model.CheckStatus

@Keep
class IdCardCheckRequestResponse(
        val globalRequest: IdCardCheckRequest? = null
) {
    /**
     * Returns false when globalRequest is null, because null == true is false.
     */
    fun required(): Boolean {
        return globalRequest?.required == true
    }

    /**
     * A null request passes null on to CheckStatus.fromValue.
     */
    fun status(): CheckStatus? {
        return CheckStatus.fromValue(globalRequest?.status)
    }

    @Keep
    class IdCardCheckRequest(
            val id: Long,
            val status: String,
            val uuid: String,
            val verificationMode: String,
            val required: Boolean,
            val createdAt: Long,
            val updatedAt: Long
    )
}
