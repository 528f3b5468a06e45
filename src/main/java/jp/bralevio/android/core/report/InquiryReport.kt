/*
 * Builds a Japanese support inquiry and hands it to LINE, falling back to an email app.
 * sendInquiry is the entry point: it makes a Japanese-locale context, builds a subject and a body
 * of "key: value" lines from app, topic, device, user, opponent, error code and inquiry text, and
 * then tries a LINE intent. If LINE can handle it, a confirmation dialog launches it; otherwise an
 * email intent is started, but only if some app resolves it. The class keeps no mutable state, so
 * the current user and client IP are read fresh on every call.
 */
package jp.bralevio.android.core.report

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import app.navigation.DeviceInfo
import app.navigation.dialog.ActionItem
import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.api.client.RequestHeaderInterceptor
import jp.bralevio.android.core.base.BaseView
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.model.realm.User
import java.net.URLEncoder
import java.util.Locale

class InquiryReport(
    private val config: AppConfig,
    private val device: DeviceInfo,
    private val userInteractor: UserInteractor,
    private val headerInterceptor: RequestHeaderInterceptor
) {
    /**
     * The label string from the manifest and device.appName are joined by one space.
     */
    private fun getAppLabel(context: Context) =
        context.getString(context.applicationInfo.labelRes) + " " + device.appName

    /**
     * A non-null resolveActivity result means some installed activity accepts the intent.
     */
    private fun canResolveIntent(intent: Intent, context: Context) =
        intent.resolveActivity(context.packageManager) != null

    // Copy of the context whose resources resolve in Japanese
    private fun getContextByJapanese(context: Context): Context {
        // A copy is changed so that the caller's context keeps its own configuration.
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(Locale.JAPANESE)
        return context.createConfigurationContext(configuration)
    }

    private fun getAppInfo(context: Context): List<Pair<String, String>> =
        listOf("App" to getAppLabel(context))

    private fun getDeviceInfo(): List<Pair<String, String>> =
        listOf(
            "Device" to device.model,
            "OS" to device.osVersion,
            "UUID" to device.getAndroidId(),
            "IP Address" to headerInterceptor.clientIp
        )

    private fun getTopicInfo(context: Context, topicResId: Int): List<Pair<String, String>> =
        listOf("トピック" to context.getString(topicResId))

    private fun getUserInfo(user: User?): List<Pair<String, String>> {
        // With no current user, UserID and UserName are still listed, with empty values.
        val userId = user?.id?.toString() ?: ""
        val userName = user?.nickname ?: ""
        return listOf("UserID" to userId, "UserName" to userName)
    }

    /**
     * The value is a Long, so joining it with the String pairs gives a list whose values are
     * printed through toString.
     */
    private fun getOpponentInfo(opponentId: Long?): List<Pair<String, Long>> =
        if (opponentId != null) listOf("OpponentId" to opponentId) else listOf()

    /**
     * Zero counts as no error and adds no line, so 0 gives nothing and 503 gives "ErrorCode: 503".
     */
    private fun getErrorCodeInfo(errorCode: Int): List<Pair<String, String>> =
        if (errorCode != 0) listOf("ErrorCode" to errorCode.toString()) else listOf()

    private fun getInquiryInfo(inquiry: String): List<Pair<String, String>> =
        listOf("お問い合わせ内容" to inquiry)

    private fun buildMessageBody(
        context: Context,
        topicResId: Int,
        errorCode: Int,
        inquiry: String,
        opponentId: Long?
    ): String {
        // This order is the order of lines in the body: App, トピック, Device, OS, UUID, IP Address,
        // UserID, UserName, OpponentId, ErrorCode, お問い合わせ内容.
        val pairs = getAppInfo(context) + getTopicInfo(context, topicResId) + getDeviceInfo() +
                getUserInfo(userInteractor.currentUser) + getOpponentInfo(opponentId) + getErrorCodeInfo(
            errorCode
        ) + getInquiryInfo(inquiry)
        return pairs.joinToString("\n") { "${it.first}: ${it.second}" }
    }

    fun sendInquiry(
        context: Context,
        view: BaseView,
        topicResId: Int,
        errorCode: Int,
        inquiry: String = "",
        opponentId: Long? = null
    ) {
        // Reading the resources through this context keeps the subject and topic in Japanese
        // whatever the device locale is.
        val japaneseContext = getContextByJapanese(context)
        val subject = "${getAppLabel(japaneseContext)}: " +
                japaneseContext.getString(topicResId)
        val messageBody = buildMessageBody(
            japaneseContext,
            topicResId,
            errorCode,
            inquiry,
            opponentId
        )

        val lineIntent = buildLineIntent(messageBody)
        if (canResolveIntent(lineIntent, context)) {
            // LINE opens only when the user taps OK; cancel drops the inquiry.
            showSnackbar(view) { context.startActivity(lineIntent) }
        } else {
            val emailIntent = buildEmailIntent(subject, messageBody)
            // The Boolean result is ignored, so with no email app nothing happens.
            startFirstResolvable(context, emailIntent)
        }
    }

    /**
     * The mailto URI carries no address; the recipient goes in EXTRA_EMAIL.
     */
    private fun buildEmailIntent(subject: String, messageBody: String): Intent =
        Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf(config.supportEmail))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, messageBody)

    private fun buildLineIntent(messageBody: String): Intent {
        val lineId = config.supportLineId
        // Every '%' becomes a space before encoding, and URLEncoder writes spaces as '+', which
        // are turned into %20, so "a b" becomes "a%20b".
        val encodeBody = URLEncoder.encode(messageBody.replace('%', ' '), "UTF-8")
            .replace("+", "%20")

        // The encoded body follows '?' in a LINE oaMessage URI addressed to @lineId.
        return Intent(Intent.ACTION_VIEW)
            .setData(Uri.parse("line://oaMessage/@$lineId/?$encodeBody"))
    }

    /**
     * Shows a dialog with OK and cancel buttons, where OK runs the action.
     */
    private fun showSnackbar(view: BaseView, action: () -> Unit) = view.dialogs
        .showListDialogByResource(
            title = StringRes.inquiry_dialog_title,
            message = StringRes.inquiry_dialog_message,
            positiveButtonAction = ActionItem(StringRes.inquiry_dialog_ok, action),
            negativeButtonAction = ActionItem(StringRes.cancel)
        )

    /**
     * Intents are tried in the given order, and the result is true only if one was started.
     */
    private fun startFirstResolvable(context: Context, vararg intents: Intent): Boolean =
        intents.firstOrNull { canResolveIntent(it, context) }?.run {
            context.startActivity(this)
            true
        } ?: false
}
