/*
 * Turns failed API calls into typed error codes and localized messages. An ApiError is found
 * either from a numeric code through fromCode or, when no code is known, from the exception type
 * in toApiError. getErrorMessage maps a code to a string resource. parseErrorResponse pulls the
 * HTTP error body out of a retrofit HttpException through readErrorBody and parses it with Gson
 * into an ErrorResponse. Every parsing failure on that path yields null rather than throwing.
 */
package jp.bralevio.android.core.api

import android.content.Context
import app.navigation.gsonForRealm
import com.google.gson.JsonSyntaxException
import java.io.IOException
import java.nio.charset.Charset
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.maintenance.FeatureMaintenanceException
import jp.bralevio.features.network.response.ErrorResponse
import retrofit2.HttpException
import retrofit2.Response

object ApiErrorMapper {

    /**
     * Negative values are server error codes, 400, 403 and 404 reuse HTTP status numbers, and
     * 99990 and above are set on the client. Each code must stay unique, because lookup returns
     * the first match.
     */
    enum class ApiError(val code: Int) {
        UnknownError(0),
        InvalidParameter(-1),
        RegisteredUser(-2),
        AccessTokenExpired(-3),
        ScreenNameAlreadyBeenTaken(-4),
        UserNotFound(-5),
        PostNotFound(-6),
        ChatRoomNotFound(-7),
        ChatMessageNotFound(-8),
        UserNotFoundAtChatRoom(-9),
        UserMustBeOverTwoAtChatRoom(-10),
        InCurrectPassword(-11),
        UserBlocked(-12),
        PrivateUser(-13),
        ApplicationNotFound(-14),
        BadSNSCredentials(-15),
        SNSAlreadyConnected(-16),
        CannotDisconnectSNS(-17),
        AccessTokenInvalid(-18),
        SpotNotFound(-19),
        UserBanned(-20),
        UserTemporaryBanned(-21),
        CaptchaRequired(-29),
        FailedToVerifyCaptcha(-30),
        InvalidCurrentPassword(-201),
        InvalidPassword(-202),
        ExitEmail(-203),
        ConferenceIsFull(-309),
        ConferenceInactive(-310),
        ChatNeedMutualFollowed(-313),
        ConferenceCallIsLocked(-315),
        ConferenceCallIsForFollowersOnly(-317),
        BannedFromCall(-321),
        VerificationCodeWrong(-332),
        VerificationCodeExpired(-333),
        QuotaLimitExceeded(-343),
        PhoneNumberCheckVerificationCodeSubmitQuotaExceeded(-355),
        PhoneNumberCheckVerificationCodeRequestQuotaExceeded(-356),
        PhoneNumberBanned(-1000),
        BadRequest(400),
        Forbidden(403),
        NotFound(404),

        // errors raised on the client, not by the server
        Offline(99990),
        FeatureMaintenance(99991);

        companion object ApiErrorLookup {

            /**
             * Scans all constants in declaration order and returns the first whose code matches.
             * For example, -3 gives AccessTokenExpired, while -22 or any unlisted code falls back
             * to UnknownError.
             */
            fun fromCode(code: Int): ApiError {
                return values().firstOrNull { it.code == code } ?: UnknownError
            }
        }
    }


    /**
     * A null code, or any code without a branch here (such as -3), falls through to error_unknown.
     */
    fun getErrorMessage(context: Context, code: Int?) : String {
        return context.getString(
            when {
                code == ApiError.ScreenNameAlreadyBeenTaken.code -> StringRes.error_screen_name_taken
                code == ApiError.UserNotFound.code -> StringRes.error_user_not_found
                code == ApiError.UserBlocked.code -> StringRes.error_user_blocked
                // Both password codes, -201 and -202, share one message.
                code == ApiError.InvalidPassword.code || code == ApiError.InvalidCurrentPassword.code -> StringRes.error_invalid_password
                code == ApiError.ExitEmail.code -> StringRes.error_exit_email
                code == ApiError.SNSAlreadyConnected.code -> StringRes.error_sns_already_connected
                code == ApiError.ChatNeedMutualFollowed.code -> StringRes.error_chat_need_mutual_follow
                code == ApiError.QuotaLimitExceeded.code -> StringRes.error_quota_limit_exceeded
                code == ApiError.VerificationCodeWrong.code -> StringRes.error_verification_code_wrong
                code == ApiError.VerificationCodeExpired.code -> StringRes.error_verification_code_expired
                code == ApiError.PhoneNumberCheckVerificationCodeSubmitQuotaExceeded.code -> StringRes.error_verification_code_submit_quota_exceeded
                code == ApiError.PhoneNumberCheckVerificationCodeRequestQuotaExceeded.code -> StringRes.error_verification_code_request_quota_exceeded
                code == ApiError.PhoneNumberBanned.code -> StringRes.error_phone_number_banned
                code == ApiError.BannedFromCall.code -> StringRes.error_banned_from_call
                code == ApiError.ConferenceIsFull.code -> StringRes.error_conference_full
                code == ApiError.ConferenceInactive.code -> StringRes.error_conference_inactive
                code == ApiError.ConferenceCallIsLocked.code -> StringRes.error_conference_locked
                code == ApiError.ConferenceCallIsForFollowersOnly.code -> StringRes.error_conference_followers_only
                else -> StringRes.error_unknown
            }
        )
    }

    /**
     * A non-null code always wins and the throwable is ignored, so toApiError(ioException, 404)
     * gives NotFound, not Offline. FeatureMaintenanceException is tested before IOException, so it
     * wins if it is also an IOException.
     */
    fun toApiError(throwable: Throwable, code: Int? = null) : ApiError {
        return if (code != null) ApiError.fromCode(code) else
            when (throwable) {
                is FeatureMaintenanceException -> ApiError.FeatureMaintenance
                is IOException -> ApiError.Offline
                else -> ApiError.UnknownError
            }

    }

    /**
     * Returns null for a null input, a non-HttpException, a missing response, an empty body (Gson
     * yields null for empty text) or malformed JSON.
     */
    fun parseErrorResponse(e: Throwable?): ErrorResponse? {
        if (e == null) {
            return null
        }
        return try {
            // The unchecked cast throws ClassCastException for other throwables, and the outer
            // catch turns it into null.
            val response = (e as HttpException).response()
            val errorBody = readErrorBody(response!!)
            return try {
                gsonForRealm(true).fromJson(
                    errorBody,
                    ErrorResponse::class.java
                )
            } catch (t: JsonSyntaxException) {
                null
            }
        } catch (e0: Exception) {
            null
        }
    }

    /**
     * Gives an empty string when the response has no error body.
     */
    private fun readErrorBody(response: Response<*>): String {
        val body = response.errorBody() ?: return ""
        val source = body.source()
        // Loads the whole body into the okio buffer so the read below sees all of it.
        source.request(Long.MAX_VALUE) // Buffer the entire body.
        // Reads from a copy, so the source's own buffer is not consumed and the body can still be
        // read elsewhere.
        val buffer = source.buffer.clone()

        val utf8 = Charset.forName("UTF-8")
        return buffer.readString(utf8)
    }

}
