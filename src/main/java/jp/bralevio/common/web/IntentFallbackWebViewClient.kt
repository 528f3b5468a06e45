/*
 * Intercepts WebView navigations to intent: URLs and, when the intent carries an http or https
 * browser_fallback_url extra, opens that URL in an external activity and stops the WebView from
 * loading it. Both shouldOverrideUrlLoading overloads forward to handleIntentUrl, whose Boolean
 * becomes the override result: true means handled, false lets the WebView load the original URL.
 * Every other scheme, a missing or non-web fallback, a parse failure or no matching activity
 * yields false.
 */
package jp.bralevio.common.web

import android.annotation.TargetApi
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import app.navigation.AppLog
import java.net.URISyntaxException

/**
 * intent URL 内に browser_fallback_url が含まれている場合はそのURLからIntentを起動し、
 * WebView での読み込みは行わない
 */
open class IntentFallbackWebViewClient : WebViewClient() {

    private fun handleIntentUrl(context: Context, uri: Uri) = when {
        uri.scheme == "intent" -> {
            try {
                // Intent.parseUri throws URISyntaxException on a malformed intent URI, caught
                // below.
                val intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
                val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                if (AppLog.logLevel >= 2) {
                    Log.d(
                        AppLog.getTag(this),
                        AppLog.withThreadName("Open fall back url from browser app: $fallbackUrl")
                    )
                }
                val fallbackUri = fallbackUrl?.let { Uri.parse(it) }
                val fallbackScheme = fallbackUri?.scheme?.lowercase()
                // The scheme is lowercased so HTTPS also matches; a custom-scheme fallback falls
                // through to false.
                if (fallbackUri != null && (fallbackScheme == "http" || fallbackScheme == "https")) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, fallbackUri))
                    true
                } else {
                    // フォールバックURLがない、またはhttp/httpsでない場合はWebViewでロードする
                    false
                }
            } catch (_: URISyntaxException) {
                // パースに失敗した場合はWebViewでロードする
                false
            } catch (_: ActivityNotFoundException) {
                // アプリケーション取得に失敗した場合はWebViewでロードする
                false
            }
        }
        else -> false
    }

    @TargetApi(24)
    open override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean = handleIntentUrl(view.context, request.url)

    open override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
        handleIntentUrl(view.context, Uri.parse(url))
}
