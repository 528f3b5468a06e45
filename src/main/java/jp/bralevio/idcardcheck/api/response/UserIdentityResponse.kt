/*
 * Every level is nullable with a null default, so callers must check data, then attributes, before
 * reading mobileNumber or birthDate.
 */
package jp.bralevio.idcardcheck.api.response

import androidx.annotation.Keep

/**
 * The identity service's user record: {"data": {"attributes": {"mobile_number", "birth_date"}}}.
 */
@Keep
class UserIdentityResponse(
    val data: Data? = null,
) {
    @Keep
    class Data(
        val attributes: Attributes? = null,
    )

    @Keep
    class Attributes(
        val mobileNumber: String? = null,
        val birthDate: String? = null,
    )
}
