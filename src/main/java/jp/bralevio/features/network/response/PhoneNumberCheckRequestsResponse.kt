/*
 * Phone verification state from the server, where a present phone-verification request takes
 * precedence over the global one.
 */
package jp.bralevio.features.network.response

import androidx.annotation.Keep

@Keep
class PhoneNumberCheckRequestsResponse(
    private val phoneVerificationRequest: Request?,
    private val globalRequest: Request?,
) {
    /**
     * Uses the phone request's flag when present, else the global request's, else false.
     */
    val required: Boolean
        get() = phoneVerificationRequest?.required ?: globalRequest?.required ?: false

    /**
     * Reads status from the same preferred request.
     */
    val status: Status
        get() = (phoneVerificationRequest ?: globalRequest).let { Status.fromValue(it?.status) }

    enum class Status(val value: String?) {
        SUCCESS("success"),
        PENDING("pending"),
        NONE(null);

        companion object {

            /**
             * Unknown strings such as "failed" and a null value both yield NONE.
             */
            fun fromValue(value: String?): Status {
                return Status.values().firstOrNull { it.value == value } ?: NONE
            }
        }
    }

    @Keep
    class Request(
        val id: Long,
        val status: String,
        val uuid: String,
        val verificationMode: String,
        val required: Boolean,
        val createdAt: Long,
        val updatedAt: Long,
    )
}
