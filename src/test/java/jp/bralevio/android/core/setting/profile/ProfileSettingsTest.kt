/*
 * Drives the profile form through sign-up, editing and refusal. The form is reached from the home
 * screen's post button for a guest, or built directly for a signed-in user; fields are filled
 * through the views' ids, and save fires the first item of the form's own toolbar menu. Sign-up
 * also runs the icon path: the picker's answer is a PNG written to the cache, the crop screen's
 * answer is passed back, and the test waits for the form's temp files. The companion puts ban
 * words on the server before the class and clears them after it.
 */
package jp.bralevio.android.core.setting.profile

import com.elvinix.partychat.idle
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import com.elvinix.partychat.R
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.idleUntil
import com.elvinix.partychat.inject
import com.elvinix.partychat.newUser
import com.elvinix.partychat.signIn
import jp.bralevio.android.core.common.BanWordFilter
import jp.bralevio.android.core.chat2.UserInteractor
import com.elvinix.partychat.main.MainActivity
import com.google.android.material.tabs.TabLayout
import com.yalantis.ucrop.UCropActivity
import jp.bralevio.android.core.IdRes
import jp.bralevio.android.core.ViewIds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import jp.bralevio.android.core.R as CoreR

@RunWith(RobolectricTestRunner::class)
class ProfileSettingsTest {

