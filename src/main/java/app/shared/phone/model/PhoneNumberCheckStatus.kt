package app.shared.phone.model

/**
 * The phone-number check state of the current user: the number on record, whether a check is
 * required, and whether it has been completed.
 */
data class PhoneNumberCheckStatus(
    val phoneNumber: String,
    val required: Boolean,
    val completed: Boolean,
)
