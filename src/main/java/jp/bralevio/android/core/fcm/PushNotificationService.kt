/*
 * Receives FCM messages, turns each one into a JsonObject and hands it to
 * FcmNotifier.handleMessage, and sends refreshed push tokens to the server. The JSON comes from
 * the "default" data field when it is present, and otherwise from the notification title and body.
 */
package jp.bralevio.android.core.fcm

import android.util.Log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import app.navigation.AppLog
import app.navigation.setCompletionReason
import jp.bralevio.android.core.chat2.UserInteractor
import org.koin.android.ext.android.inject

class PushNotificationService : FirebaseMessagingService() {

    private val userInteractor: UserInteractor by inject()
    private val notificationCreator: FcmNotifier by inject()

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // The message is logged only when the app log level is at least 2.
        if (AppLog.logLevel >= 2) {
            Log.d(AppLog.getTag(this), AppLog.withThreadName(
                    """From: ${remoteMessage.from}
            |To: ${remoteMessage.to}
            |Type: ${remoteMessage.messageType}
            |Message: ${remoteMessage.data}""".trimMargin()
            ))
        }

        val json = remoteMessage
                .data["default"]
            ?.let {
                // The "default" value is parsed as a JSON string, and asJsonObject throws if it is
                // not a JSON object.
                Gson().fromJson(it, JsonElement::class.java).asJsonObject
            }
            ?: JsonObject().apply {
                remoteMessage.notification?.run {
                    title?.let {
                        addProperty("user_nickname", it)
                    }
                    body?.let {
                        addProperty("message", it)
                    }
                }
            }
        notificationCreator.handleMessage(this, json)
    }

    override fun onNewToken(token: String) {
        // アクティブのユーザのみ更新
        if (userInteractor.currentUser != null) {
            userInteractor.registerPushToken(token)
                    .subscribe()
                    .setCompletionReason()
        }
    }

}
