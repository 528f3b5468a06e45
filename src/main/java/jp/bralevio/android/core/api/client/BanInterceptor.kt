/*
 * Watches each non-successful HTTP response for a ban error. The body is read and parsed as
 * ErrorResponse, and a matching error code updates the shared BanState. A rebuilt response
 * carrying the same body text then goes back to the caller. Successful responses, and responses
 * with no body, pass through unchanged.
 */
package jp.bralevio.android.core.api.client

import app.navigation.gsonForRealm
import com.google.gson.JsonSyntaxException
import jp.bralevio.android.core.api.ApiErrorMapper.ApiError
import jp.bralevio.android.core.ban.BanState
import jp.bralevio.features.network.response.ErrorResponse
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.util.concurrent.TimeUnit

class BanInterceptor(
		private val ban: BanState
) : Interceptor {
	override fun intercept(chain: Interceptor.Chain): Response {
		val response = chain.proceed(chain.request())

		if (response.isSuccessful) {
			return response
		}

		val body = response.body ?: return response
		val bodyStr = body.string()

		// A body that is not valid JSON leaves errorResponse null, so no ban is recorded but the
		// response is still rebuilt.
		val errorResponse = try {
			gsonForRealm(true).fromJson(bodyStr, ErrorResponse::class.java)
		} catch (e: JsonSyntaxException) {
			null
		}
		errorResponse?.let {
			when (it.errorCode) {
				ApiError.UserBanned.code -> {
					ban.setBannedUntil()
				}
				ApiError.UserTemporaryBanned.code -> {
					// banUntil is in seconds, so 120 is stored as 120000 milliseconds; a temporary
					// ban without banUntil changes nothing.
					it.banUntil?.let { banUntil ->
						ban.setBannedUntil(TimeUnit.SECONDS.toMillis(banUntil.toLong()))
					}
				}
			}
		}

		// The body was consumed above, so hand a fresh copy to the caller
		val contentType = body.contentType()
		body.close()

		return response.newBuilder()
				.body(bodyStr.toResponseBody(contentType))
				.build()
	}
}
