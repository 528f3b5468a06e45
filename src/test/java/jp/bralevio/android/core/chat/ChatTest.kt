/*
 * Drives the chat screen between two users against the test server. The friend acts through signed
 * HTTP calls, while the signed-in user acts through the real activity opened by openChat.
 * Asynchronous results are awaited with idleUntil, and with frames when the choreographer is
 * paused. The tests cover sending and receiving, ban words, image sending and one-shot images,
 * blocking, deleted rooms, the check blockers, paging and drafts. Wall-clock sleeps separate taps
 * that the app would otherwise treat as too close together, and the paused choreographer is always
 * resumed after each test.
 */
package jp.bralevio.android.core.chat

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.await
import com.elvinix.partychat.idleUntil
import com.elvinix.partychat.inject
import com.elvinix.partychat.newUser
import com.elvinix.partychat.signIn
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayout
import jp.bralevio.android.core.R
import jp.bralevio.android.core.chat2.ChatRoomInteractor
import jp.bralevio.android.core.chat2.ConfigSyncRepository
import jp.bralevio.android.core.common.AppNavigator
import jp.bralevio.android.core.common.PermissionType
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.recyclerview.widget.RecyclerView
import com.yalantis.ucrop.UCropActivity
import jp.bralevio.android.core.report.ReportActivity
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The chat screen between two users, and the rules it rests on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ChatTest {
    /** The choreographer paused by a test runs again for the next one. */
    @After
    fun resumeFrames() = ShadowChoreographer.setPaused(false)

    @Test
    fun chatSendsAndReceivesMessages() {
        // Each test builds its own pair of users and a room the friend opens with the signed-in
        // user.
        val me = signIn(newUser("me"))
        val friend = newUser("friend")
        val roomId = friend.roomWith(me)
        friend.say(roomId, "hi there")
        val controller = openChat(roomId)
        val chat = controller.get()
        val root = chat.window.decorView
        // The message arrives asynchronously after the screen opens, so the test waits for it
        // rather than asserting at once.
        idleUntil { root.texts().contains("hi there") }
        // The friend's bubble is in a FlexboxLayout laid out as ROW; the user's own bubbles are
        // laid out as ROW_REVERSE (see "hello friend" below).
        assertEquals(FlexDirection.ROW, root.side("hi there"))
        // A long click copies the message text to the clipboard and shows a dialog whose first
        // text is the chat_copied string.
        root.withText("hi there").performLongClick()
        assertEquals("hi there", (chat.getSystemService(ClipboardManager::class.java)).primaryClip!!.getItemAt(0).text)
        assertEquals(chat.getString(R.string.chat_copied), dialogText())

        friend.say(roomId, "still there?")
        // Moves the main looper's clock five seconds so the delayed tasks queued on it run before
        // the test waits for the second message.
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS)
        idleUntil { root.texts().contains("still there?") }

        val input = chat.findViewById<EditText>(R.id.searchScreenEditText)
        val send = chat.findViewById<View>(R.id.searchScreenFirstIcon)
        // This tap is made with an empty input; the server's list below shows that it adds no
        // message.
        send.performClick()
        // The ban word exists on the server only while the app fetches it, then it is cleared
        // there, so the refusal below comes from the app's own stored copy.
        TestApp.server.setBanWords("secret")
        inject<ConfigSyncRepository>().fetchBanWords().await()
        TestApp.server.setBanWords()
        input.setText("the secret word")
        // The sleep uses real time, not the looper's clock, so anything the app times by the
        // system clock sees more than a second pass between taps.
        Thread.sleep(1100)
        send.performClick()
        assertEquals(chat.getString(R.string.error_contact_info_violation), dialogText())
        input.setText("hello friend")
        Thread.sleep(1100)
        send.performClick()
        // A successful send empties the input.
        assertEquals("", input.text.toString())
        idleUntil { root.texts().contains("hello friend") }
        assertEquals(FlexDirection.ROW_REVERSE, root.side("hello friend"))
        // The server holds exactly the three accepted texts, in order; the empty tap and the
        // banned text added nothing.
        idleUntil { messages(roomId) == listOf("hi there", "still there?", "hello friend") }

        // Pausing the screen moves the user's read mark on the server to the room's newest message
        // id.
        controller.pause()
        val last = TestApp.server.read { s -> s.messages.values.last { it.roomId == roomId }.id }
        idleUntil { TestApp.server.read { it.rooms[roomId]!!.readMark[me.id] } == last }
    }

    @Test
    fun imagesNeedFiveMessagesFromBothSides() {
        val me = signIn(newUser("me"))
        val friend = newUser("friend")
        val roomId = friend.roomWith(me)
        // One message from the friend and three from the user make four in all, which is not
        // enough, so the image button shows the error dialog and starts no activity.
        friend.say(roomId, "one")
        repeat(3) { me.say(roomId, "mine $it") }
        val chat = openChat(roomId).get()
        val imageButton = chat.findViewById<View>(R.id.searchScreenSecondIcon)
        idleUntil { chat.window.decorView.texts().contains("mine 2") }
        imageButton.performClick()
        assertEquals(chat.getString(R.string.error_chat_room_password_violation), dialogText())
        assertEquals(null, shadowOf(chat).nextStartedActivityForResult)

        // The friend's second message makes five with both sides present; once media permissions
        // are granted, the next tap starts the content picker.
        friend.say(roomId, "two")
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS)
        idleUntil { chat.window.decorView.texts().contains("two") }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionType.MEDIA_CHOOSER.permissions)
        Thread.sleep(1100)
        imageButton.performClick()
        idle()
        val pick = shadowOf(chat).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val photo = File(chat.cacheDir, "picked.jpg")
        // Writes an 80×60 JPEG to the cache so the picker result points to a real, decodable file.
        photo.outputStream().use { Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // Returns the file to the chat as if picked; the chat then starts a crop activity for
        // result.
        shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        val crop = shadowOf(chat).nextStartedActivityForResult
        // The crop activity is built from the chat's intent and confirmed through its visible
        // control, and its own result code and intent are handed back to the chat.
        val cropper = Robolectric.buildActivity(UCropActivity::class.java, crop.intent).setup().get()
        cropper.window.decorView.withText("\u2713").performClick()
        shadowOf(chat).receiveResult(crop.intent, shadowOf(cropper).resultCode, shadowOf(cropper).resultIntent)
        // Sending is done once the server has an image message in this room whose file it has
        // stored.
        idleUntil { TestApp.server.read { s -> s.messages.values.any { it.roomId == roomId && it.type == "image" && s.files.containsKey(it.file) } } }
    }

    @Test
    fun oneShotImageIsRemovedAfterItsViews() {
        val me = signIn(newUser("me"))
        val friend = newUser("friend")
        val roomId = friend.roomWith(me)
        // A 40×40 JPEG is placed straight into the server's files under a name unique to the room,
        // so the image message can refer to it.
        val jpeg = java.io.ByteArrayOutputStream().also { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        TestApp.server.read { it.files["secret-$roomId.jpg"] = jpeg.toByteArray() }
        friend.say(roomId, "look at this")
        val chat = openChat(roomId).get()
        // frames is used from here on, because after the choreographer is paused, frames run only
        // as the looper clock moves.
        frames { chat.window.decorView.texts().contains("look at this") }
        // A second later: the app polls after its newest message by time (in seconds); on a tie it
        // would fetch the image again and lose its local view count.
        Thread.sleep(1000)
        // The unread image shakes without end: frames come only as the clock is moved (frames()).
        ShadowChoreographer.setPaused(true)
        // The friend posts an image message whose attachment is the stored file.
        friend.post("v3/chat_rooms/$roomId/messages/new", "message_type" to "image", "attachment_file_name" to "secret-$roomId.jpg")
        shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS)
        val unread = chat.getString(R.string.mediaUnread)
        frames { chat.window.decorView.texts().contains(unread) }

        // The tap goes to the parent of the unread label, which is the tappable media item.
        chat.window.decorView.withText(unread).let { it.parent as View }.performClick()
        // The viewer activity is built from the intent the chat started.
        val viewer = Robolectric.buildActivity(LimitImageViewerActivity::class.java, shadowOf(chat).nextStartedActivity).setup().get()
        // The viewer shows a countdown starting at 15; moving the clock 16 seconds takes it past
        // zero, and the viewer finishes.
        frames { viewer.window.decorView.texts().contains("15") }
        shadowOf(Looper.getMainLooper()).idleFor(16, TimeUnit.SECONDS)
        assertTrue(viewer.isFinishing)

        Thread.sleep(1100)
        // Back in the chat, the image is marked as read; tapping it opens the viewer once more,
        // after which it shows as removed.
        frames { chat.window.decorView.texts().contains(chat.getString(R.string.mediaRead)) }
        chat.window.decorView.withText(chat.getString(R.string.mediaRead)).let { it.parent as View }.performClick()
        assertEquals(LimitImageViewerActivity::class.java.name, shadowOf(chat).nextStartedActivity.component!!.className)
        frames { chat.window.decorView.texts().contains(chat.getString(R.string.mediaRemoved)) }
        // The server records the attachment's read count as 1.
        frames { TestApp.server.read { s -> s.messages.values.last { it.roomId == roomId }.attachmentReadCount } == 1 }
    }

    @Test
    fun blockedRoomRefusesMessagesAndMenuReportsOrBlocks() {
        val me = signIn(newUser("me"))
        val friend = newUser("friend")
        val roomId = friend.roomWith(me)
        friend.say(roomId, "hey")
        val chat = openChat(roomId).get()
        idleUntil { chat.window.decorView.texts().contains("hey") }

        // While the friend blocks the user, a message fails; tapped once unblocked, it is sent again.
        friend.post("v1/users/${me.id}/block")
        chat.findViewById<EditText>(R.id.searchScreenEditText).setText("are you ok?")
        chat.findViewById<View>(R.id.searchScreenFirstIcon).performClick()
        // Waits for the error dialog whose text carries this code in brackets.
        idleUntil { dialogText().contains("(-12)") }
        assertEquals(listOf("hey"), messages(roomId))
        friend.post("v2/users/${me.id}/unblock")
        // The failed message is tapped through its list item, which is the ancestor whose parent
        // is the RecyclerView; once unblocked, this resends it.
        chat.window.decorView.withText("are you ok?").let { v -> generateSequence(v) { it.parent as? View }.first { it.parent is RecyclerView } }.performClick()
        idleUntil { messages(roomId) == listOf("hey", "are you ok?") }

        Thread.sleep(1100)
        // The second toolbar item opens a sheet; its report action starts ReportActivity.
        menu(chat, 1, R.string.profileReport)
        assertEquals(ReportActivity::class.java.name, shadowOf(chat).nextStartedActivity.component!!.className)
        Thread.sleep(1100)
        // Blocking asks for confirmation; button1 is the dialog's positive button. After it, the
        // chat finishes and the server holds the block and no longer has the room.
        menu(chat, 1, R.string.profileBlock)
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        idleUntil { chat.isFinishing }
        assertTrue(TestApp.server.read { s -> s.blocks.any { it.from == me.id && it.to == friend.id } && !s.rooms.containsKey(roomId) })
    }

    @Test
    fun idAndPhoneCheckBlockersShowWhenTheServerAsks() {
        val me = signIn(newUser("me"))
        val friend = newUser("friend")
        val roomId = friend.roomWith(me)
        friend.say(roomId, "hey")
        // Both flags are on only while the screen opens, because openChat fetches the app config
        // then. The finally block turns them off even if opening throws, so the second chat sees
        // them off.
        TestApp.server.setConfig("is_id_card_check_required_blocker_view_enabled", "1")
        TestApp.server.setConfig("is_id_card_check_forced", "1")
        val idChat = try {
            openChat(roomId).get()
        } finally {
            TestApp.server.setConfig("is_id_card_check_required_blocker_view_enabled", "0")
            TestApp.server.setConfig("is_id_card_check_forced", "0")
        }
        blocker(idChat, R.string.id_card_check_required_message)
        assertTrue("IdCardCheck" in shadowOf(idChat).nextStartedActivity.component!!.className)

        // With the id check off, a phone check the server requires for this user brings up the
        // other blocker, whose button starts a phone-number screen.
        TestApp.server.requirePhoneCheck(me.id)
        val phoneChat = openChat(roomId).get()
        blocker(phoneChat, R.string.phone_number_check_message)
        assertTrue("PhoneNumber" in shadowOf(phoneChat).nextStartedActivity.component!!.className)
    }

    @Test
    fun messageToADeletedRoomFailsAndTheRoomCloses() {
        val me = signIn(newUser("me"))
        val friend = newUser("friend")
        val roomId = friend.roomWith(me)
        friend.say(roomId, "bye")
        val chat = openChat(roomId).get()
        idleUntil { chat.window.decorView.texts().contains("bye") }
        // The friend destroys the room while the chat is open, so the next send fails with an
        // error dialog carrying this code.
        friend.post("v1/chat_rooms/$roomId/destroy")
        chat.findViewById<EditText>(R.id.searchScreenEditText).setText("wait")
        chat.findViewById<View>(R.id.searchScreenFirstIcon).performClick()
        idleUntil { dialogText().contains("(-7)") }

        // Reopening with a plain chat intent, without openChat's fetches, finishes the activity,
        // both after setup and right after create.
        val intent = inject<AppNavigator.IntentFactory>().getChatIntent(RuntimeEnvironment.getApplication(), roomId)
        val again = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        idleUntil { again.isFinishing }
        assertTrue(Robolectric.buildActivity(ChatActivity::class.java, intent).create().get().isFinishing)
    }

    @Test
    fun draftIsKeptOnLeavingAndOlderMessagesLoadOnScrollUp() {
        val me = signIn(newUser("me"))
        val friend = newUser("friend")
        val roomId = friend.roomWith(me)
        (1..35).forEach { friend.say(roomId, "m$it") }
        val chat = openChat(roomId).get()
        chat.findViewById<EditText>(R.id.searchScreenEditText).setText("half a thought")
        val list = chat.findViewById<RecyclerView>(R.id.searchScreenRecyclerView)
        idleUntil { list.adapter!!.itemCount == 30 }
        // Scrolling to the last loaded item loads the older 5, making 35; scrolling to the end of
        // those shows the oldest, "m1".
        list.scrollToPosition(29)
        idleUntil { list.adapter!!.itemCount == 35 }
        list.scrollToPosition(34)
        idleUntil { chat.window.decorView.texts().contains("m1") }

        // Unsent text typed before leaving is restored when the same room is opened again.
        chat.onBackPressed()
        val again = openChat(roomId).get()
        assertEquals("half a thought", again.findViewById<EditText>(R.id.searchScreenEditText).text.toString())
    }

    /** The blocker with [message] replaces the input and hides the friend's words; its button is tapped. */
    private fun blocker(chat: ChatActivity, message: Int) {
        // The blocker is found by its message string. The input area is gone and the friend's
        // "hey" is not shown.
        idleUntil { chat.window.decorView.texts().contains(chat.getString(message)) }
        assertEquals(View.GONE, chat.findViewById<View>(R.id.searchScreenRelativeLayout).visibility)
        assertTrue("hey" !in chat.window.decorView.texts())
        chat.findViewById<View>(R.id.buttonRowButton).performClick()
        // Completes when the button has started an activity; the callers then check which screen
        // it was.
        idleUntil { shadowOf(chat).peekNextStartedActivity() != null }
    }

    /** Taps the toolbar's menu item [index] and then the action titled [action] in the sheet it opens. */
    private fun menu(chat: ChatActivity, index: Int, action: Int) {
        // Waits until the toolbar shows both action items, so index 1 is the second of exactly
        // two.
        idleUntil { chat.window.decorView.all().filterIsInstance<ActionMenuItemView>().size == 2 }
        chat.window.decorView.all().filterIsInstance<ActionMenuItemView>()[index].performClick()
        idle()
        Thread.sleep(600) // dialogs shown within half a second of the last one are dropped
        // The action is found by its title in the latest dialog's window, which is the sheet the
        // item opened.
        ShadowDialog.getLatestDialog().window!!.decorView.withText(chat.getString(action)).performClick()
        idle()
    }

    /**
     * Polls done until it holds or ten seconds of real time pass. Each round moves the looper's
     * clock 20 ms and sleeps 10 ms, so both looper-timed and wall-clock work can progress. check
     * then fails with "timed out".
     */
    private fun frames(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
        check(done()) { "timed out" }
    }

    /**
     * Gives the first non-empty text in the latest dialog, or "" when no dialog has been shown; it
     * throws if the dialog has no non-empty text.
     */
    private fun dialogText() = ShadowDialog.getLatestDialog()?.window?.decorView?.texts()?.first { it.isNotEmpty() }.orEmpty()

    /**
     * Lists the room's message texts in the server's stored order.
     */
    private fun messages(roomId: Long) = TestApp.server.read { s -> s.messages.values.filter { it.roomId == roomId }.map { it.text } }

    /** Opens the room as the app gets there: the home screen has fetched the config, the room is stored. */
    private fun openChat(roomId: Long): ActivityController<ChatActivity> {
        inject<ConfigSyncRepository>().fetchAppConfig().await()
        inject<ChatRoomInteractor>().getChatRoomAndSave(roomId).await()
        val intent = inject<AppNavigator.IntentFactory>().getChatIntent(RuntimeEnvironment.getApplication(), roomId)
        // visible() attaches the window, which the isShown filters in the text helpers rely on.
        return Robolectric.buildActivity(ChatActivity::class.java, intent).setup().visible()
    }

    /**
     * Climbs from the text's parent to the nearest FlexboxLayout and returns its direction, which
     * tells which side the bubble is on.
     */
    private fun View.side(text: String) =
        generateSequence(withText(text).parent) { it.parent }.filterIsInstance<FlexboxLayout>().first().flexDirection
}
