/*
 * Robolectric tests of the home screen (MainActivity): what its start and resume fetch and prompt,
 * the terms-of-use gate, and the floating action button and notice each tab shows. Each test signs
 * in a fresh user on the test server and sets server config keys through withConfig, which puts
 * the old values back even when an assertion fails. The class hooks add a ban word to the server's
 * list before any test runs, because the app fetches that list when it starts, and restore the
 * list afterwards. Views are read through the shared all helper and a local texts that keeps only
 * shown TextViews.
 */
package com.elvinix.partychat.main

import com.elvinix.partychat.all
import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.elvinix.partychat.R
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.idleUntil
import com.elvinix.partychat.inject
import com.elvinix.partychat.newUser
import com.elvinix.partychat.signIn
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.R as CoreR
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.ActivityRequest
import jp.bralevio.android.core.common.BanWordFilter
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The checks the home screen runs on each resume, the terms gate, and each tab's FAB and notice. */
@RunWith(RobolectricTestRunner::class)
class HomeChecksTest {
    /**
     * Looked up on first use, which happens inside a test method.
     */
    private val prefs by lazy { inject<CorePreferences>() }
    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Test
    fun homeResumeFetchesConfigAndRefreshes() {
        val me = signIn(newUser("home"))
        withConfig("latest_android_version" to "999", "minimum_android_app_version_required" to "1.0.0") {
            val home = Robolectric.buildActivity(MainActivity::class.java).setup()
            // At the start: the ban words; on the resume: the app config.
            idleUntil { inject<BanWordFilter>().containsBanWord("say $BAN_WORD now") }
            // The first resume, inside setup(), fetched the config. Waiting for 999 in preferences
            // makes the later resume's version check read it.
            idleUntil { prefs.latestAppVersion == 999 }
            // Renames the user on the server only. The nickname the app holds after the next
            // resume then shows that the resume refreshed the current user.
            TestApp.server.read { it.user(me.id).nickname = "renamed" }
            home.pause().resume()
            idleUntil { inject<UserInteractor>().currentUser?.nickname == "renamed" }
            // A newer version than this one (1): the prompt, which may be put off.
            val prompt = texts(ShadowDialog.getLatestDialog())
            // The dialog's texts are the failure message, so a failing run shows what the dialog
            // held.
            assertTrue(prompt.toString(), string(CoreR.string.core_update_dialog_title) in prompt && string(CoreR.string.core_update_dialog_button_later) in prompt)
            // The chat rooms are fetched 5 s after the resume.
            idleUntil { prefs.lastTimeRoomUpdatedSeconds > 0 }
        }
        // A required version above this one: the prompt can't be put off.
        withConfig("minimum_android_app_version_required" to "2.0") {
            // A new MainActivity is built so that its first resume stores the new minimum of 2.0;
            // the pause and resume below then run the check against it.
            val home = Robolectric.buildActivity(MainActivity::class.java).setup()
            idleUntil { prefs.minimumAppVersionRequired == "2.0" }
            home.pause().resume()
            val prompt = texts(ShadowDialog.getLatestDialog())
            assertTrue(string(CoreR.string.core_update_dialog_title) in prompt && string(CoreR.string.core_update_dialog_button_later) !in prompt)
        }
    }

    @Test
    fun idPromptOnResumeWhenTheServerForcesTheCheck() {
        signIn(newUser("noid"))
        withConfig("is_id_card_check_forced" to "1") {
            val home = Robolectric.buildActivity(MainActivity::class.java).setup()
            // Waits until the fetched flag is in preferences, so the check on the next resume
            // reads it.
            idleUntil { prefs.isIdCardCheckForced }
            home.pause().resume()
            assertTrue(string(StringRes.id_card_check_required_message) in texts(ShadowDialog.getLatestDialog()))
        }
    }

    @Test
    fun termsGateShownUntilAccepted() {
        // Each call builds a new MainActivity, so each one runs its own start-up checks.
        fun openHome(): Activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Shown on each start until accepted; back doesn't leave it.
        assertEquals(ActivityRequest.TERMS_OF_USE.index, shadowOf(openHome()).nextStartedActivityForResult.requestCode)
        val home = openHome()
        val terms = shadowOf(home).nextStartedActivityForResult
        assertEquals(ActivityRequest.TERMS_OF_USE.index, terms.requestCode)
        // Builds the activity that the terms intent names, with that same intent, so the screen
        // gets the extras home passed.
        val web = Robolectric.buildActivity(Class.forName(terms.intent.component!!.className).asSubclass(Activity::class.java), terms.intent).setup().get()
        // The page loads the test server's base URL followed by terms.
        assertEquals(TestApp.server.baseUrl() + "terms", shadowOf(web.findViewById<android.webkit.WebView>(jp.bralevio.android.core.R.id.webView)).lastLoadedUrl)
        web.onBackPressed()
        assertFalse(web.isFinishing)
        // The page's menu item accepts: the screen returns OK, and home shows the terms no more.
        val toolbar = all(web.window.decorView).filterIsInstance<androidx.appcompat.widget.Toolbar>().single { it.menu.size() > 0 }
        toolbar.menu.performIdentifierAction(toolbar.menu.getItem(0).itemId, 0)
        assertTrue(web.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(web).resultCode)
        // Robolectric doesn't hand results back on its own, so the OK is delivered to home by
        // hand. Home reacts by clearing shouldShowTerm.
        shadowOf(home).receiveResult(terms.intent, Activity.RESULT_OK, null)
        assertFalse(prefs.shouldShowTerm)
        // Drains the queued starts so the assertion below sees only what a fresh home starts.
        while (shadowOf(home).nextStartedActivity != null) Unit
        assertNull(shadowOf(openHome()).nextStartedActivity)
    }

