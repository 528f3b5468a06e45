/*
 * Walks the phone-number verification flow screen by screen, each built by Robolectric from the
 * intent the previous one started. The account settings open the status screen, whose button leads
 * to number entry, which records a verification on TestApp.server and starts the submit screen.
 * The submit screen is checked with the code the server generated for the user, and its result is
 * handed back to the entry screen by hand. After that the account screen is resumed, so the status
 * shows the verified number and a change can be started from it.
 */
package jp.bralevio.android.core.phonenumbercheck

import com.elvinix.partychat.content
import com.elvinix.partychat.clickText
import com.elvinix.partychat.idle
import com.elvinix.partychat.all
import com.elvinix.partychat.texts
import com.elvinix.partychat.started
import com.elvinix.partychat.dialogWith
import android.content.Intent
import android.widget.EditText
import app.navigation.putArgsToIntent
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.idleUntil
import com.elvinix.partychat.newUser
import com.elvinix.partychat.signIn
import jp.bralevio.android.core.R
import jp.bralevio.android.core.binding.ButtonPanelBinding2
import jp.bralevio.android.core.binding.CountryCodePickerBinding
import jp.bralevio.android.core.binding.FormBinding2
import jp.bralevio.android.core.newsetting.account.AccountSettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The phone-number check from the account settings, a wrong code, the call code, the status and a change. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1600dp")
class PhoneNumberCheckTest {
    /**
     * Looked up from the Robolectric environment on each use; used here to resolve string
     * resources.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun verifiesNumberBySmsCodeThenShowsAndChangesIt() {
        val me = signIn(newUser("phone"))
        val accountCtl = Robolectric.buildActivity(AccountSettingsActivity::class.java).setup().visible()
        clickText(accountCtl.get().window.decorView, app.getString(R.string.setting_phone_number))
        val status = Robolectric.buildActivity(PhoneNumberCheckStatusActivity::class.java, started(PhoneNumberCheckStatusActivity::class.java)).setup().visible().get()
        // Before any verification, the status screen shows the verification prompt.
        assertTrue(texts(status.window.decorView).contains(app.getString(R.string.dokhub_phone_number_verification_prompt)))
        ButtonPanelBinding2.bind(content(status)).button.performClick()

        // The country from the picker, the number with its leading zero dropped.
        val check = Robolectric.buildActivity(PhoneNumberCheckActivity::class.java, started(PhoneNumberCheckActivity::class.java)).setup().visible().get()
        val picker = CountryCodePickerBinding.bind(content(check))
        // The picker opens its country list as a dialog; typing into its search field narrows the
        // list so the "Japan (JP)" entry can be clicked.
        picker.countryCodePicker.launchCountrySelectionDialog()
        idle()
        val countries = ShadowDialog.getLatestDialog().window!!.decorView
        all(countries).filterIsInstance<EditText>().first().setText("Japan")
        clickText(countries, "Japan (JP)")
        picker.phoneInput.setText("09012345678")
        clickText(check.window.decorView, app.getString(R.string.dialog_next))
        val submitIntent = started(PhoneNumberCheckSubmitActivity::class.java)
        // Worked example: the picker gives +81, and 09012345678 loses its leading 0, so the server
        // stores +819012345678.
        assertEquals("+819012345678", TestApp.server.read { s -> s.phoneVerifications.last().number })

        // The SMS code is asked for at once; +81 also offers a call code; a wrong code says so.
        val submit = Robolectric.buildActivity(PhoneNumberCheckSubmitActivity::class.java, submitIntent).setup().visible().get()
        // Waits until the server holds a code for this user, which shows the SMS request was made
        // as soon as the screen opened.
        idleUntil { TestApp.server.phoneCode(me.id) != null }
        val form = FormBinding2.bind(content(submit))
        // titleText is the call-code offer: it is shown for +81 here and hidden for +1 further
        // down.
        assertTrue(form.titleText.isShown)
        clickText(form.root, form.titleText.text.toString())
        // Two dialogs follow the offer, a confirmation and then a wait notice; after both, the
        // latest verification's channel is "call".
        clickText(dialogWith(app.getString(R.string.phone_number_check_call_confirm_dialog_title)), app.getString(R.string.ok))
        clickText(dialogWith(app.getString(R.string.features_phone_number_check_wait_call_dialog_message)), app.getString(R.string.core_ok))
        assertEquals("call", TestApp.server.read { s -> s.phoneVerifications.last().channel })
        val code = TestApp.server.phoneCode(me.id)!!
        // Picks a code that cannot match the real one: "1111" when the real code is "0000",
        // otherwise "0000". Setting the text alone is expected to run the check, since no button
        // is pressed before the wrong-code dialog appears.
        form.editSms.setText(if (code == "0000") "1111" else "0000")
        clickText(dialogWith(app.getString(R.string.error_verification_code_wrong)), app.getString(R.string.common_button_label_ok))
        form.editSms.setText(code)
        clickText(dialogWith(app.getString(R.string.features_phone_number_check_verified_dialog_message)), app.getString(R.string.common_ok))
        // The submit screen's result code and data are passed to the entry screen by hand, and the
        // entry screen is expected to finish on receiving them.
        shadowOf(check).receiveResult(submitIntent, shadowOf(submit).resultCode, shadowOf(submit).resultIntent)
        assertTrue(check.isFinishing)

        // Another country gets no call-code option.
        val other = Robolectric.buildActivity(PhoneNumberCheckSubmitActivity::class.java,
            Intent(app, PhoneNumberCheckSubmitActivity::class.java).putArgsToIntent(PhoneNumberCheckSubmitActivity.Args("+1"))).setup().visible().get()
        assertFalse(FormBinding2.bind(content(other)).titleText.isShown)

        // The status shows the verified number and lets it be changed.
        accountCtl.pause().resume()
        repeat(60) { idle(); Thread.sleep(10) } // the number state arrives from the io thread
        clickText(accountCtl.get().window.decorView, app.getString(R.string.setting_phone_number))
        val verified = Robolectric.buildActivity(PhoneNumberCheckStatusActivity::class.java, started(PhoneNumberCheckStatusActivity::class.java)).setup().visible().get()
        // The status text is the formatted string with the verified number filled in.
        assertTrue(texts(verified.window.decorView).contains(app.getString(R.string.features_phone_number_check_status_complete_phone_number, "+819012345678")))
        ButtonPanelBinding2.bind(content(verified)).button.performClick()
        clickText(dialogWith(app.getString(R.string.dokhub_phone_number_prompt)), app.getString(R.string.dokhub_phone_number_change_confirm))
        // Confirming the change is expected to start the entry screen again.
        started(PhoneNumberCheckActivity::class.java)
    }
}
