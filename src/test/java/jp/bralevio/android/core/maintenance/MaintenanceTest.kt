/*
 * Robolectric tests cover maintenance as MainActivity meets it: a server-wide dialog, a forced
 * update when the fetched minimum version is above the app's, and per-feature maintenance that
 * stops posting and chat sends but not search. A further test covers a reCAPTCHA that cannot be
 * verified. Server state is switched through TestApp.server, and each test resets it in finally.
 * Dialogs are found with dialog(), which returns the last showing dialog whose shown TextViews
 * include a given string.
 */
package jp.bralevio.android.core.maintenance

import com.elvinix.partychat.all
import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.idleUntil
import com.elvinix.partychat.inject
import com.elvinix.partychat.main.MainActivity
import com.elvinix.partychat.newUser
import com.elvinix.partychat.signIn
import com.google.android.material.tabs.TabLayout
import jp.bralevio.android.core.R
import jp.bralevio.android.core.chat.ChatActivity
import jp.bralevio.android.core.chat.roomWith
import jp.bralevio.android.core.chat2.ChatRoomInteractor
import jp.bralevio.android.core.common.AppNavigator
import jp.bralevio.android.core.setting.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Maintenance (server-wide and per feature), the forced update and the reCAPTCHA flow. */
@RunWith(RobolectricTestRunner::class)
class MaintenanceTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun serverMaintenanceHoldsHomeAndAnOldAppIsToldToUpdate() {
        signIn(newUser("maint"))
        // Maintenance is on before home opens, so home's first check shows the dialog, which
        // cannot be cancelled.
        TestApp.server.setMaintenance(true)
        try {
            val homeCtl = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
            idleUntil { dialog(R.string.core_server_maintenance_title) != null }
            assertFalse(shadowOf(dialog(R.string.core_server_maintenance_title)).isCancelable)

            // Lifted on the server: the next home resume takes the dialog away.
            TestApp.server.setMaintenance(false)
            // A minimum version of 99.0.0 is above the app's. The version check on a later resume
            // then demands an update.
            TestApp.server.setConfig("minimum_android_app_version_required", "99.0.0")
            // Pausing and resuming home makes it check maintenance again, and the lifted flag
            // takes the dialog away.
            homeCtl.pause().resume()
            idleUntil { dialog(R.string.core_server_maintenance_title) == null }

            // The fetched minimum version is above the app's: the next resume asks for the update.
            homeCtl.pause().resume()
            idleUntil { dialog(R.string.core_update_dialog_title) != null }
            val update = dialog(R.string.core_update_dialog_title) as AlertDialog
            assertFalse(shadowOf(update).isCancelable)
            // Activities recorded earlier are drained, so the next recorded one is what the update
            // button opens.
            while (shadowOf(app).nextStartedActivity != null) Unit
            Thread.sleep(1100) // past the navigator's throttle (home opened the terms at start)
            update.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            idleUntil { shadowOf(app).peekNextStartedActivity() != null }
            // The update button opens the store page built from the app's own package name.
            assertEquals("https://play.google.com/store/apps/details?id=" + app.packageName, shadowOf(app).nextStartedActivity.dataString)
        } finally {
            TestApp.server.setMaintenance(false)
            TestApp.server.setConfig("minimum_android_app_version_required", "")
        }
    }

    @Test
    fun featureMaintenanceBlocksOnlyThoseFeatures() {
        val me = signIn(newUser("maint2"))
        val roomId = newUser("friend").roomWith(me)
        // Only the Post and Chat paths are under maintenance, while the server as a whole stays
        // up.
        TestApp.server.setMaintenance(false, Feature.Post.path, Feature.Chat.path)
        try {
            val home = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
            // MaintenanceGate holds both features once home has fetched them. The drain below
            // drops activities home started at launch.
            idleUntil { inject<MaintenanceGate>().features.size == 2 }
            while (shadowOf(app).nextStartedActivity != null) Unit

            // Posting (the first tab's FAB) is stopped by MaintenanceGate with its dialog.
            val fab = home.findViewById<View>(com.elvinix.partychat.R.id.fab)
            fab.performClick()
            idleUntil { dialog(R.string.core_error_feature_maintenance_title) != null }
            // The gate shows its dialog instead of starting the post screen, so no activity is
            // recorded.
            assertNull(shadowOf(app).nextStartedActivity)
            dialog(R.string.core_error_feature_maintenance_title)!!.dismiss()

            // Searching (the second tab's FAB) is not under maintenance and opens.
            all(home.window.decorView).filterIsInstance<TabLayout>().first().getTabAt(1)!!.select()
            Thread.sleep(1100) // past the navigator's throttle (home opened the terms at start)
            fab.performClick()
            idleUntil { shadowOf(app).peekNextStartedActivity() != null }
            assertNull(dialog(R.string.core_error_feature_maintenance_title))

            // A chat message is stopped before it leaves the app, by MaintenanceInterceptor.
            inject<ChatRoomInteractor>().getChatRoomAndSave(roomId).blockingGet()
            val intent = inject<AppNavigator.IntentFactory>().getChatIntent(app, roomId)
            val chat = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().visible().get()
            // In this chat screen, these ids are the message input and its send button.
            chat.findViewById<EditText>(R.id.searchScreenEditText).setText("anyone?")
            chat.findViewById<View>(R.id.searchScreenFirstIcon).performClick()
            idleUntil { dialog(R.string.core_error_feature_maintenance_title) != null }
            // The interceptor stopped the send before the server, which has no message in the
            // room.
            assertTrue(TestApp.server.read { s -> s.messages.values.none { it.roomId == roomId } })
        } finally {
            TestApp.server.setMaintenance(false)
        }
    }

    @Test
    fun captchaThatCantBeVerifiedKeepsItsDialog() {
        val me = signIn(newUser("captcha"))
        // A captcha is required for this user, so opening the ID-card check from settings asks for
        // one first.
        TestApp.server.requireCaptcha(me.id, true)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().visible().get()
        clickText(settings.window.decorView, app.getString(R.string.idCardCheck))
        idleUntil { dialog(R.string.message_captcha_verification) != null }

        // The SafetyNet client can't reach Google Play services: their dialog, then the app's error.
        clickText(dialog(R.string.message_captcha_verification)!!.window!!.decorView, app.getString(R.string.common_button_label_closer))
        // The wait is for a different dialog, one that lacks the captcha text: the one raised when
        // Play services cannot be reached. Cancelling it leads to the app's error dialog.
        idleUntil { ShadowDialog.getLatestDialog().let { it.isShowing && !texts(it).contains(app.getString(R.string.message_captcha_verification)) } }
        ShadowDialog.getLatestDialog().cancel()
        idleUntil { dialog(R.string.common_text_error) != null }
        // After the error, the captcha dialog is still showing and the server still requires the
        // captcha.
        assertTrue(dialog(R.string.message_captcha_verification)!!.isShowing)
        assertTrue(TestApp.server.read { s -> s.user(me.id).captchaRequired })
    }

    /**
     * Returns null when no shown dialog is showing with that text.
     */
    private fun dialog(text: Int): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && texts(it).contains(app.getString(text)) }

    private fun clickText(root: View, text: String) {
        // The text may sit inside a clickable container, so the search climbs to the first
        // ancestor with a click listener. It throws when no ancestor has one.
        var v: View? = all(root).first { it is TextView && it.text.toString() == text }
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }

    private fun texts(d: Dialog): List<String> =
        all(d.window!!.decorView).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }
}
