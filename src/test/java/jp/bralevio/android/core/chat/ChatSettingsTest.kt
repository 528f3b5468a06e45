/*
 * Checks that the chat settings list sends its changes only when the user leaves it. The test
 * opens the settings fragment by class name inside SingleFragmentActivity and taps three labelled
 * rows. While the screen is still open, the server must keep the new user's starting values. After
 * back is pressed and the activity is torn down, the server must hold all three flags flipped.
 */
package jp.bralevio.android.core.chat

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.navigation.putArgsToIntent
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.idleUntil
import com.elvinix.partychat.newUser
import com.elvinix.partychat.signIn
import jp.bralevio.android.core.R
import jp.bralevio.android.core.chat.settings.ChatListFragment
import jp.bralevio.android.core.common.SingleFragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Chat settings, hosted by SingleFragmentActivity by the fragment's class name (no navigator method opens it). */
@RunWith(RobolectricTestRunner::class)
class ChatSettingsTest {
    @Test
    fun chatSettingsAreSentOnLeaving() {
        val me = signIn(newUser("picky"))
        // SingleFragmentActivity.Args names the fragment to host by its class name; the other two
        // arguments are passed as false and null.
        val intent = Intent(RuntimeEnvironment.getApplication(), SingleFragmentActivity::class.java)
            .putArgsToIntent(SingleFragmentActivity.Args(ChatListFragment::class.java.name, false, null))
        val controller = Robolectric.buildActivity(SingleFragmentActivity::class.java, intent).setup().visible()
        val screen = controller.get()
        // The settings rows sit in the first RecyclerView in the window's view tree.
        val list = screen.window.decorView.all().filterIsInstance<RecyclerView>().first()
        for (label in listOf(R.string.permission_settings_mutual_chat_text,
                R.string.permission_settings_allow_incoming_voice_calls_text, R.string.permission_settings_allow_incoming_video_calls_text)) {
            // Each pass measures and lays the list out at 1000×1000 again, so rows bound after the
            // previous click are in the tree when the next label is searched.
            val exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY)
            list.measure(exactly, exactly)
            list.layout(0, 0, 1000, 1000)
            // The label is matched against the resource string, so the test follows the app's
            // language rather than fixed text.
            val text = list.all().first { it is TextView && it.text == screen.getString(label) }
            // The walk starts at the label itself and climbs parents until it reaches a view with
            // a click listener, which is the row's tap target.
            generateSequence(text) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
            idle()
        }
        // The taps flip the local state only: the server still holds the new user's starting
        // values, mutual chat off and both call flags on.
        assertEquals(Triple(false, true, true), user(me.id))
        screen.onBackPressed()
        controller.pause().stop().destroy()
        // Sending happens after leaving and runs asynchronously, so the test polls until each of
        // the three flags reads the opposite of its starting value.
        idleUntil { user(me.id) == Triple(true, false, false) }
    }

    /**
     * Reads the user's three flags from the server in one snapshot; `!!` fails the test if the
     * user is missing.
     */
    private fun user(id: Long) = TestApp.server.read { s -> s.users[id]!!.let { Triple(it.mutualChat, it.phoneOn, it.videoOn) } }
}
