/*
 * Drives the guide screens under Robolectric: activities are built and set up, taps are made on
 * views found by their text, and the main looper is idled after each action so posted work runs
 * before the checks. The open helper runs an AppNavigator call on a host activity, takes the
 * intent it started and builds that activity, and the texts helpers collect the shown TextView
 * strings that the assertions search.
 */
package com.elvinix.partychat

import android.app.Activity
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.elvinix.partychat.main.MainActivity
import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.RegionPreferences
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.common.AppNavigator
import jp.bralevio.android.core.model.Language
import jp.bralevio.android.core.region.SelectRegionActivity
import jp.bralevio.android.core.rule.RulesActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Intro, rules, web pages, region selection and the debug menu. */
@RunWith(RobolectricTestRunner::class)
class GuideScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun introRulesAndAWebPage() {
        // The rules screen also serves as the host that the navigator starts the other screens
        // from.
        val host = Robolectric.buildActivity(RulesActivity::class.java).setup().get()
        // The rules: a header and five numbered rules.
        shadowOf(Looper.getMainLooper()).idle()
        // rule_5 is the last of the five rules, so finding it along with the header shows the
        // whole list was rendered.
        assertTrue(texts(host).containsAll(listOf(app.getString(StringRes.rules_header_text), app.getString(StringRes.rule_5))))
        // The intro: eight entries.
        val intro = open(host) { intro() }
        assertEquals(app.getString(StringRes.core_intro_title), intro.title)
        // The intro has a single RecyclerView, and its adapter must hold all eight entries.
        assertEquals(8, all(intro.window.decorView).filterIsInstance<RecyclerView>().single().adapter!!.itemCount)
        assertTrue(app.getString(StringRes.core_intro_item1_summary) in texts(intro))
        // A page without a menu: the URL loaded, and back leaves.
        val url = TestApp.server.baseUrl() + "privacy"
        val web = open(host) { openWeb(url) }
        assertEquals(url, shadowOf(all(web.window.decorView).filterIsInstance<WebView>().single()).lastLoadedUrl)
        // With no page history, back finishes the screen instead of going back in the WebView.
        web.onBackPressed()
        assertTrue(web.isFinishing)
    }

    @Test
    fun regionSavedAndReadBack() {
        val screen = Robolectric.buildActivity(SelectRegionActivity::class.java).setup().get()
        // Read anew on each call, so every check sees the menu item as it is at that moment.
        val done = { shadowOf(screen).optionsMenu.getItem(0) }
        // Done stays disabled until a region is chosen.
        assertFalse(done().isEnabled)
        // Tap Thailand, then Done.
        all(screen.window.decorView).first { it is TextView && it.text == app.getString(Language.THAILAND.nameRes) }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(done().isEnabled)
        // Triggers Done through the menu, as a tap on the item would.
        shadowOf(screen).optionsMenu.performIdentifierAction(done().itemId, 0)
        assertTrue(screen.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // The region is stored under the name of the Language value.
        assertEquals("THAILAND", RegionPreferences(app).region)
    }

    @Test
    fun debugMenuOnlyInDebugBuilds() {
        // With the config as the app starts it, no DEV popup appears.
        Robolectric.buildActivity(RulesActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).latestPopupWindow)
        // A debug build's settings: the DEV button on each screen, and its menu.
        val debug = inject<AppConfig>().copy(isDebug = true)
        // Replaces the AppConfig singleton in the global Koin, so activities built after this line
        // read the debug flag.
        loadKoinModules(module(override = true) { single { debug } })
        Robolectric.buildActivity(RulesActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val dev = shadowOf(app).latestPopupWindow.contentView as TextView
        assertEquals("DEV", dev.text)
        dev.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val menu = shadowOf(app).latestPopupWindow.contentView
        // The analytics entry shows its label and its current value on two lines.
        assertTrue(texts(menu).containsAll(listOf("dialogs", "Analytics toast\nfalse", "Ad Inspector")))
        click(menu, "dialogs")
        click(menu, "maintenance")
        // The maintenance entry under dialogs shows a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    /**
     * Taps the first TextView with this exact text and lets the looper run what the tap posted.
     */
    private fun click(root: View, text: String) {
        all(root).first { it is TextView && it.text == text }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun open(host: FragmentActivity, go: AppNavigator.() -> Unit): Activity {
        Thread.sleep(1100) // the navigator ignores a second tap within a second
        // Each call gets a new navigator built from Koin for the given host.
        AppNavigator(inject(), inject(), inject(), host).go()
        val intent = shadowOf(host).nextStartedActivity
        // Builds whatever activity the navigator started, with its own intent, so that screen's
        // intent extras are used.
        return Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
    }

    private fun texts(activity: Activity) = texts(activity.window.decorView)
    /**
     * Only views that are shown count, so text in hidden views cannot satisfy an assertion.
     */
    private fun texts(root: View) = all(root).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }
}
