/*
 * Maps status strings to a fixed set of check states. Any string that matches no entry resolves to
 * NONE, and so does null.
 */
package jp.bralevio.android.core.model

enum class CheckStatus(val value: String?) {
    PENDING("pending"),
    CHECKING("checking"),
    SUCCESS("success"),
    FAILED("failed"),
    ERROR("error"),
    ALREADY_CHECKING("already_checking"),
    ALREADY_SUCCESS("already_success"),
    NONE(null),
    ;

    companion object CheckStatusCompanion {
        /**
         * Returns the first entry whose value equals s.
         */
        fun fromValue(s: String?): CheckStatus {
            return values().firstOrNull {
                it.value == s
            } ?: NONE
        }
    }
}
