/*
 * Declares the Retrofit calls for user records, phone-number checks and ID-card checks, all
 * relative to the client's base URL. Phone and ID checks share one shape: a multipart POST under a
 * user path returns a status response, and a GET that adds a verificationId reads the same
 * response type. Completable calls keep only success or failure, and a non-2xx reply ends them in
 * an error.
 */
package jp.bralevio.idcardcheck.api

import io.reactivex.Single

import io.reactivex.Completable

import okhttp3.RequestBody

import jp.bralevio.idcardcheck.api.request.CreateUserIdentityRequest
import jp.bralevio.idcardcheck.api.response.IdCardCheckStatusResponse
import jp.bralevio.idcardcheck.api.response.PhoneNumberCheckStatusResponse
import jp.bralevio.idcardcheck.api.response.UserIdentityResponse

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface UserIdentityApi {
    @POST("apis/v1/users")
    fun createUser(@Body request: CreateUserIdentityRequest): Single<UserIdentityResponse>

    @GET("apis/v1/users/{auuid}")
    fun getUser(@Path("auuid") auuid: String): Single<UserIdentityResponse>

    @GET("apis/v1/apps/{appName}/phone_verifications/sms")
    fun getPhoneNumberCheckSmsCode(
        @Path("appName") appName: String,
        @Query("uuid") uuid: String,
    ): Completable

    @GET("apis/v1/apps/{appName}/phone_verifications/call")
    fun getPhoneNumberCheckCallCode(
        @Path("appName") appName: String,
        @Query("uuid") uuid: String,
    ): Completable

    /**
     * The code is sent as a query parameter on the POST, not in a body.
     */
    @POST("apis/v1/apps/{appName}/phone_verifications/submit")
    fun submitPhoneNumberCheckCode(
        @Path("appName") appName: String,
        @Query("uuid") uuid: String,
        @Query("code") code: String,
    ): Completable


    /**
     * The Kotlin parameter uuid fills the {auuid} path segment, while serviceUuidPart is a
     * separate form field.
     */
    @Multipart
    @POST("apis/v1/apps/{appName}/users/{auuid}/phone_verifications")
    fun submitPhoneNumber(
        @Path("appName") appName: String,
        @Path("auuid") uuid: String,
        @Part("phone_verification[uuid]") serviceUuidPart: String,
        @Part("phone_verification[mobile_number]") numberPart: String,
    ): Single<PhoneNumberCheckStatusResponse>

    @GET("apis/v1/apps/{appName}/users/{auuid}/phone_verifications/{verificationId}")
    fun getPhoneNumberCheckStatus(
        @Path("appName") appName: String,
        @Path("auuid") uuid: String,
        @Path("verificationId") verificationId: String,
    ): Single<PhoneNumberCheckStatusResponse>


    /**
     * The card image part name closes the quote early, so Content-Disposition also carries
     * filename="card_image.jpg" and the image is sent as a named file. schoolTypePart and
     * publishDatePart default to null, and Retrofit leaves null parts out, so callers can omit
     * them.
     */
    @Multipart
    @POST("apis/v1/apps/{appName}/users/{auuid}/id_verifications")
    fun submitIdCard(
        @Path("appName") appName: String,
        @Path("auuid") uuid: String,
        @Part("id_verification[card_type]") cardTypePart: String,
        @Part("id_verification[birth_date]") dateOfBirthPart: String,
        @Part("id_verification[uuid]") serviceUuidPart: String,
        @Part("id_verification[card_image]\"; filename=\"card_image.jpg") cardImagePart: RequestBody,
        @Part("id_verification[school_type]") schoolTypePart: String? = null,
        @Part("id_verification[publish_date]") publishDatePart: String? = null,
    ): Single<IdCardCheckStatusResponse>

    @GET("apis/v1/apps/{appName}/users/{auuid}/id_verifications/{verificationId}")
    fun getIdCardCheckStatus(
        @Path("appName") appName: String,
        @Path("auuid") uuid: String,
        @Path("verificationId") verificationId: String,
    ): Single<IdCardCheckStatusResponse>
}
