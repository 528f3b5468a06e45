/*
 * Opens a chat from three places, a user's profile, a row of the search tab and a post on the home
 * tab, and checks each one. For each entry point, the Intent started for ChatActivity is found,
 * its room id is read, and the server's room is checked to join exactly the app's user and the
 * other user. The entry points run one after another in the same test, with a pause because the
 * navigator drops a second start within a second.
 */
package jp.bralevio.android.core.chat

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import app.navigation.argsFromIntent
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.idleUntil
import com.elvinix.partychat.inject
import com.elvinix.partychat.main.MainActivity
import com.elvinix.partychat.newUser
import com.elvinix.partychat.signIn
import com.google.android.material.tabs.TabLayout
import backend.Store
import jp.bralevio.android.core.common.AppNavigator
import jp.bralevio.android.core.common.SingleFragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A chat opens from a profile, a search row and a post (ChatLauncher), and the rules it keeps. */
@RunWith(RobolectricTestRunner::class)
class ChatLauncherTest {
    @Test
    fun chatOpensFromProfileSearchRowAndPost() {
        val me = signIn(newUser("me"))
        val profiled = newUser("profiled")
        val poster = newUser("poster")
        val searched = newUser("searched") // the newest user heads the search list
        // The post's text is how its row is found on the home tab.
        TestApp.server.addPost(poster.id, "chat with me", null)

        val intent = inject<AppNavigator.IntentFactory>().profileIntent(RuntimeEnvironment.getApplication(), inject(), profiled.id, null)
        // The profile screen is built from the navigator's profile intent for the profiled user.
        val profile = Robolectric.buildActivity(SingleFragmentActivity::class.java, intent).setup().visible().get()
        // The name must be shown before the chat button is pressed, so the profile has loaded.
        idleUntil { profile.window.decorView.texts().contains("profiled") }
        profile.findViewById<View>(com.elvinix.partychat.R.id.buttonChat).performClick()
        opens(profile, me, profiled)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val tabs = main.window.decorView.all().filterIsInstance<TabLayout>().first()
        // Tab 1 holds the user search list.
        tabs.getTabAt(1)!!.select()
        idleUntil { main.window.decorView.texts().contains("searched") }
        // Within the searched user's row, the chat button has the id negative_button.
        row(main.window.decorView.withText("searched")).all().first { it.id == jp.bralevio.android.core.R.id.negative_button }.performClick()
        opens(main, me, searched)

        Thread.sleep(1100) // the navigator drops a second start within a second
        tabs.getTabAt(0)!!.select()
        idleUntil { main.window.decorView.texts().contains("chat with me") }
        // The home tab's post row holds a buttonChat of its own.
        row(main.window.decorView.withText("chat with me")).all().first { it.id == com.elvinix.partychat.R.id.buttonChat }.performClick()
        opens(main, me, poster)
    }

    /** The row (a list's child) holding [view]. */
    private fun row(view: View): View =
        generateSequence(view) { it.parent as? View }.first { (it.parent as? ViewGroup)?.javaClass?.simpleName == "RecyclerView" }

    /** [from] opened the chat of a new room of [me] and [other]. */
    private fun opens(from: Activity, me: Store.User, other: Store.User) {
        var chat: android.content.Intent? = null // the home screen may start others first (the terms page)
        // Drains started intents until one targets ChatActivity; once it is found, the elvis keeps
        // it, and a null from nextStartedActivity ends the drain.
        idleUntil { chat = chat ?: generateSequence { shadowOf(from).nextStartedActivity }.firstOrNull { it.component?.className == ChatActivity::class.java.name }; chat != null }
        val roomId = chat!!.argsFromIntent<ChatActivity.Args>().roomId
        // Compared as sets, so it does not matter which member the room stores as a or b.
        assertEquals(setOf(me.id, other.id), TestApp.server.read { s -> s.rooms[roomId]!!.let { setOf(it.a, it.b) } })
    }
}
