/*
 * Checks the talk tab of the home screen against a room that another user writes into. The list
 * must show the name, the last message and the unread count, and follow new messages both after a
 * resume and without one. A tap on a row opens the chat and a tap on its image opens the profile,
 * each read from the started Intent. A long press with confirmation deletes the room locally and
 * on the server.
 */
package jp.bralevio.android.core.chat

import android.Manifest
import android.view.View
import app.navigation.argsFromIntent
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.idleUntil
import com.elvinix.partychat.main.MainActivity
import com.elvinix.partychat.newUser
import com.elvinix.partychat.signIn
import com.google.android.material.tabs.TabLayout
import jp.bralevio.android.core.R
import jp.bralevio.android.core.chat.roomlist.ChatRoomListFragment
import jp.bralevio.android.core.common.SingleFragmentActivity
import jp.bralevio.android.core.profile.ProfileFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The talk tab lists the rooms, follows room updates, opens a room or a profile and deletes a room. */
@RunWith(RobolectricTestRunner::class)
class ChatRoomListTest {
    @Test
    fun talkTabListsOpensAndDeletesRooms() {
        val me = signIn(newUser("me"))
        val other = newUser("talker")
        // A room with the other user holding a single message.
        val roomId = other.roomWith(me)
        other.say(roomId, "hello there")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        val main = controller.get()
        // Tab 2 is the talk tab.
        main.window.decorView.all().filterIsInstance<TabLayout>().first().getTabAt(2)!!.select()
        val list = main.supportFragmentManager.fragments.filterIsInstance<ChatRoomListFragment>().single().requireView()
        // "1" is the unread count for the one message.
        idleUntil { list.texts().containsAll(listOf("talker", "hello there", "1")) }

        // Back on the screen, the list reloads; a few seconds later the home screen's room refresh
        // brings what came meanwhile.
        other.say(roomId, "are you there?")
        // Pausing and resuming makes the list reload, bringing the second message and a count of
        // 2.
        controller.pause().resume()
        idleUntil { list.texts().containsAll(listOf("are you there?", "2")) }
        other.say(roomId, "hello?")
        // No resume this time: the third message arrives by the home screen's room refresh alone.
        idleUntil { list.texts().containsAll(listOf("hello?", "3")) }

        // The row is the grandparent of the name's text view.
        list.withText("talker").let { it.parent.parent as View }.performClick()
        assertEquals(roomId, shadowOf(main).nextStartedActivity.argsFromIntent<ChatActivity.Args>().roomId)
        Thread.sleep(1100) // the navigator drops a second start within a second
        // The avatar image opens the other user's profile instead of the chat.
        list.all().first { it.id == R.id.common_image }.performClick()
        val profile = shadowOf(main).nextStartedActivity
        assertEquals(SingleFragmentActivity::class.java.name, profile.component!!.className)
        // The profile is a SingleFragmentActivity whose arguments name the other user.
        assertEquals(other.id, (profile.argsFromIntent<SingleFragmentActivity.Args>().arguments as ProfileFragment.Args).userId)

        list.withText("talker").let { it.parent.parent as View }.performLongClick()
        idle()
        // button1 is the confirm button of the delete dialog.
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        idleUntil { !list.texts().contains("talker") }
        // The room is gone from the server, not only from the list.
        assertFalse(TestApp.server.read { it.rooms.containsKey(roomId) })
    }
}
