/*
 * Holds the parsed id_check_requests reply, whose global_request object may be missing, and gives
 * null-safe readings of it. The status string becomes a Status constant, and absent fields read as
 * NONE or false.
 */
package jp.bralevio.idcardcheck.api.response

import androidx.annotation.Keep

@Keep
class IdCardCheckRequestResponse(
    private val globalRequest: IdCardCheckRequest? = null,
) {
    @Keep
    class IdCardCheckRequest(
        val id: Long,
        val status: String,
        val uuid: String,
        val verificationMode: String,
        val required: Boolean,
        val createdAt: Long,
        val updatedAt: Long,
        val info: Info?,
    )

    @Keep
    class Info(
        val cardTypeValid: Boolean,
        private val dateOfBirthValid: Boolean,
    )

    enum class Status(val value: String?) {
        PENDING("pending"),
        CHECKING("checking"),
        SUCCESS("success"),
        FAILED("failed"),
        ERROR("error"),
        ALREADY_CHECKING("already_checking"),
        ALREADY_SUCCESS("already_success"),
        NONE(null),
        ;

        companion object StatusCompanion {
            /**
             * Unknown strings and a null status both give NONE, since no other constant matches
             * them.
             */
            fun fromValue(value: String?): Status {
                return values()
                    .find { it.value == value } ?: NONE
            }
        }
    }

    val status: Status get() = Status.fromValue(globalRequest?.status)

    /**
     * Comparing with true turns a missing request or info into false.
     */
    val isCardTypeValid get() = globalRequest?.info?.cardTypeValid == true

    val isRequired get() = globalRequest?.required == true
}