    @Test
    fun eachTabHasItsFabAndNotice() {
        signIn(newUser("tabs"))
        // Turns the terms gate off, so what home starts and shows belongs to the tabs.
        prefs.shouldShowTerm = false
        // A news version with a title and URL makes home show the news notice. The URL is a page
        // on the test server.
        withConfig("news_version" to "7", "news_title" to "Fresh news", "news_url" to TestApp.server.baseUrl() + "faq") {
            val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            // The news URL is the last of the news settings that the config's fetch writes (on its own thread).
            idleUntil { prefs.shouldShowNews && prefs.newsUrl != null }
            val tabs = all(home.window.decorView).filterIsInstance<TabLayout>().single()
            val fab = home.findViewById<FloatingActionButton>(R.id.fab)
            // Selects a tab, lets one second of main-looper time pass for the switch, and returns
            // the texts then shown.
            fun select(tab: Int): List<String> {
                tabs.getTabAt(tab)!!.select()
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                return texts(home.window.decorView)
            }
            // Returns the short class name of the activity the tap started, followed by its
            // extras' values; returns null if the tap started nothing. Earlier starts are drained
            // first, so the result belongs to this tap.
            fun fabOpens(): String? {
                while (shadowOf(home).nextStartedActivity != null) Unit
                Thread.sleep(1100) // the navigator ignores a second tap within a second
                fab.performClick()
                shadowOf(Looper.getMainLooper()).idle()
                val next = shadowOf(home).nextStartedActivity ?: return null
                return next.component!!.shortClassName + " " + (next.extras?.keySet()?.joinToString { k -> next.extras!!.get(k).toString() } ?: "")
            }
            // Leaves tab 0 first, so select(0) below changes the selection instead of reselecting
            // the current tab.
            select(1)
            // Home: the news notice and the post button.
            assertTrue("Fresh news" in select(0))
            assertTrue(fabOpens()!!.contains("CreatePostActivity"))
            // Search: the refine button opens the search conditions.
            assertFalse("Fresh news" in select(1))
            assertTrue(fabOpens()!!.contains("SingleFragmentActivity"))
            // Talk: the ID-check notice for a user without a birth date; no button.
            assertTrue(string(CoreR.string.core_id_card_check_banner_title) in select(2))
            assertTrue(fab.visibility != View.VISIBLE)
            // Notifications: no button; profile: the settings.
            select(3)
            assertTrue(fab.visibility != View.VISIBLE)
            select(4)
            assertTrue(fab.visibility == View.VISIBLE && fabOpens()!!.contains("SingleFragmentActivity"))
        }
    }

    /**
     * Reads each key's current value, null included, before setting the new ones. The finally
     * block writes those old values back, so the server config is as it was after the block, pass
     * or fail.
     */
    private fun withConfig(vararg values: Pair<String, String>, block: () -> Unit) {
        val old = values.map { (k, _) -> k to TestApp.server.read { it.config[k] } }
        values.forEach { (k, v) -> TestApp.server.setConfig(k, v) }
        try { block() } finally { old.forEach { (k, v) -> TestApp.server.setConfig(k, v) } }
    }

    private fun texts(dialog: Dialog): List<String> = texts(dialog.window!!.decorView)
    private fun texts(root: View): List<String> =
        all(root).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    companion object {
        /**
         * The word the server's list gains for this class. The first test checks that the filter
         * finds it inside a sentence.
         */
        private const val BAN_WORD = "jobsa-banned"
        private var oldBanWords = emptyList<String>()

        /** The app fetches the ban words when it starts: they are on the server before. */
        @JvmStatic @BeforeClass
        fun banWords() {
            // Keeps a copy of the server's list so restoreBanWords can put exactly that list back.
            oldBanWords = TestApp.server.read { it.banWords.toList() }
            TestApp.server.setBanWords(*(oldBanWords + BAN_WORD).toTypedArray())
        }

        @JvmStatic @AfterClass
        fun restoreBanWords() = TestApp.server.setBanWords(*oldBanWords.toTypedArray())
    }
}
