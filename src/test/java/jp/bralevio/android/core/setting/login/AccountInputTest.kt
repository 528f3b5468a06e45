/*
 * Runs the account input screen in each Mode against the test server. open builds
 * AccountInputActivity from a given intent or from a new one carrying Args(mode), type sets one
 * field and idles so the screen re-checks its inputs, and save fires the first options menu item.
 * Each test then either polls until the screen finishes and compares the server's records, or
 * reads the error dialog through errorShown, which also closes it so the next save's dialog is the
 * latest.
 */
package jp.bralevio.android.core.setting.login

import com.elvinix.partychat.idle
import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.navigation.putArgsToIntent
import com.elvinix.partychat.R
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.await
import com.elvinix.partychat.idleUntil
import com.elvinix.partychat.inject
import com.elvinix.partychat.main.MainActivity
import com.elvinix.partychat.newUser
import com.elvinix.partychat.signIn
import jp.bralevio.android.core.ResourceIds
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.setting.login.AccountInputFragment.Mode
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
import jp.bralevio.android.core.R as CoreR

/** E-mail login and the account input screen in each of its modes. */
@RunWith(RobolectricTestRunner::class)
class AccountInputTest {
    private val account get() = inject<UserInteractor>()

    /** A guest's gated action -> "login" -> takeover screen -> e-mail login; the login closes both screens. */
    @Test
    fun guestLogsInWithEmail() {
        val user = newUser("mailer")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // A guest's post button shows a dialog; its negative button is the login choice, which
        // starts the takeover screen.
        main.findViewById<View>(R.id.fab).performClick()
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        val takeover = Robolectric.buildActivity(AccountTakeoverActivity::class.java, shadowOf(main).nextStartedActivity).setup().visible().get()
        // The bottom frame is the e-mail way; the intent it starts is handed to open whole.
        takeover.findViewById<View>(ResourceIds.frameBottom).performClick()
        // With an intent given, open uses that intent's own Args and the Mode argument has no
        // effect.
        val input = open(Mode.LOGIN_EMAIL, shadowOf(takeover).nextStartedActivity)
        input.type(CoreR.id.input2, user.email)
        input.type(CoreR.id.input3, user.password)
        input.save()
        idleUntil { input.isFinishing }
        assertEquals(user.id, account.currentUser?.id)
        // A successful login finishes the takeover screen too, not only the input screen.
        assertTrue(takeover.isFinishing)
    }

    /** Forgot password, save e-mail (with an ID), update ID, e-mail and password: each reaches the server and closes. */
    @Test
    fun otherModesSaveToTheServer() {
        val user = signIn()
        val forgot = open(Mode.FORGOT_PASSWORD)
        // Forgot password opens with the signed-in user's e-mail already in input2.
        assertEquals(user.email, forgot.field(CoreR.id.input2).text.toString())
        forgot.save()
        idleUntil { forgot.isFinishing }

        // A user registered on this device without an e-mail yet.
        account.createUser("guest", 0, 30, null, null, null).await()
        // guest is the server's own record, so each assertion below reads the values the server
        // wrote in place after the save.
        val guest = TestApp.server.read { it.users[account.currentUser!!.id]!! }
        val saveEmail = open(Mode.SAVE_EMAIL)
        saveEmail.type(CoreR.id.input1, "guest_${guest.id}")
        saveEmail.type(CoreR.id.input2, "guest${guest.id}@example.com")
        saveEmail.type(CoreR.id.input3, "secret1")
        saveEmail.save()
        idleUntil { saveEmail.isFinishing }
        assertEquals(listOf("guest_${guest.id}", "guest${guest.id}@example.com", "secret1"), listOf(guest.username, guest.email, guest.password))

        val updateId = open(Mode.UPDATE_ID)
        // Update ID opens with the username saved just before.
        assertEquals("guest_${guest.id}", updateId.field(CoreR.id.input1).text.toString())
        updateId.type(CoreR.id.input1, "renamed_${guest.id}")
        updateId.save()
        idleUntil { updateId.isFinishing }
        assertEquals("renamed_${guest.id}", guest.username)

        val updateEmail = open(Mode.UPDATE_EMAIL)
        // Changing the e-mail needs the current password in input3.
        updateEmail.type(CoreR.id.input2, "new${guest.id}@example.com")
        updateEmail.type(CoreR.id.input3, "secret1")
        updateEmail.save()
        idleUntil { updateEmail.isFinishing }
        assertEquals("new${guest.id}@example.com", guest.email)

        val updatePassword = open(Mode.UPDATE_PASSWORD)
        // input3 holds the current password, input4 the new one and input5 its confirmation.
        updatePassword.type(CoreR.id.input3, "secret1")
        updatePassword.type(CoreR.id.input4, "secret2")
        updatePassword.type(CoreR.id.input5, "secret2")
        updatePassword.save()
        idleUntil { updatePassword.isFinishing }
        assertEquals("secret2", guest.password)
        // The signed-in user held on the device picks up the new e-mail as well.
        assertEquals("new${guest.id}@example.com", account.currentUser?.email)
    }

