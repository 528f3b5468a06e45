/*
 * Robolectric tests walk the ID-card check from the settings item through the guide, the submit
 * screen's steps and the status screens, then check what the server stored. A second test checks
 * the chat blocker that a server config flag turns on. Robolectric does not launch activities, so
 * each screen is built by hand from the intent that started() recorded, and activity results are
 * handed back with receiveResult. Every click on the title button goes through nextStep, which
 * waits 1.1 s first. openStatus waits 0.6 s before clicking the settings item again.
 */
package jp.bralevio.android.core.idcardcheck

import com.elvinix.partychat.content
import com.elvinix.partychat.clickText
import com.elvinix.partychat.idle
import com.elvinix.partychat.texts
import com.elvinix.partychat.started
import com.elvinix.partychat.dialogWith
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.SystemClock
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import app.verify.ui.IdentityRepository
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.await
import com.elvinix.partychat.idleUntil
import com.elvinix.partychat.inject
import com.elvinix.partychat.main.MainActivity
import com.elvinix.partychat.newUser
import com.elvinix.partychat.signIn
import com.yalantis.ucrop.UCropActivity
import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.R
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.binding.ButtonPanelBinding2
import jp.bralevio.android.core.binding.DetailBinding
import jp.bralevio.android.core.binding.ThreeSectionBinding
import jp.bralevio.android.core.chat.ChatActivity
import jp.bralevio.android.core.chat2.ChatRoomInteractor
import jp.bralevio.android.core.common.AppNavigator
import jp.bralevio.android.core.idcardcheck.submit.IdCardCheckSubmitActivity
import jp.bralevio.android.core.setting.SettingsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import app.verify.ui.R as VerifyR

