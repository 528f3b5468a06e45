/*
 * Shared helpers for the chat tests. One set lets a second user act on the server directly: post
 * builds a signed query string, sends it with that user's bearer token and returns the body.
 * roomWith and say are built on post. The other set searches view trees: all flattens a tree, and
 * texts and withText filter it to shown TextViews. idle runs the main looper's pending tasks.
 */
package jp.bralevio.android.core.chat

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.Store
import com.elvinix.partychat.TestApp
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.security.MessageDigest

/** The second user acts on the server directly: a signed POST with their own session, answering the JSON text. */
internal fun Store.User.post(path: String, vararg params: Pair<String, Any>): String {
    val s = TestApp.server.store()
    // The signature covers apiKey, uuid, the timestamp in seconds and sharedKey, hashed with MD5
    // and written as lowercase hex.
    val ts = System.currentTimeMillis() / 1000
    val sign = MessageDigest.getInstance("MD5").digest((s.apiKey + uuid + ts + s.sharedKey).toByteArray())
        .joinToString("") { "%02x".format(it) }
    val query = (params.toList() + listOf("uuid" to uuid, "timestamp" to ts, "api_key" to s.apiKey, "signed_info" to sign))
        .joinToString("&") { it.first + "=" + URLEncoder.encode(it.second.toString(), "UTF-8").replace("+", "%20") }
    val c = URL(TestApp.server.baseUrl() + path + "?" + query).openConnection() as HttpURLConnection
    c.requestMethod = "POST"
    c.setRequestProperty("Authorization", "Bearer " + TestApp.server.tokenFor(id))
    // Error responses are read from the error stream and returned, not thrown, so callers can
    // inspect a refusal.
    return (if (c.responseCode < 400) c.inputStream else c.errorStream).readBytes().decodeToString()
}

/** The id of the room the user opens with [other] (an existing one is returned as is). */
internal fun Store.User.roomWith(other: Store.User): Long =
    Regex("\"room_id\":(\\d+)").find(post("v1/chat_rooms/new", "with_user_id" to other.id))!!.groupValues[1].toLong()

internal fun Store.User.say(roomId: Long, text: String) = post("v3/chat_rooms/$roomId/messages/new", "message_type" to "text", "text" to text)

internal fun idle() = shadowOf(Looper.getMainLooper()).idle()

/**
 * Pre-order and depth-first: each view comes before its children, and siblings are listed in child
 * order.
 */
internal fun View.all(): List<View> =
    listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).all() } else emptyList()

/**
 * Only TextViews that are shown count, so hidden or detached text is left out.
 */
internal fun View.texts(): List<String> = all().filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

/**
 * Gives the first shown TextView whose text matches exactly, and throws NoSuchElementException
 * when there is none.
 */
internal fun View.withText(text: String): View = all().first { it is TextView && it.isShown && it.text.toString() == text }
