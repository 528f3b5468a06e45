/*
 * Robolectric tests for the notification settings screen and the additional privacy settings
 * screen. Each screen is reached by routing from MainActivity's navigator and rebuilding the
 * started intent as a standalone SingleFragmentActivity. The first test checks that the switches
 * start from the server's values, that each tap is written back, and that turning off all
 * notifications disables the per-type switches. The second checks that privacy toggles change only
 * locally until the screen is left and destroyed. row() finds a switch row by its exact label text
 * inside a tall forced layout.
 */
package jp.bralevio.android.core.notification.settings

import com.elvinix.partychat.idle
import com.elvinix.partychat.tap
import com.elvinix.partychat.startedBy
import com.elvinix.partychat.all
import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.idleUntil
import com.elvinix.partychat.main.MainActivity
import com.elvinix.partychat.newUser
import com.elvinix.partychat.signIn
import jp.bralevio.android.core.binding.SwitchLayoutBinding
import jp.bralevio.android.core.common.SingleFragmentActivity
import jp.bralevio.android.core.setting.block.BlockingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** The notification settings and the additional (privacy) settings. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Test
    fun notificationSettingsComeFromAndGoToTheServer() {
        val me = signIn(newUser("quiet"))
        // Sets the server value before the screen opens, so an unchecked like switch shows the
        // screen read it.
        TestApp.server.read { s -> s.users[me.id]!!.settings["like"] = false }
        val screen = open { it.navigator.notificationsSettings() }
        // The like switch turning enabled is the signal that the settings have loaded.
        idleUntil { row(screen, LIKE)?.switchCompat?.isEnabled == true }
        assertFalse(row(screen, LIKE)!!.switchCompat.isChecked)
        assertTrue(row(screen, ALL)!!.switchCompat.isChecked)
        assertTrue(row(screen, FOLLOW) != null)

        tap(row(screen, LIKE)!!.container)
        idleUntil { TestApp.server.read { s -> s.users[me.id]!!.settings["like"] } == true }
        idleUntil { row(screen, LIKE)!!.switchCompat.isChecked }
        tap(row(screen, ALL)!!.container)
        // The all-notifications row maps to the user's pushNotification flag on the server.
        idleUntil { TestApp.server.read { s -> !s.users[me.id]!!.pushNotification } }
        idleUntil { !row(screen, ALL)!!.switchCompat.isChecked && !row(screen, LIKE)!!.switchCompat.isEnabled }
    }

    @Test
    fun privacySettingsAreSentOnlyWhenLeaving() {
        val me = signIn(newUser("careful"))
        // Keeps the controller and not just the activity, because the test later drives the
        // screen's pause, stop and destroy.
        val controller = controller { it.navigator.sideMenu() }
        val screen = controller.get()
        idleUntil { row(screen, VOICE)?.switchCompat?.isChecked == true }
        // The invisible-footprint row is not shown to this user.
        assertEquals(null, row(screen, INVISIBLE))
        // The section labels are aligned to the start, whatever their text size.
        val label = all(screen.window.decorView).first { it is TextView && it.text == "Chat permission label" } as TextView
        // getAbsoluteGravity resolves START and END against the layout direction, and the mask
        // keeps only the horizontal part, so LEFT here means start-aligned in a left-to-right
        // layout.
        assertEquals(Gravity.LEFT, Gravity.getAbsoluteGravity(label.gravity, label.layoutDirection) and Gravity.HORIZONTAL_GRAVITY_MASK)
        tap(row(screen, PRIVATE)!!.container)
        tap(row(screen, VOICE)!!.container)
        assertTrue(row(screen, PRIVATE)!!.switchCompat.isChecked)
        assertFalse(row(screen, VOICE)!!.switchCompat.isChecked)
        Thread.sleep(500)
        idle()
        // After both taps and a wait, the server still holds the old pair: not private, phone on.
        assertEquals(false to true, TestApp.server.read { s -> s.users[me.id]!!.let { it.isPrivate to it.phoneOn } })

        val blocked = startedBy(screen) {
            // Walks up from the label through its parents to the first view with a click listener.
            tap(generateSequence(all(screen.window.decorView).first { it is TextView && it.text == "Blocked users" }) { it.parent as? View }.first { it.hasOnClickListeners() })
        }
        assertEquals(BlockingActivity::class.java.name, blocked.component!!.className)
        // Back leaves the screen: then the changes go.
        screen.onBackPressed()
        controller.pause().stop().destroy()
        // Only after back and destroy does the server get the toggled values.
        idleUntil { TestApp.server.read { s -> s.users[me.id]!!.let { it.isPrivate && !it.phoneOn } } }
    }

    private fun open(route: (MainActivity) -> Unit): Activity = controller(route).get()

    private fun controller(route: (MainActivity) -> Unit): ActivityController<SingleFragmentActivity> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // startedBy returns the intent that the route starts from MainActivity.
        val intent = startedBy(main) { Thread.sleep(1100); route(main) }
        val screen = Robolectric.buildActivity(SingleFragmentActivity::class.java, intent).setup().visible()
        idle()
        return screen
    }

    /** The switch row labelled [label], if shown. */
    private fun row(screen: Activity, label: String): SwitchLayoutBinding? {
        val list = all(screen.window.decorView).filterIsInstance<RecyclerView>().first()
        // A 3000 px tall layout lets every settings row be laid out at once, so a label missing
        // from the children means the row is not shown.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 3000)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { all(it).any { v -> v is TextView && v !is SwitchCompat && v.text == label } && all(it).any { v -> v is SwitchCompat } }
            ?.let { SwitchLayoutBinding.bind(it) }
    }

    /**
     * Labels are matched exactly against row text; row() returns null when no row shows one.
     */
    private companion object {
        const val ALL = "All notifications"
        const val LIKE = "Notification settings notification type like text"
        const val FOLLOW = "Notification settings notification type follow text"
        const val PRIVATE = "Follow permission"
        const val VOICE = "Permission settings allow incoming voice calls text"
        const val INVISIBLE = "Notification settings vip invisible footprint text"
    }
}