/** The ID-card check, from the settings item to the status screens; what it gates in chat. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class IdCardCheckTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun submitsCardFromLibraryThenShowsCheckingAndFailedStatus() {
        val me = signIn(newUser("idcheck"))
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().visible().get()
        // Clicking the settings item records the guide's intent, and the next line builds the
        // guide from it.
        clickText(settings.window.decorView, app.getString(StringRes.idCardCheck))
        val guide = Robolectric.buildActivity(IdCardCheckGuideActivity::class.java, started(IdCardCheckGuideActivity::class.java)).setup().visible().get()
        DetailBinding.bind(content(guide)).title.performClick()
        // Granting camera and storage permissions before the submit screen opens keeps it from
        // asking for them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val submitIntent = started(IdCardCheckSubmitActivity::class.java)
        val submit = Robolectric.buildActivity(IdCardCheckSubmitActivity::class.java, submitIntent).setup().visible().get()
        val b = ThreeSectionBinding.bind(content(submit))
        // The submit screen's title acts as its next button, and it stays disabled until a card
        // type has been chosen.
        assertFalse(b.title.isEnabled)

        // Card type through the insurance sub-dialog, then the library (as without a camera), then the crop.
        b.layoutCardType.textIdCardCheckCardTypeValue.performClick()
        // The card type dialog leads to the insurance sub-dialog. Picking its first option is what
        // later reaches the server as "insurance_card_type_1".
        clickText(dialogWith(app.getString(VerifyR.string.card_type_insurance_card)), app.getString(VerifyR.string.card_type_insurance_card))
        clickText(dialogWith(app.getString(VerifyR.string.insurance_card_type_1_option)), app.getString(VerifyR.string.insurance_card_type_1_option))
        nextStep(b)
        // Picking the library and then the gallery makes the screen start a picker, recorded as an
        // ACTION_GET_CONTENT request.
        clickText(dialogWith(app.getString(R.string.id_card_check_photo_library)), app.getString(R.string.id_card_check_photo_library))
        clickText(dialogWith(app.getString(R.string.id_check_choose_from_gallery)), app.getString(R.string.id_check_choose_from_gallery))
        val pick = shadowOf(submit).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // A 400 by 300 light-gray JPEG is written to the cache directory and returned as the
        // picked image's Uri.
        val photo = File(app.cacheDir, "card.jpg")
        photo.outputStream().use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.LTGRAY) }.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        shadowOf(submit).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The crop request's intent builds a uCrop activity. Clicking the check-mark text confirms
        // the crop.
        val crop = Robolectric.buildActivity(UCropActivity::class.java, started(UCropActivity::class.java)).setup().visible().get()
        clickText(crop.window.decorView, "\u2713")
        // The crop activity's result code and intent are passed back to the submit screen as the
        // answer to its crop request, which then shows the photo editor.
        shadowOf(submit).receiveResult(shadowOf(submit).nextStartedActivityForResult.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        idleUntil { b.layoutEditPhoto.root.isShown }

        // A mask drawn and undone, then drawn again.
        val photoView = b.layoutEditPhoto
        // A down-move-up drag from (5,5) to (20,20) draws one mask stroke, which makes the undo
        // button show. Undoing that only stroke hides the button again.
        drag(photoView.idCardCheckPhotoDrawView)
        assertTrue(photoView.imageIdCardCheckPhotoUndo.isShown)
        photoView.imageIdCardCheckPhotoUndo.performClick()
        assertFalse(photoView.imageIdCardCheckPhotoUndo.isShown)
        drag(photoView.idCardCheckPhotoDrawView)
        nextStep(b)

        // A birth date under 18 is refused; an adult's is taken.
        val date = b.layoutBirthDate
        // A year ten below the current one gives an age of 10, under the 18 the error message
        // names. That message is formatted with the app name and "18", and the button stays
        // disabled.
        date.editIdCardCheckDateYear.setText((java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 10).toString())
        date.editIdCardCheckDateMonth.setText("4")
        date.editIdCardCheckDateDay.setText("1")
        idle()
        assertFalse(b.title.isEnabled)
        assertTrue(date.textIdCardCheckDateInfo.text.contains(app.getString(R.string.id_card_check_birthdate_error_forbidden_age, app.getString(R.string.core_app_name), "18")))
        // A 1990 birth year makes the user an adult, which enables the button.
        date.editIdCardCheckDateYear.setText("1990")
        idle()
        assertTrue(b.title.isEnabled)
        // Two further steps end in the completion dialog. Its OK closes the submit screen with
        // RESULT_OK.
        nextStep(b)
        nextStep(b)
        clickText(dialogWith(app.getString(R.string.id_card_check_complete_title)), app.getString(R.string.ok))
        assertEquals(Activity.RESULT_OK, shadowOf(submit).resultCode)

        // The server saw the last verification with the date as year-month-day, so April 1, 1990
        // becomes "1990-04-01". The user's request status becomes "checking".
        val sent = TestApp.server.read { s -> s.idVerifications.last() }
        assertEquals(listOf("insurance_card_type_1", "1990-04-01", "checking"),
            listOf(sent.cardType, sent.birthDate, TestApp.server.read { s -> s.user(me.id).idRequest.status }))
        // The local submit counter goes from 0 to 1 for this single submit.
        assertEquals(1L, inject<CorePreferences>().idCardCheckSubmittedCount)
        // The stored image is the JPEG that was uploaded, and its bottom strip must carry the
        // watermark.
        assertWatermark(TestApp.server.read { s -> s.files[sent.image]!! })

        // The status screens: checking (no contact link within a day of the submit), then failed with resubmit.
        val checking = openStatus(settings)
        // While checking, the title text has no ClickableSpan, so no contact link shows within a
        // day of the submit, and the panel button is hidden.
        assertTrue((ButtonPanelBinding2.bind(content(checking)).titleText.text as Spanned).let { it.getSpans(0, it.length, ClickableSpan::class.java).isEmpty() })
        assertFalse(ButtonPanelBinding2.bind(content(checking)).button.isShown)
        // A refused review marks the check failed. Reopening the status screen then shows a button
        // that starts the guide again.
        TestApp.server.reviewIdCard(me.id, false)
        val failed = openStatus(settings)
        ButtonPanelBinding2.bind(content(failed)).button.performClick()
        started(IdCardCheckGuideActivity::class.java)
    }

    @Test
    fun chatShowsBlockerWhileCheckIsRequired() {
        signIn(newUser("blocked"))
        val other = newUser("peer")
        // The flag is set on the shared test server and cleared in finally, so later tests see it
        // off even if this one fails.
        TestApp.server.setConfig("is_id_card_check_required_blocker_view_enabled", "1")
        try {
            Robolectric.buildActivity(MainActivity::class.java).setup().visible()
            // The blocker appears only after MainActivity has fetched the config into
            // CorePreferences.
            idleUntil { inject<CorePreferences>().idCardCheckRequiredBlockerViewEnabled }
            // The room and the peer's message give the chat screen something to open on before the
            // blocker is checked.
            val room = inject<ChatRoomInteractor>().createChatRoom(other.id, null).await()
            TestApp.server.sendMessage(other.id, room.id, "hi")
            val intent = inject<AppNavigator.IntentFactory>().getChatIntent(app, room.id)
            val chat = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().visible().get()
            idleUntil { texts(chat.window.decorView).contains(app.getString(StringRes.id_card_check_required_message)) }
            clickText(chat.window.decorView, app.getString(StringRes.id_card_check_required_skip))
            started(IdCardCheckGuideActivity::class.java)
        } finally {
            TestApp.server.setConfig("is_id_card_check_required_blocker_view_enabled", "0")
        }
    }

    /** The strip under the photo reads "<app name>|<identity user id>": drawn text compared with candidates. */
    private fun assertWatermark(jpeg: ByteArray) {
        // The header is the configured app name and the identity user id joined by "|". Its prefix
        // is fixed by the test configuration.
        val image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
        val header = inject<AppConfig>().idCheckAppName + "|" + inject<IdentityRepository>().auuid
        assertTrue(header.startsWith("partychat|partychat-0123456789abcdef"))
        // The reference text is drawn anti-aliased in black at size 16, and the line height
        // follows from this paint.
        val paint = TextPaint().apply { isAntiAlias = true; color = Color.BLACK; textSize = 16f }
        val lineHeight = (paint.descent() - paint.ascent()).toInt()
        // The watermark band sits below the photo. It takes two line heights plus 24 px, so a
        // 338-pixel-tall image with a 19-pixel line height has its band start at 338 - 38 - 24 =
        // 276.
        val photoHeight = image.height - lineHeight * 2 - 24
        fun distance(text: String): Double {
            val ref = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
            // The text is drawn at x 16 on white, with its baseline at 8 + photoHeight - ascent.
            // Because ascent is negative, the glyph tops sit 8 px into the band.
            Canvas(ref).apply { drawColor(Color.WHITE); drawText(text, 16f, 8 + photoHeight - paint.ascent(), paint) }
            var sum = 0.0
            // Only the band's first 8 + lineHeight rows are compared, using the red channel alone.
            // On a gray or black-on-white strip, that channel tracks brightness.
            for (y in photoHeight until photoHeight + 8 + lineHeight) for (x in 0 until image.width) {
                sum += Math.abs(Color.red(ref.getPixel(x, y)) - Color.red(image.getPixel(x, y)))
            }
            // Dividing by the band's pixel count gives the mean difference per pixel, so the three
            // candidates can be compared directly.
            return sum / (image.width * (lineHeight + 8))
        }
        val right = distance(header)
        // The true header must be more than three times closer than two near misses: one with its
        // hyphen changed, and one with another app name. A failure message prints the true
        // header's distance.
        assertTrue("$right", right * 3 < distance(header.replace("-", "-x")) && right * 3 < distance("other|" + header.substringAfter("|")))
    }

    private fun openStatus(settings: Activity): Activity {
        Thread.sleep(600) // with click's wait, past the item's one-second tap throttle
        clickText(settings.window.decorView, app.getString(StringRes.idCardCheck))
        // The item opens the status screen once a check has been submitted, and the screen is
        // built from its recorded intent.
        return Robolectric.buildActivity(IdCardCheckStatusActivity::class.java, started(IdCardCheckStatusActivity::class.java)).setup().visible().get()
    }

    private fun nextStep(b: ThreeSectionBinding) {
        // The 1.1 s sleep keeps title clicks more than a second apart. The idle lets the next step
        // appear before the caller reads it.
        Thread.sleep(1100)
        b.title.performClick()
        idle()
    }

    private fun drag(v: View) {
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to 5f, MotionEvent.ACTION_MOVE to 20f, MotionEvent.ACTION_UP to 20f)) {
            // Each event uses the current uptime as both its down time and event time. Only the
            // positions and actions differ.
            v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, at, at, 0))
        }
        idle()
    }
}
