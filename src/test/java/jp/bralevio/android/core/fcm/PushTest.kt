/*
 * Feeds push payloads to the app's push service and checks what it does with them. The tests make
 * other users act through HTTP so the server records real pushes for the signed-in user. deliver
 * then hands each payload to a newly created service, as a RemoteMessage of string pairs. The
 * notifications are inspected for channel, tag, id and content intent, and inline replies are
 * fired as broadcasts through the notification's action. signed and call build the requests the
 * server accepts.
 */
package jp.bralevio.android.core.fcm

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import androidx.core.app.RemoteInput
import app.navigation.argsFromIntent
import app.text.md5
import backend.Store
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.await
import com.elvinix.partychat.idleUntil
import com.elvinix.partychat.inject
import com.elvinix.partychat.main.MainActivity
import com.elvinix.partychat.newUser
import com.elvinix.partychat.signIn
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import jp.bralevio.android.core.chat.ChatActivity
import jp.bralevio.android.core.chat2.ChatRoomInteractor
import jp.bralevio.android.core.chat2.ConfigSyncRepository
import jp.bralevio.android.core.common.AppNavigator
import jp.bralevio.android.core.common.SingleFragmentActivity
import jp.bralevio.android.core.follow.FollowUsersFragment
import jp.bralevio.android.core.followrequest.FollowRequestsActivity
import jp.bralevio.android.core.timeline.ConversationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/** Push messages, delivered to the app's own PushNotificationService as the push service would. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * Getters, so each use asks the current application for the notification manager.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val notifications get() = app.getSystemService(NotificationManager::class.java)

    @Test
    fun eachTypeShowsOnItsChannelAndOpensItsTarget() {
        val me = signIn(newUser("listener"))
        // Each call below is one user's action that makes the server queue a push for "listener",
        // one per push type.
        val post = TestApp.server.addPost(me.id, "my post", null)
        val other = newUser("talker")
        val room = inject<ChatRoomInteractor>().createChatRoom(other.id, null).await().id
        call(other.id, "v3/chat_rooms/$room/messages/new?message_type=text&text=hello&" + signed())
        call(other.id, "v1/chat_rooms/$room/screen_captured")
        call(other.id, "v2/posts/like?post_ids%5B%5D=${post.id}")
        val reply = TestApp.server.addPost(other.id, "a reply", post.id)
        call(other.id, "v2/users/${me.id}/follow")
        // Another user viewing the profile produces the footprint push.
        call(other.id, "v2/users/${me.id}", "GET")
        // "listener" follows a private user, who then accepts the request; this produces the
        // follow_accepted push.
        val shy = newUser("shy").also { u -> TestApp.server.read { s -> s.users[u.id]!!.isPrivate = true } }
        call(me.id, "v2/users/${shy.id}/follow")
        call(shy.id, "v2/users/${me.id}/follow_request?action=accept")
        val asker = newUser("asker")
        // Making "listener" private turns asker's follow into a request, which produces the
        // follow_request push.
        TestApp.server.read { s -> s.users[me.id]!!.isPrivate = true }
        call(asker.id, "v2/users/${me.id}/follow")
        // The pushes are keyed by their JSON type; a later push of the same type would replace an
        // earlier one.
        val pushes = TestApp.server.pushes(me.id).associateBy { type(it) }
        // Two the server stand-in sends from flows not driven here, in its format.
        val more = listOf(
            """{"type":"conference_call_invite","post_id":${post.id},"user_id":${other.id},"user_nickname":"talker","message":"talker"}""",
            """{"type":"daily_footprints","message":"5 visitors"}"""
        ).associate { type(mapOf("default" to it)) to mapOf("default" to it) }

        for (channel in listOf("channel_chat", "channel_reply", "channel_footprint", "channel_others")) {
            // The channel id doubles as the failure message, so a missing channel is named.
            assertNotNull(channel, notifications.getNotificationChannel(channel))
        }
        // Delivers one push and takes the newest active notification with the expected tag. It
        // checks the channel, using the type as the message, and returns the intent the
        // notification's tap would send.
        fun shown(type: String, tag: String, channel: String): Intent {
            deliver((pushes + more).getValue(type))
            val shown = notifications.activeNotifications.last { it.tag == tag }.notification
            assertEquals(type, channel, shown.channelId)
            return shadowOf(shown.contentIntent).savedIntent
        }
        assertEquals(room, shown("message", "MESSAGE", "channel_chat").argsFromIntent<ChatActivity.Args>().roomId)
        // The message and screenshot pushes both show under the MESSAGE tag; cancelling first
        // means the one found next came from the screenshot push.
        notifications.cancelAll()
        assertEquals(room, shown("screenshot", "MESSAGE", "channel_chat").argsFromIntent<ChatActivity.Args>().roomId)
        // A reply opens the reply post itself, while a like opens the liked post.
        assertEquals(reply.id, shown("reply", "REPLY", "channel_reply").getLongExtra("post_id", 0))
        assertEquals(post.id, shown("like", "LIKE", "channel_others").getLongExtra("post_id", 0))
        assertEquals(post.id, shown("conference_call_invite", "CONFERENCE_CALL_INVITE", "channel_others").getLongExtra("post_id", 0))
        assertEquals(FollowUsersFragment::class.java.name,
            shown("follow", "FOLLOW", "channel_others").argsFromIntent<SingleFragmentActivity.Args>().fragmentTag)
        assertEquals(FollowRequestsActivity::class.java.name, shown("follow_request", "FOLLOW_REQUEST", "channel_others").component!!.className)
        assertEquals(AppNavigator.MainTab.ACTIVITY,
            shown("follow_accepted", "FOLLOW_ACCEPTED", "channel_others").argsFromIntent<MainActivity.Args>().target)
        assertEquals(AppNavigator.MainTab.FOOTPRINT,
            shown("footprint", "FOOTPRINT", "channel_footprint").argsFromIntent<MainActivity.Args>().target)
        // The daily summary shares the FOOTPRINT tag and channel with single footprints.
        assertEquals(AppNavigator.MainTab.FOOTPRINT,
            shown("daily_footprints", "FOOTPRINT", "channel_footprint").argsFromIntent<MainActivity.Args>().target)

        // A new device token is registered for the signed-in user.
        Robolectric.buildService(PushNotificationService::class.java).create().get().onNewToken("token-1")
        // The token is sent asynchronously; the test polls until the server lists it for the user.
        idleUntil { TestApp.server.read { s -> s.users[me.id]!!.deviceTokens.contains("token-1") } }
    }

    @Test
    fun aMessageForTheOpenRoomIsNotShown() {
        signIn(newUser("reader"))
        val other = newUser("writer")
        val third = newUser("third")
        val open = inject<ChatRoomInteractor>().createChatRoom(other.id, null).await().id
        val closed = inject<ChatRoomInteractor>().createChatRoom(third.id, null).await().id
        // The chat for the open room stays on screen while the two pushes arrive.
        Robolectric.buildActivity(ChatActivity::class.java, inject<AppNavigator.IntentFactory>().getChatIntent(app, open)).setup()
        deliver(message(other, open, "seen already"))
        deliver(message(third, closed, "new one"))
        // Only the other room's push shows a notification; message notifications use the room id
        // as their notification id.
        assertEquals(listOf(closed.toInt()), notifications.activeNotifications.filter { it.tag == "MESSAGE" }.map { it.id })
    }

    @Test
    fun inlineReplySendsAfterTheBanWordCheckOrKeepsItsText() {
        val me = newUser("replier").also { u -> TestApp.server.read { s -> s.users[u.id]!!.idVerified = true } }
        signIn(me)
        val other = newUser("asker")
        val room = inject<ChatRoomInteractor>().createChatRoom(other.id, null).await().id
        // Looks for a message in this room by the replying user with exactly this text.
        fun sent(text: String) = TestApp.server.read { s -> s.messages.values.any { it.roomId == room && it.userId == me.id && it.text == text } }

        deliver(message(other, room, "how are you?"))
        reply(room, "fine thanks")
        idleUntil { sent("fine thanks") }
        // A reply the server accepts removes the room's message notification.
        idleUntil { notifications.activeNotifications.none { it.tag == "MESSAGE" } }

        // The ban word reaches the app and is checked locally: the reply is kept in the
        // notification's reply history and never sent.
        TestApp.server.setBanWords("forbidden")
        inject<ConfigSyncRepository>().fetchBanWords().await()
        deliver(message(other, room, "and now?"))
        reply(room, "a forbidden word")
        assertEquals("a forbidden word", history(room).last())
        assertTrue(!sent("a forbidden word"))
        TestApp.server.setBanWords()

        // A reply the server refuses (the other user blocked this one) keeps its text in the notification.
        call(other.id, "v1/users/${me.id}/block")
        reply(room, "still there?")
        // The server's refusal is asynchronous, so the test waits until the text appears in the
        // history.
        idleUntil { history(room).lastOrNull() == "still there?" }
        assertTrue(!sent("still there?"))
    }

    /** A reply typed into the message notification of [room] and sent from it. */
    private fun reply(room: Long, text: String) {
        // The message notification of the room has exactly one action, which is the reply action.
        val action = notifications.activeNotifications.last { it.tag == "MESSAGE" && it.id == room.toInt() }.notification.actions.single()
        val intent = shadowOf(action.actionIntent).savedIntent
        // Puts the text under the receiver's reply key as remote input results, the way the system
        // does on a reply, then broadcasts the intent and runs the looper.
        android.app.RemoteInput.addResultsToIntent(action.remoteInputs, intent,
            Bundle().apply { putCharSequence(NotificationActionBroadcastReceiver.KEY_TEXT_REPLY, text) })
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The texts the message notification of [room] shows under its reply box. */
    private fun history(room: Long): List<String> =
        notifications.activeNotifications.lastOrNull { it.tag == "MESSAGE" && it.id == room.toInt() }?.notification?.extras
            ?.getCharSequenceArray(Notification.EXTRA_REMOTE_INPUT_HISTORY)?.map { it.toString() } ?: emptyList()

    /** The push the server sends when [from] writes [text] in [room]. */
    private fun message(from: Store.User, room: Long, text: String): Map<String, String> {
        // The text is URL-encoded into the query. The push returned is the newest of all pushes
        // whose payload names this room.
        call(from.id, "v3/chat_rooms/$room/messages/new?message_type=text&text=${java.net.URLEncoder.encode(text, "UTF-8")}&" + signed())
        return TestApp.server.read { s -> s.pushes.last { it.data.getValue("default").contains("\"room_id\":$room") }.data }
    }

    /**
     * Each push's "default" entry is a JSON object whose "type" field names the kind of push.
     */
    private fun type(push: Map<String, String>) = JsonParser.parseString(push.getValue("default")).asJsonObject["type"].asString

    /** The push [data] handed to the app's push service, as the push service does. */
    private fun deliver(data: Map<String, String>) {
        // Every value goes into the bundle as a string, and a newly created service handles each
        // delivery.
        val message = RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } })
        Robolectric.buildService(PushNotificationService::class.java).create().get().onMessageReceived(message)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The signature parameters the server checks on a signed call. */
    private fun signed(): String {
        // Uses the same signature scheme as post in the chat helpers, with the fixed uuid
        // "device".
        val keys = TestApp.server.store()
        val ts = System.currentTimeMillis() / 1000
        return "api_key=${keys.apiKey}&uuid=device&timestamp=$ts&signed_info=" + (keys.apiKey + "device" + ts + keys.sharedKey).md5()
    }

    /** [path] called as [userId] would from their own device; the answer's JSON. */
    private fun call(userId: Long, path: String, method: String = "POST"): JsonObject {
        val c = URL(TestApp.server.baseUrl() + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        c.setRequestProperty("Authorization", "Bearer " + TestApp.server.tokenFor(userId))
        // Any status of 300 or above fails with the method, path and code.
        check(c.responseCode < 300) { "$method $path: ${c.responseCode}" }
        val body = c.inputStream.readBytes().decodeToString()
        // An empty or "null" body gives an empty JsonObject instead of a parse error.
        return if (body.isBlank() || body.trim() == "null") JsonObject() else JsonParser.parseString(body).asJsonObject
    }
}
