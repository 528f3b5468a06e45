/*
 * Talks to the id card check API on behalf of one app and device. auuid joins the app name and
 * device id and identifies the caller. getOrCreateUser fetches that user and creates it when the
 * server answers 404. The other methods take a userUuid and submit a phone number, request an SMS
 * or call code, send that code, or upload a card photo with its type and birth date.
 */
package app.verify.ui

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.SingleSource
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jp.bralevio.idcardcheck.api.IdCardCheckApiClient
import jp.bralevio.idcardcheck.api.request.CreateUserIdentityRequest
import jp.bralevio.idcardcheck.api.response.IdCardCheckStatusResponse
import jp.bralevio.idcardcheck.api.response.PhoneNumberCheckStatusResponse
import jp.bralevio.idcardcheck.api.response.UserIdentityResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.HttpException

class IdentityRepository(
    baseUrl: String,
    isDebugMode: Boolean,
    deviceUuid: String,
    private val appName: String
) {

    companion object {

        // A new instance per access, as SimpleDateFormat is not thread-safe
        val DATE_FORMAT: SimpleDateFormat
            get() = SimpleDateFormat(
                "yyyy-MM-dd",
                Locale.JAPAN
            )

        private fun createUserOnNotFound(
            me: IdentityRepository,
            it: Throwable
        ): SingleSource<UserIdentityResponse> {

            // Errors that are not HttpException give a null code and are rethrown like any status
            // other than 404, so the returned Single fails with the original error.
            val code = (it as? HttpException)?.code()

            if (code != 404) {
                throw it
            }

            return me.apiClient
                .getApi()
                .createUser(CreateUserIdentityRequest(me.auuid))
        }
    }

    private val apiClient = IdCardCheckApiClient(
        baseUrl,
        isDebugMode
    )

    /**
     * For example, appName "foo" and deviceUuid "abc" give "foo-abc".
     */
    val auuid = "$appName-$deviceUuid"

    fun getOrCreateUser(): Single<UserIdentityResponse> {

        // A failed lookup goes to createUserOnNotFound, which replaces it with the create request
        // only on 404.
        return apiClient.getApi().getUser(auuid)
            .onErrorResumeNext {
                createUserOnNotFound(
                    this,
                    it
                )
            }
    }

    fun submitPhoneNumber2(
        phoneNumber: String,
        userUuid: String
    ): Single<PhoneNumberCheckStatusResponse> {

        // This call sends auuid, while the code request and code submission calls identify the
        // caller by appName and userUuid only.
        return apiClient.getApi().submitPhoneNumber(
            appName,
            auuid,
            userUuid,
            phoneNumber
        )
    }

    fun submitPhoneNumberCode(
        userUuid: String,
        code: String
    ): Completable {

        return apiClient.getApi().submitPhoneNumberCheckCode(
            appName,
            userUuid,
            code
        )
    }

    fun requestPhoneSmsCode(userUuid: String): Completable {

        return apiClient.getApi().getPhoneNumberCheckSmsCode(
            appName,
            userUuid
        )
    }

    fun requestPhoneCallCode(userUuid: String): Completable {

        return apiClient.getApi().getPhoneNumberCheckCallCode(
            appName,
            userUuid
        )
    }

    fun submitIdCardCheck(
        cardType: CardType,
        birthDate: Date,
        imageFile: File,
        userUuid: String
    ): Single<IdCardCheckStatusResponse> {

        // The body reads the file when the request is written, so the file must still exist until
        // the upload runs. The JPEG type matches the output of CardPhotoView.saveCardImage.
        val requestBody = imageFile.asRequestBody("image/jpeg".toMediaType())

        // Each DATE_FORMAT access builds a fresh formatter.
        val date = DATE_FORMAT.format(birthDate)

        return apiClient.getApi().submitIdCard(
            appName,
            auuid,
            cardType.code,
            date,
            userUuid,
            requestBody
        )
    }
}
