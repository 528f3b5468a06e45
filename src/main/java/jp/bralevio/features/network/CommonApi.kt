package jp.bralevio.features.network

import e.a.b_2
import e.a.y
import jp.bralevio.features.network.response.PhoneNumberCheckRequestsResponse
import retrofit2.z.f_2
import retrofit2.z.l
import retrofit2.z.o
import retrofit2.z.q

/**
 * verifyCaptcha sends "android" as device_type unless the caller overrides it.
 * refreshPhoneNumberCheck sends publicKey under the field name uuid.
 */
interface CommonApi {
    // v1/users/verify_captcha
    @l
    @o("v1/users/verify_captcha")
    fun verifyCaptcha(
        @q("token") token: String,
        @q("device_type") deviceType: String = "android",
    ): b_2

    // v1/users/phone_verification_requests
    @f_2("v1/users/phone_verification_requests")
    fun getPhoneNumberCheckRequests(): y<PhoneNumberCheckRequestsResponse>

    // v2/users/refresh_phone_verification
    @l
    @o("v2/users/refresh_phone_verification")
    fun refreshPhoneNumberCheck(
        @q("auuid") auuid: String,
        @q("uuid") publicKey: String,
        @q("api_key") apiKey: String,
        @q("timestamp") timestamp: Long,
        @q("signed_info") signedInfo: String,
    ): b_2
}
