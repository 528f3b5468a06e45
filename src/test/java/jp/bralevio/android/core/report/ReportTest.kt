/*
 * Exercises ReportActivity end to end, with native graphics so real bitmaps can be encoded and
 * cropped. openReport signs in a fresh reporter, loads the reported user's profile through
 * UserInteractor and opens the screen with arguments built from it. The category comes from a
 * popup menu and the reason from an edit field. Screenshots come from a picker-then-crop round
 * trip that attachScreenshot drives by hand. Sending goes through the options menu; depending on
 * the category, the report either lands in TestApp.server or leaves as a mail intent.
 */
package jp.bralevio.android.core.report

import com.elvinix.partychat.idle
import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.navigation.putArgsToIntent
import com.android.internal.view.menu.MenuBuilder
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.await
import com.elvinix.partychat.idleUntil
import com.elvinix.partychat.inject
import com.elvinix.partychat.newUser
import com.elvinix.partychat.signIn
import com.yalantis.ucrop.UCropActivity
import jp.bralevio.android.core.R
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.model.InquiryCategory
import jp.bralevio.common.view.MultiBindingAdapter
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.File

/** Reporting a user (category, reason, screenshots from the picker) and the inquiry by mail. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ReportTest {
    @Test
    fun reportUserWithCategoryReasonAndScreenshots() {
        // Created before openReport, which signs in a different user as the reporter.
        val bad = newUser("bad")
        val report = openReport(bad.id)
        pickCategory(report, 1) // spam
        report.findViewById<EditText>(R.id.scroll_edit).setText("sends ads")
        repeat(2) { attachScreenshot(report) }
        send(report)
        idleUntil { report.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(report).resultCode)
        val sent = TestApp.server.read { s -> s.reports.single { it.userId == bad.id } }
        // The menu item at index 1 is stored as category id 1.
        assertEquals(1L, sent.categoryId)
        assertEquals("sends ads", sent.reason)
        assertEquals(2, sent.screenshots.size)
    }

    @Test
    fun reasonIsRequiredAFifthScreenshotIsRefusedAndARefusedReportStays() {
        val bad = newUser("bad")
        val report = openReport(bad.id)
        val reason = report.findViewById<EditText>(R.id.scroll_edit)
        // The send item starts disabled and stays disabled for a reason of only spaces; any
        // non-blank text enables it.
        assertFalse(sendItem(report).isEnabled)
        reason.setText("   ")
        assertFalse(sendItem(report).isEnabled)
        reason.setText("spam")
        assertTrue(sendItem(report).isEnabled)
        repeat(4) { attachScreenshot(report) }
        // Clears the picker intents queued by the attachments, so the null check below only sees
        // what the next tap starts.
        shadowOf(report).clearNextStartedActivities()
        // Slot index 3 holds the fourth, already attached, image; tapping it is expected to start
        // no picker.
        slots(report).getChildAt(3).performClick()
        idle()
        assertNull(shadowOf(report).nextStartedActivity)
        val removeImage = ShadowDialog.getLatestDialog()
        assertTrue(removeImage.isShowing) // asks to remove the attached image instead
        // Dismissing the dialog without confirming keeps all four images.
        assertEquals(4, images(report).count { it.isNotEmpty() })
        removeImage.dismiss()
        TestApp.server.read { it.users.remove(bad.id) } // the reported user is gone: the server refuses
        Thread.sleep(600) // the screen's dialogs drop a second one within half a second
        send(report)
        // The progress dialog is captured right after sending so the next dialog can be told apart
        // from it.
        val progress = ShadowDialog.getLatestDialog()
        idleUntil { !progress.isShowing }
        // A different dialog still showing after the progress closes is the error; the screen
        // stays open so the report can be sent again.
        assertTrue(ShadowDialog.getLatestDialog().let { it !== progress && it.isShowing }) // the error
        assertFalse(report.isFinishing)
    }

    @Test
    fun impersonationAndInquiryGoToMail() {
        val app = RuntimeEnvironment.getApplication()
        val mail = ComponentName("mail.app", "mail.app.Compose")
        shadowOf(app.packageManager).addActivityIfNotPresent(mail)
        // Registers a mail activity that answers ACTION_SENDTO with mailto data, so the screen
        // finds a handler for its mail intent.
        shadowOf(app.packageManager).addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SENDTO).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("mailto") })
        val bad = newUser("bad")
        val report = openReport(bad.id)
        pickCategory(report, 3) // impersonation
        report.findViewById<EditText>(R.id.scroll_edit).setText("pretends to be me")
        send(report)
        val byMail = shadowOf(report).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, byMail.action)
        // The mail body names the reported user as "OpponentId: <id>", and no report is stored on
        // the server for this category.
        assertTrue(byMail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("OpponentId: ${bad.id}"))
        assertTrue(TestApp.server.read { s -> s.reports.none { it.userId == bad.id } })

        ReportInquiryActivity.start(report, InquiryCategory.HOW_TO_USE_APP)
        // start launches the inquiry screen from the report screen; that captured intent is what
        // builds it here.
        val inquiry = Robolectric.buildActivity(ReportInquiryActivity::class.java, shadowOf(report).nextStartedActivity).setup().visible().get()
        inquiry.findViewById<EditText>(R.id.pair_edit).setText("how do I change my name?")
        // The first options item sends the inquiry; the mail text is expected to end with the
        // question that was typed.
        shadowOf(inquiry).optionsMenu.let { it.performIdentifierAction(it.getItem(0).itemId, 0) }
        val text = shadowOf(inquiry).nextStartedActivity.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.endsWith("how do I change my name?"))
    }

    /** Opens the report screen for the user [id] as the profile's report action does, signed in as a new user. */
    private fun openReport(id: Long): ReportActivity {
        signIn(newUser("reporter"))
        // Permissions are granted before the screen opens, because attachScreenshot expects a slot
        // tap to start the picker directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // await blocks until the profile arrives; Args.fromUser needs the loaded User object.
        val user = inject<UserInteractor>().getUserProfile(id).await().user!!
        val intent = Intent(RuntimeEnvironment.getApplication(), ReportActivity::class.java).putArgsToIntent(ReportActivity.Args.fromUser(user))
        return Robolectric.buildActivity(ReportActivity::class.java, intent).setup().visible().get().also { idle() }
    }

    /**
     * Opens the category popup from the category text and selects the item at index, by position.
     */
    private fun pickCategory(report: ReportActivity, index: Int) {
        report.findViewById<TextView>(R.id.scroll_text).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu().menu as MenuBuilder
        menu.performItemAction(menu.getItem(index), 0)
        idle()
    }

    /**
     * The send action is taken to be the first options menu item.
     */
    private fun sendItem(report: ReportActivity) = shadowOf(report).optionsMenu.getItem(0)

    private fun send(report: ReportActivity) {
        shadowOf(report).optionsMenu.performIdentifierAction(sendItem(report).itemId, 0)
        idle()
    }

    /**
     * The screenshot slots are the first RecyclerView in the window.
     */
    private fun slots(report: ReportActivity) = views(report.window.decorView).filterIsInstance<RecyclerView>().first()

    /**
     * Each slot is one string item; an empty string marks a free slot, so counting non-empty items
     * counts the attached images.
     */
    private fun images(report: ReportActivity) = (slots(report).adapter as MultiBindingAdapter).items.map { it as String }

    /** Taps the first free slot, picks an image in the system picker and confirms the square crop. */
    private fun attachScreenshot(report: ReportActivity) {
        // Attached images fill slots from the start, so this count is also the index of the first
        // free slot: with two images attached, slot 2 is tapped.
        val attached = images(report).count { it.isNotEmpty() }
        slots(report).getChildAt(attached).performClick()
        idle()
        val picker = shadowOf(report).nextStartedActivityForResult
        // Writes a 40 by 60 red PNG named after the slot index, so each call makes a new file, and
        // returns its file URI as the picker's result.
        val file = File(report.cacheDir, "shot$attached.png")
        file.outputStream().use { Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(report).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        // The picker result is expected to start the crop activity, which is built, confirmed, and
        // whose result is handed back to the report screen.
        val cropIntent = shadowOf(report).nextStartedActivityForResult.intent
        val crop = Robolectric.buildActivity(UCropActivity::class.java, cropIntent).setup().visible().get()
        // The crop screen's confirm control is found by its text.
        views(crop.window.decorView).first { it is TextView && it.text == "\u2713" }.performClick()
        shadowOf(report).receiveResult(cropIntent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        // Waits until one more slot holds an image than before the call.
        idleUntil { images(report).count { it.isNotEmpty() } == attached + 1 }
    }

    /**
     * Lists a view and all of its descendants depth-first, each parent before its children.
     */
    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
}
