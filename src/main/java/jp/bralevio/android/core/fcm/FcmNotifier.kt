/*
 * Turns FCM data payloads into Android notifications. handleMessage reads the "type" field into a
 * NotificationType, then picks the channel, title, tap intent and notification id. For chat
 * messages on Android N and later it also adds an inline reply action, and then posts the
 * notification. Call invitations are never posted; their room and user ids go out on callEvents,
 * and each posted notification is announced on events. Notifications are keyed by tag plus id: the
 * type name is the tag and, for chat, the room id is the id, so showChatNotification and cancel
 * reach the same entry handleMessage posted for a room, while call notifications use the fixed tag
 * "call" with id 0.
 */
package jp.bralevio.android.core.fcm

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.RemoteInput

import com.google.gson.JsonObject

import io.reactivex.subjects.PublishSubject

import io.reactivex.Observable

import app.navigation.setCompletionReason
import app.media.imaging.ImageLoader

import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.R
import jp.bralevio.android.core.animation.ButtonStyleBase
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.call.GroupVideoCallActivity
import jp.bralevio.android.core.call.GroupVoiceCallActivity
import jp.bralevio.android.core.call.OldVoiceActivity
import jp.bralevio.android.core.call.VideoActivity
import jp.bralevio.android.core.call.VoiceActivity
import jp.bralevio.android.core.call.floatingbutton.FloatCallViewService
import jp.bralevio.android.core.chat.ChatActivity
import jp.bralevio.android.core.chat2.ChatRoomInteractor
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.AppNavigator
import jp.bralevio.android.core.matchcall.MatchCallActivity
import jp.bralevio.android.core.matchcall.OldMatchCallActivity
import jp.bralevio.android.core.timeline.ConversationActivity
import jp.bralevio.common.view.getColorFromContext
import jp.bralevio.common.view.dpToPx

