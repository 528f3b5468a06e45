package jp.bralevio.idcardcheck.api.response

import androidx.annotation.Keep

/**
 * The identity service's answer to a phone-number submission; callers read nothing from it.
 */
@Keep
class PhoneNumberCheckStatusResponse
