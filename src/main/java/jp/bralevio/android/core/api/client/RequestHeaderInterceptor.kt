/*
 * Stamps every outgoing request with auth, language, timestamp, device and connection headers
 * before passing it down the chain. The token and language are read fresh on each call, while the
 * device description is built once. The two connection fields are set from outside and read on
 * every request.
 */
package jp.bralevio.android.core.api.client

import app.date.Clock
import app.navigation.DeviceInfo
import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.api.TextSource
import okhttp3.Interceptor
import okhttp3.Response

class RequestHeaderInterceptor(
	private val appConfig: AppConfig,
	private val device: DeviceInfo,
	private val corePreferences: CorePreferences,
	private val languageHeaderSource: TextSource
) : Interceptor {

	/**
	 * Volatile because other threads may write these while requests run; an empty value is still
	 * sent, as an empty header.
	 */
	@Volatile
	var connectionSpeed: String = ""
	@Volatile
	var clientIp: String = ""

	/**
	 * Built once at construction, so a later screen or app change is not reflected; a 1080x1920
	 * screen yields a final part like (1080x1920; model), joined by spaces after the app names,
	 * Android and the OS version.
	 */
	private val deviceInfo = listOf(
			appConfig.appNameForAppServer,
			device.appName,
			"Android",
			device.osVersion,
			"(${device.getScreenSize().width}x${device.getScreenSize().height}; ${device.model})"
	).joinToString(" ")

	override fun intercept(chain: Interceptor.Chain): Response {
		val connectionType = if (device.isOnWifi()) "wifi" else "cellular"

		val token = corePreferences.accessToken
		val language = languageHeaderSource.getText()

		return with(chain) {
			val builder = request().newBuilder()
			// header() replaces any value already set under the same name; an empty language or
			// token leaves that header out entirely.
			if (language.isNotEmpty()) {
				builder.header("Accept-Language", language)
			}
			if (token.isNotEmpty()) {
				builder.header("Authorization", "Bearer $token")
			}
			return@with builder
					.header("X-Timestamp", Clock.currentSeconds().toString())
					.header("X-Device-Info", deviceInfo)
					.header("X-Device-UUID", device.getAndroidId())
					.header("X-Client-IP", clientIp)
					.header("X-Connection-Type", connectionType)
					.header("X-Connection-Speed", connectionSpeed)
					.build()
		}.let {
			chain.proceed(it)
		}
	}
}