class FcmNotifier(
    private val appContext: Context,
    private val commonViewConfig: GenderSelectionStyle,
    private val chatViewConfig: ButtonStyleBase,
    private val chatInteractor: ChatRoomInteractor,
    private val userInteractor: UserInteractor,
    private val intents: AppNavigator.IntentFactory,
    private val corePreferences: CorePreferences,
    private val featureConfig: FeatureConfig) {

  /**
   * Both are PublishSubjects, so a subscriber receives only events emitted after it subscribes;
   * nothing is replayed.
   */
  private val notificationEventsSubject = PublishSubject.create<NotificationEvent>()
  private val notificationCallEventsSubject = PublishSubject.create<LongPair>()

  /**
   * hide() exposes the subjects as plain Observables, so callers cannot cast them back and push
   * their own events.
   */
  private val notificationEvents: Observable<NotificationEvent> = notificationEventsSubject.hide()
  private val notificationCallEvents: Observable<LongPair> = notificationCallEventsSubject.hide()

  val callEvents: Observable<LongPair>
    get() = notificationCallEvents

  val events: Observable<NotificationEvent>
    get() = notificationEvents

  /**
   * Adds a reply action carrying a RemoteInput. Typed text arrives in the broadcast under
   * NotificationActionBroadcastReceiver.KEY_TEXT_REPLY, alongside the room id, title, message and
   * icon packed into the intent.
   */
  @TargetApi(Build.VERSION_CODES.N)
  private fun addReplyAction(context: Context, builder: NotificationCompat.Builder, roomId: Long, title: String, message: String, icon: Bitmap?) {
    val label = context.getString(R.string.common_reply)
    val remoteInput = RemoteInput
        .Builder(NotificationActionBroadcastReceiver.KEY_TEXT_REPLY)
        .setLabel(label)
        .build()

    val notificationIntent = NotificationActionBroadcastReceiver.createDirectReplyIntent(context, roomId, title, message, icon)
    // The request code is the room's notification id, so each room gets its own PendingIntent, and
    // FLAG_UPDATE_CURRENT refreshes the extras when the same room is notified again.
    val notificationPendingIntent = PendingIntent.getBroadcast(
        context,
        toNotificationId(roomId),
        notificationIntent,
        PendingIntent.FLAG_UPDATE_CURRENT)

    val action = NotificationCompat.Action
        .Builder(chatViewConfig.notificationReplyIconId, label, notificationPendingIntent)
        .addRemoteInput(remoteInput)
        .build()

    builder.addAction(action)
  }

  /**
   * Chooses the screen a tap opens from the payload type; any branch that yields null falls back
   * to the main screen through the trailing elvis.
   */
  private fun resolveIntent(context: Context, json: JsonObject): Intent? {
    return when (parseType(json)) {
      NotificationType.MESSAGE -> {
        val roomIdElement = json.get("room_id")
        if (roomIdElement != null) {
          val roomId = roomIdElement.asLong
          // The flag is read right after subscribe returns, so it reflects only a result delivered
          // during subscribe; if no room is reported by then, the main screen is opened.
          var isChatExist = false
          val disposable = chatInteractor.getChatRoom(roomId)
              .subscribe({ _ -> isChatExist = true }, { _ -> isChatExist = false })
          disposable.setCompletionReason()
          if (isChatExist)
            intents.getChatIntent(context, roomId, true)
          else
            null
        } else {
          null
        }
      }
      NotificationType.REPLY,
      NotificationType.LIKE,
      NotificationType.CONFERENCE_CALL_INVITE -> {
        // Replies, likes and conference invites all open the conversation for post_id.
        val intId = json.get("post_id")
        if (intId != null)
          ConversationActivity.createIntent(context, intId.asLong)
        else
          null
      }
      NotificationType.FOOTPRINT -> intents.getMainIntent(context, AppNavigator.MainTab.FOOTPRINT)
      NotificationType.ACTIVITY,
      NotificationType.FOLLOW_ACCEPTED -> intents.getMainIntent(context, AppNavigator.MainTab.ACTIVITY)
      NotificationType.FOLLOW -> intents.followUsersIntent(context, false, userInteractor.currentUser)
      NotificationType.FOLLOW_REQUEST -> intents.followRequestsIntent(context)
      else -> null
    } ?: intents.getMainIntent(context)
  }

  /**
   * Only chat messages get a per-room id: room_id 42 gives 42, while every other type, or a
   * message without room_id, gets 0, so a new notification of such a type replaces the previous
   * one under the same tag.
   */
  private fun notificationId(json: JsonObject): Int {
    return when(parseType(json)) {
      NotificationType.MESSAGE -> json.get("room_id")?.asLong
      else -> null
    }?.let {
      toNotificationId(it)
    } ?: 0
  }

  private fun typeName(type: NotificationType) = type.name

  private fun parseType(json: JsonObject): NotificationType {
    // A missing or unrecognized type gives UNKNOWN, which later uses "channel_others" and the
    // main-screen intent; "screenshot" counts as a chat message only when room_id is present, else
    // as activity.
    return when (json.getAsJsonPrimitive("type")?.asString) {
      "daily_footprints" -> NotificationType.FOOTPRINT
      "like" -> NotificationType.LIKE
      "invite_call" -> NotificationType.WEBRTC_CALL_VOICE
      "invite_video_call" -> NotificationType.WEBRTC_CALL_VIDEO
      "follow" -> NotificationType.FOLLOW
      "follow_request" -> NotificationType.FOLLOW_REQUEST
      "follow_accepted" -> NotificationType.FOLLOW_ACCEPTED
      "screenshot" -> if (json.get("room_id") != null) NotificationType.MESSAGE else NotificationType.ACTIVITY
      "reply" -> NotificationType.REPLY
      "message" -> NotificationType.MESSAGE
      "footprint" -> NotificationType.FOOTPRINT
      "conference_call_invite" -> NotificationType.CONFERENCE_CALL_INVITE
      else -> NotificationType.UNKNOWN
    }
  }

  /**
   * Missing ids default to 0 and a pair with either id 0 is dropped; the pair holds the room id
   * first, then the user id.
   */
  private fun emitCallEvent(json: JsonObject, type: NotificationType) {
    if (type == NotificationType.WEBRTC_CALL_VOICE || type == NotificationType.WEBRTC_CALL_VIDEO) {
      val userId = json.get("user_id")?.asLong ?: 0L
      val roomId = json.get("room_id")?.asLong ?: 0L
      if (roomId != 0L && userId != 0L) {
        notificationCallEventsSubject.onNext(LongPair(roomId, userId))
      }
    }
  }

  private fun updateReplyPreference(type: NotificationType) {
    if (type == NotificationType.REPLY) {
      // Only set here, never cleared; handleMessage calls this after the notification is posted.
      corePreferences.hasUnreadNotifications = true
    }
  }

  /**
   * Messages for the room currently open in ChatActivity are suppressed, and call invites are
   * never posted here since they travel through callEvents instead.
   */
  private fun shouldShow(json: JsonObject, type: NotificationType): Boolean {
    return when (type) {
      NotificationType.MESSAGE -> json.get("room_id").asLong != ChatActivity.currentRoomId
      NotificationType.WEBRTC_CALL_VOICE,
      NotificationType.WEBRTC_CALL_VIDEO -> false
      else -> true
    }
  }

  /**
   * Posted under tag "call" and id 0, the pair cancelCallNotification clears, so a newer call
   * notification replaces the older one; setOngoing keeps the user from swiping it away.
   */
  private fun showCallNotification(context: Context, messageId: Int, intent: Intent) {
    val label = context.getString(context.applicationInfo.labelRes)
    val builder =
        NotificationCompat.Builder(context, "channel_others")
            .setSmallIcon(commonViewConfig.pushNotificationIconId)
            .setContentTitle(label)
            .setContentText(context.getString(messageId))
            .setOngoing(true)
            .setColor(context.getColorFromContext(notificationColor))

    // Request code 0 is shared, so a later intent for the same activity class overwrites earlier
    // extras through FLAG_UPDATE_CURRENT.
    val pendingIntent =
        PendingIntent.getActivity(
            context,
            0,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT)

    builder.setContentIntent(pendingIntent)

    val notificationManager = NotificationManagerCompat.from(context)
    notificationManager.notify("call", 0, builder.build())
  }


  /**
   * Clears every notification this app posted, the call notification included.
   */
  fun cancelAll() {
    NotificationManagerCompat.from(appContext)
        .cancelAll()
  }

  /**
   * Color resource id, resolved against the given context each time a notification is built.
   */
  private val notificationColor = R.color.notification

  companion object {
    fun cancelCallNotification(context: Context) {
      NotificationManagerCompat.from(context).cancel("call", 0)
    }
  }

  /**
   * Order matters: the call event is emitted before the shouldShow filter, so suppressed call
   * invites still reach callEvents, and events fires only after a notification is actually posted.
   */
  @Suppress("NAME_SHADOWING")
  fun handleMessage(context: Context, json: JsonObject) {
    val notificationType = parseType(json)
    emitCallEvent(json, notificationType)
    if (!shouldShow(json, notificationType)) return
    val tag: String = typeName(notificationType)
    // A missing "message" gives an empty body rather than null.
    var message = if (json.has("message")) json.getAsJsonPrimitive("message").asString else ""
    val userPrim = if (json.has("user_nickname")) json.getAsJsonPrimitive("user_nickname") else null

    val title: String
    // Footprint notifications always use the app label as title, even when a nickname is sent.
    if (userPrim == null || notificationType == NotificationType.FOOTPRINT) {
      title = context.getString(context.applicationInfo.labelRes)
    } else {
      title = userPrim.asString
      // Drop the sender's nickname prefix from the message
      val prefix = "$title:"
      // Example: nickname "user1" with message "user1: hi" gives prefix "user1:" and result "hi";
      // replace removes every occurrence, not only a leading one.
      if (message.contains(prefix)) {
        message = message.replace(prefix, "").trim()
      }
    }

    val iconJson = json.get("user_icon")
    val icon =
      if (iconJson != null && !iconJson.isJsonNull)
        iconJson.asString
      else
        null

    val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
    // These ids must match the channels registered in createChannels.
    val channelId = when(notificationType) {
      NotificationType.MESSAGE -> "channel_chat"
      NotificationType.REPLY -> "channel_reply"
      NotificationType.FOOTPRINT -> "channel_footprint"
      else -> "channel_others"
    }
    val builder =
        NotificationCompat.Builder(context, channelId)
            .setSmallIcon(commonViewConfig.pushNotificationIconId)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setSound(soundUri)
            .setAutoCancel(true)
            .setColor(context.getColorFromContext(notificationColor))

    // The bitmap is requested at 100dp converted to pixels and is reused for the reply action's
    // intent.
    val iconBitmap =
      if (!icon.isNullOrEmpty()) {
        val imageLoader = ImageLoader.forContext(context)
        imageLoader.loadBitmapFromUrl(icon, true, context.dpToPx(100.0f))
      } else null

    if (iconBitmap != null) {
      builder.setLargeIcon(iconBitmap)
    }

    builder.setGroup(tag)
    builder.setCategory("social")
    // 1 is NotificationCompat.PRIORITY_HIGH; on Android O and later the channel importance applies
    // instead.
    builder.setPriority(1)

    val notificationId = notificationId(json)
    val intent = resolveIntent(context, json)
    intent?.let {
      // CLEAR_TOP brings an existing instance of the target activity forward, dropping the
      // activities above it, rather than stacking another.
      it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
      // The request code equals the notification id, so chat rooms get separate PendingIntents
      // while all other types share code 0.
      val pendingIntent = PendingIntent.getActivity(context, notificationId, it, PendingIntent.FLAG_UPDATE_CURRENT)

      builder.setContentIntent(pendingIntent)
    }

    val isVerificationRequired = featureConfig.isReplyRestricted()
    val isUserVerified = userInteractor.currentUser?.idVerified == true

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

      // Inline reply needs Android N. It is offered for messages unless reply restriction is on
      // and the current user is not id-verified.
      if (notificationType == NotificationType.MESSAGE && (!isVerificationRequired || isUserVerified)) {
        val roomId = (json.get("room_id")?.asLong ?: 0L)
        addReplyAction(context, builder, roomId, title, message, iconBitmap)
      }
    }

    val notificationManager = NotificationManagerCompat.from(context)
    // The tag is the type name, so notifications of different types never replace each other even
    // when both use id 0.
    notificationManager.notify(tag, notificationId, builder.build())

    updateReplyPreference(notificationType)
    notificationEventsSubject.onNext(NotificationEvent(notificationType))
  }

  /**
   * All four channels use high importance; re-creating an existing channel updates its name but
   * keeps the importance the user chose.
   */
  fun createChannels(context: Context) {
    val channels = arrayListOf(
        NotificationChannel("channel_chat", context.getString(R.string.notification_settings_notification_type_chat_text), NotificationManager.IMPORTANCE_HIGH),
        NotificationChannel("channel_reply", context.getString(R.string.notification_settings_notification_type_reply_text), NotificationManager.IMPORTANCE_HIGH),
        NotificationChannel("channel_footprint", context.getString(R.string.notification_settings_notification_type_foot_print_text), NotificationManager.IMPORTANCE_HIGH),
        NotificationChannel("channel_others", context.getString(R.string.core_app_name), NotificationManager.IMPORTANCE_HIGH)
    )

    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager
    notificationManager?.createNotificationChannels(channels)
  }

  /**
   * The tag must be the one used when posting, e.g. NotificationType.MESSAGE.name for chat, or
   * nothing is cancelled.
   */
  fun cancel(context: Context, tag: String, roomId: Long) {
    val notificationManager = NotificationManagerCompat.from(context)
    notificationManager.cancel(tag, toNotificationId(roomId))
  }

  /**
   * Only posts the ongoing call notification whose tap opens the call screen for mode; the
   * activity starts when the user taps it.
   */
  fun startCallActivity(context: Context, messageId: Int, mode: FloatCallViewService.CallType) {
    val intent =
      when (mode) {
        FloatCallViewService.CallType.Voice -> {
          // Voice and match calls choose between new and old screens by isNewCallEnabled; the
          // other modes have a single screen.
          val activityClass = if (featureConfig.isNewCallEnabled())
            VoiceActivity::class.java
          else
            OldVoiceActivity::class.java

          Intent(context, activityClass)
        }
        FloatCallViewService.CallType.Video -> {
          Intent(context, VideoActivity::class.java)
        }
        FloatCallViewService.CallType.Match -> {
          if (featureConfig.isNewCallEnabled())
            MatchCallActivity.createRejoinIntent(context)
          else
            OldMatchCallActivity.createIntent(context)
        }
        FloatCallViewService.CallType.GroupVoice -> {
          Intent(context, GroupVoiceCallActivity::class.java)
        }
        FloatCallViewService.CallType.GroupVideo -> {
          Intent(context, GroupVideoCallActivity::class.java)
        }
      }

    showCallNotification(context, messageId, intent)
  }

  /**
   * Reposts a room's chat notification with the same tag and id that handleMessage uses for
   * messages, so it replaces that entry; errorMessages are shown as the remote-input history under
   * the text.
   */
  @TargetApi(Build.VERSION_CODES.N)
  fun showChatNotification(context: Context, errorMessages: Array<String>, roomId: Long, contentTitle: String, contentText: String, icon: Bitmap?) {
    val tag = NotificationType.MESSAGE.name
    // Unlike handleMessage, no sound is set on this builder.
    val builder =
        NotificationCompat.Builder(context, "channel_chat")
            .setSmallIcon(commonViewConfig.pushNotificationIconId)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setStyle(NotificationCompat.BigTextStyle().bigText(contentText))
            .setAutoCancel(true)
            .setColor(context.getColorFromContext(notificationColor))

    builder.setGroup(tag)
    builder.setCategory("social")
    if (icon != null) {
      builder.setLargeIcon(icon)
    }

    val intent = intents.getChatIntent(context, roomId, true)
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

    val pendingIntent =
      PendingIntent.getActivity(
        context,
        toNotificationId(roomId),
        intent,
        PendingIntent.FLAG_UPDATE_CURRENT)
    builder.setContentIntent(pendingIntent)
    addReplyAction(context, builder, roomId, contentTitle, contentText, icon)

    builder.setRemoteInputHistory(errorMessages)

    val notificationManager = NotificationManagerCompat.from(context)
    notificationManager.notify(tag, toNotificationId(roomId), builder.build())
  }

  /**
   * toInt keeps the low 32 bits of the room id: 42 stays 42, while 5000000000 becomes 705032704.
   */
  private fun toNotificationId(roomId: Long): Int {
    val id = roomId.toInt()
    return id
  }

}
