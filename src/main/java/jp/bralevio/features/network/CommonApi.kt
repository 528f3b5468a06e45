/*
 * Retrofit declarations for captcha and phone verification endpoints, returned as RxJava
 * Completable or Single so the request runs when a caller subscribes. The two POSTs are multipart,
 * each parameter sent as a named part; verifyCaptcha defaults device_type to android.
 * refreshPhoneNumberCheck sends publicKey under the part name uuid.
 */
package jp.bralevio.features.network

import io.reactivex.Completable
import io.reactivex.Single
import jp.bralevio.features.network.response.PhoneNumberCheckRequestsResponse
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface CommonApi {
    // v1/users/verify_captcha
    @Multipart
    @POST("v1/users/verify_captcha")
    fun verifyCaptcha(
        @Part("token") token: String,
        @Part("device_type") deviceType: String = "android",
    ): Completable

    // v1/users/phone_verification_requests
    @GET("v1/users/phone_verification_requests")
    fun getPhoneNumberCheckRequests(): Single<PhoneNumberCheckRequestsResponse>

    // v2/users/refresh_phone_verification
    @Multipart
    @POST("v2/users/refresh_phone_verification")
    fun refreshPhoneNumberCheck(
        @Part("auuid") auuid: String,
        @Part("uuid") publicKey: String,
        @Part("api_key") apiKey: String,
        @Part("timestamp") timestamp: Long,
        @Part("signed_info") signedInfo: String,
    ): Completable
}