    /** Fields of two characters or fewer keep saving off; a bad e-mail and unequal new passwords are refused before sending. */
    @Test
    fun inputsAreValidatedBeforeSending() {
        val user = signIn()
        val login = open(Mode.LOGIN_EMAIL)
        assertFalse(login.saveItem().isEnabled)
        login.type(CoreR.id.input2, "not-an-email")
        // The e-mail's format isn't checked here; only the length counts, so two characters keep
        // save off and three turn it on.
        login.type(CoreR.id.input3, "ab")
        assertFalse(login.saveItem().isEnabled)
        login.type(CoreR.id.input3, "abc")
        assertTrue(login.saveItem().isEnabled)
        login.save()
        // The bad e-mail is refused when saving, shown as the dialog's message, and the screen
        // stays.
        assertEquals(login.getString(CoreR.string.s_invalid_email), ShadowDialog.getLatestDialog().text(android.R.id.message))
        assertFalse(login.isFinishing)

        val update = open(Mode.UPDATE_PASSWORD)
        update.type(CoreR.id.input3, user.password)
        update.type(CoreR.id.input4, "secret2")
        update.type(CoreR.id.input5, "secret3")
        update.save()
        // Unequal new passwords are refused in the dialog's title, and the server's password is
        // unchanged.
        assertEquals(update.getString(CoreR.string.s_invalid_password_confirmation), ShadowDialog.getLatestDialog().text(androidx.appcompat.R.id.alertTitle))
        assertFalse(update.isFinishing)
        assertEquals(user.password, TestApp.server.read { user.password })
    }

    /** The server's refusals are shown and the screen stays: a wrong password, a taken ID, a wrong current password. */
    @Test
    fun serverRefusalsAreShown() {
        val taken = newUser("holder")
        // Changed under the store's lock, the lock this suite holds whenever it changes store
        // records.
        synchronized(TestApp.server.store()) { taken.username = "taken_${taken.id}" }
        val login = open(Mode.LOGIN_EMAIL)
        login.type(CoreR.id.input2, taken.email)
        login.type(CoreR.id.input3, "wrong-password")
        login.save()
        // A wrong password shows the generic error title followed by the server's code in
        // parentheses.
        assertEquals(login.getString(CoreR.string.common_text_error) + " (-11)", errorShown().first)
        assertFalse(login.isFinishing)
        assertNull(account.currentUser)

        val me = signIn()
        val updateId = open(Mode.UPDATE_ID)
        updateId.type(CoreR.id.input1, "taken_${taken.id}")
        updateId.save()
        // The refusal text arrives as the dialog message; username stays null because nothing was
        // saved.
        assertEquals(updateId.getString(CoreR.string.error_screen_name_taken), errorShown().second)
        assertFalse(updateId.isFinishing)
        assertNull(me.username)

        val updateEmail = open(Mode.UPDATE_EMAIL)
        updateEmail.type(CoreR.id.input2, "other${me.id}@example.com")
        updateEmail.type(CoreR.id.input3, "not-my-password")
        updateEmail.save()
        assertEquals(updateEmail.getString(CoreR.string.error_invalid_password), errorShown().second)
        assertFalse(updateEmail.isFinishing)
        // The e-mail keeps the value the test server gave the new user.
        assertEquals("user${me.id}@example.com", me.email)
    }

    /** Waits for the screen's error dialog and closes it as the user would; answers its title and message. */
    private fun errorShown(): Pair<String?, String?> {
        val error = RuntimeEnvironment.getApplication().getString(CoreR.string.common_text_error)
        // Only a showing dialog whose title begins with the generic error text passes, so an older
        // dialog or one not yet shown is skipped.
        idleUntil { ShadowDialog.getLatestDialog()?.run { isShowing && text(androidx.appcompat.R.id.alertTitle)?.startsWith(error) == true } == true }
        val dialog = ShadowDialog.getLatestDialog()
        // Dismissed after reading, so the next save's dialog becomes the latest one.
        return (dialog.text(androidx.appcompat.R.id.alertTitle) to dialog.text(android.R.id.message)).also { dialog.dismiss() }
    }

    private fun android.app.Dialog.text(id: Int): String? = findViewById<android.widget.TextView>(id)?.text?.toString()

    private fun open(mode: Mode, intent: Intent? = null): AccountInputActivity {
        // Without an intent, a new one carries Args(mode) for the screen.
        val start = intent ?: Intent(RuntimeEnvironment.getApplication(), AccountInputActivity::class.java)
            .putArgsToIntent(AccountInputFragment.Args(mode))
        return Robolectric.buildActivity(AccountInputActivity::class.java, start).setup().visible().get().also { idle() }
    }

    private fun AccountInputActivity.field(id: Int) = findViewById<EditText>(id)

    private fun AccountInputActivity.type(id: Int, text: String) {
        field(id).setText(text)
        // Idles so the screen reacts to the new text before the next step, such as reading the
        // save item's state.
        idle()
    }

    private fun AccountInputActivity.saveItem() = shadowOf(this).optionsMenu.getItem(0)

    private fun AccountInputActivity.save() {
        shadowOf(this).optionsMenu.performIdentifierAction(saveItem().itemId, 0)
        idle()
    }
}