    /** A guest's post button asks for an account; "register" opens the profile form, which creates and signs in the user. */
    @Test
    fun guestRegistersWithIconAndSeesOwnProfile() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        main.findViewById<View>(R.id.fab).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The positive button is the register choice; it starts the profile form, built below from
        // that intent.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        val form = Robolectric.buildActivity(ProfileSettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().visible().get()
        // The editors, by the ids the form layout gives them: nameField nickname, emailField age, phoneField place,
        // notesField biography, headerRow the icon button.
        assertFalse(saveItem(form).isEnabled) // an empty nickname can't be saved
        form.findViewById<TextView>(ViewIds.nameField).text = "Newcomer"
        // The female button is what makes the stored gender 1 checked at the end.
        form.findViewById<View>(IdRes.femaleGenderButton).performClick()
        // The age editor opens a list dialog; its entries are read as strings so 25 can be picked
        // by its index.
        form.findViewById<View>(ViewIds.emailField).performClick()
        idle()
        val ages = ShadowDialog.getLatestDialog() as AlertDialog
        val agesShown = (0 until ages.listView.adapter.count).map { ages.listView.adapter.getItem(it).toString() }
        assertEquals("18", agesShown[1]) // FeatureConfig keeps age input off: 18 is the lowest age offered
        shadowOf(ages.listView).performItemClick(agesShown.indexOf("25"))
        idle()
        form.findViewById<View>(ViewIds.phoneField).performClick()
        idle()
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(13) // after "not set": 東京都
        form.findViewById<TextView>(ViewIds.notesField).text = "hello there"
        // The icon: the system picker answers with an image, then the crop screen answers with its part.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        form.findViewById<View>(ViewIds.headerRow).performClick()
        idle()
        val pick = shadowOf(form).nextStartedActivityForResult
        // The icon button starts the system content picker for a result.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        // Writes a 40 by 40 red PNG into the cache and answers the picker with its file Uri.
        val image = File(form.cacheDir, "picked.png")
        image.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(form).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(image)))
        idle()
        val cropRequest = shadowOf(form).nextStartedActivityForResult
        // The crop activity is built from the request the form started, keeping its extras.
        val crop = Robolectric.buildActivity(UCropActivity::class.java, cropRequest.intent).setup().get()
        // The crop screen's toolbar: cancel, title, done.
        (((crop.window.decorView.findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(2).performClick()
        // The crop screen's result code and intent are handed back to the form against the
        // original request.
        shadowOf(form).receiveResult(cropRequest.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        // After its QR check the picker keeps a copy of the cropped icon (the second temp file) for the form.
        idleUntil { form.cacheDir.list()!!.count { it.startsWith("tmp_") } == 2 }
        // With a nickname and the rest filled in, save is now enabled.
        assertTrue(saveItem(form).isEnabled)
        save(form)
        idleUntil { form.isFinishing }
        // currentUser being non-null shows the new user is signed in; the record is then read from
        // the server.
        val user = TestApp.server.read { s -> s.users[inject<UserInteractor>().currentUser!!.id]!! } // signed in
        assertEquals(listOf("Newcomer", 1, 25, "東京都", "hello there"), listOf(user.nickname, user.gender, user.age, user.place, user.biography))
        // The icon id saved on the user must name a file the server holds.
        assertTrue(TestApp.server.read { s -> s.files.containsKey(user.icon) })
        // FeatureConfig turns on the first post, sent for the new user.
        idleUntil { TestApp.server.read { s -> s.posts.values.any { it.userId == user.id } } }
        // The home screen now belongs to the new user: the profile tab shows the nickname.
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // Selects the fifth tab; the wait passes once a shown TextView reads Newcomer.
        home.findViewById<TabLayout>(R.id.tabLayout).getTabAt(4)!!.select()
        idleUntil { texts(home.window.decorView).contains("Newcomer") }
    }

    /** The signed-in user's form shows the profile; a change is sent with updateUser and the screen closes. */
    @Test
    fun signedInUserEditsProfile() {
        // newUser's 0 and 30 are the gender and age that the final check expects unchanged.
        val me = signIn(newUser("before", 0, 30))
        val form = Robolectric.buildActivity(ProfileSettingsActivity::class.java).setup().visible().get()
        idle()
        assertEquals("before", form.findViewById<TextView>(ViewIds.nameField).text.toString())
        assertFalse(saveItem(form).isEnabled) // nothing changed yet
        form.findViewById<TextView>(ViewIds.nameField).text = "after"
        // A two-line biography; only its start is compared after saving.
        form.findViewById<TextView>(ViewIds.notesField).text = "line one\nline two"
        save(form)
        idleUntil { form.isFinishing }
        assertEquals(listOf("after", 0, 30), listOf(me.nickname, me.gender, me.age))
        assertTrue(me.biography!!.startsWith("line one"))
        assertEquals("after", inject<UserInteractor>().currentUser?.nickname)
    }

    /** A ban word in the nickname or the biography is refused with its own message before anything is sent. */
    @Test
    fun banWordsAreRefusedBeforeSending() {
        idleUntil { inject<BanWordFilter>().containsBanWord("badword") } // fetched when the app starts
        val me = signIn(newUser("clean"))
        val form = Robolectric.buildActivity(ProfileSettingsActivity::class.java).setup().visible().get()
        form.findViewById<TextView>(ViewIds.nameField).text = "my badword"
        // Each refused save shows its own message, read and dismissed by shownMessage.
        save(form)
        assertEquals(form.getString(CoreR.string.nicknameContainsBanWord), shownMessage())
        Thread.sleep(1100) // the next tap on save comes after its 1 s debounce, as a user's would
        form.findViewById<TextView>(ViewIds.nameField).text = "fine"
        form.findViewById<TextView>(ViewIds.notesField).text = "about my badword"
        save(form)
        assertEquals(form.getString(CoreR.string.biographyContainsBanWord), shownMessage())
        assertFalse(form.isFinishing)
        // Neither save reached the server: nickname and biography keep their first values.
        assertEquals(listOf("clean", null), listOf(me.nickname, me.biography))
    }

    /**
     * Idles, requires the latest dialog to be showing, answers its message text and dismisses it
     * so the next dialog is the latest.
     */
    private fun shownMessage(): String? {
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        return dialog.findViewById<TextView>(android.R.id.message)?.text?.toString().also { dialog.dismiss() }
    }

    /**
     * The form's save action lives in its Toolbar's menu, not the activity options menu, and is
     * its first item.
     */
    private fun saveItem(form: ProfileSettingsActivity) = form.findViewById<Toolbar>(ViewIds.toolbar).menu.getItem(0)

    private fun save(form: ProfileSettingsActivity) {
        form.findViewById<Toolbar>(ViewIds.toolbar).menu.performIdentifierAction(saveItem(form).itemId, 0)
        idle()
    }

    /**
     * Only shown TextViews count, so text in hidden views can't satisfy a wait.
     */
    private fun texts(v: View): List<String> =
        (if (v is TextView && v.isShown) listOf(v.text.toString()) else emptyList()) +
            if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) } else emptyList()

    companion object {
        /** The ban words are on the server before the app starts, so its own fetch at the start can't write an older list over them. */
        @JvmStatic @BeforeClass
        fun banWords() = TestApp.server.setBanWords("badword")

        // Called with no words, leaving the server without ban words for later classes.
        @JvmStatic @AfterClass
        fun noBanWords() = TestApp.server.setBanWords()
    }
}
