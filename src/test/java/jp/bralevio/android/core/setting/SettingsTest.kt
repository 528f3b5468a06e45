/*
 * Drives the settings screens under Robolectric the way a user would: each test signs in a fresh
 * user on the in-process test server, builds an activity, taps rows found by their exact visible
 * text, then checks the started intent, a saved preference or the server's store. tap(activity,
 * title) finds the matching TextView, tap(view) climbs to a clickable ancestor, clicks and idles,
 * and the activity variants hand back the next started intent, which open turns into the next
 * activity. Dialog helpers read only the latest dialog, so each must follow the tap that shows it.
 */
package jp.bralevio.android.core.setting

import com.elvinix.partychat.idle
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.call.CallController
import app.call.RoomScreen
import app.navigation.SupportLanguage
import app.navigation.argsFromIntent
import com.d.lib.slidelayout.SlideLayout
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.await
import com.elvinix.partychat.idleUntil
import com.elvinix.partychat.inject
import com.elvinix.partychat.main.MainActivity
import com.elvinix.partychat.newUser
import com.elvinix.partychat.signIn
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.R
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.call.GroupCallManager
import jp.bralevio.android.core.chat2.PostInteractor
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.model.Post
import jp.bralevio.android.core.model.realm.ConferenceCall
import jp.bralevio.android.core.newsetting.account.AccountSettingsActivity
import jp.bralevio.android.core.setting.block.BlockingActivity
import jp.bralevio.android.core.setting.login.AccountInputFragment
import jp.bralevio.android.core.setting.login.AccountInputFragment.Mode
import jp.bralevio.android.core.setting.login.AccountTakeoverActivity
import jp.bralevio.common.view.NightMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Settings (the new menu and the old SettingsActivity), language, account settings and edit, the block list. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class SettingsTest {
    /** The profile tab's settings button opens the settings menu; account, app info (terms) and others (language, dark theme). */
    @Test
    fun profileTabSettingsButtonOpensSettingsMenu() {
        signIn(newUser("menu"))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        idle()
        views(main).filterIsInstance<TabLayout>().first().getTabAt(4)!!.select()
        idle()
        shadowOf(main).clearNextStartedActivities() // the terms page the home screen opens first
        // Counts the tab selection as the last tap, so the settings-button tap below waits about a
        // second before clicking.
        lastTap = System.currentTimeMillis()
        // The tap answers the intent the settings button started; open builds that activity from
        // it, and the !! fails the test if nothing was started.
        val menu = open(tap(main, views(main).filterIsInstance<FloatingActionButton>().first())!!)
        // Only the text after the last dot is compared, so a relative short name such as
        // .newsetting.account.AccountSettingsActivity still matches.
        assertEquals("AccountSettingsActivity", tap(menu, StringRes.core_setting_account)!!.component!!.shortClassName.substringAfterLast('.'))
        val appInfo = open(tap(menu, StringRes.core_setting_app_info)!!)
        assertEquals("WebActivity", tap(appInfo, StringRes.common_terms_of_use)!!.component!!.shortClassName.substringAfterLast('.'))
        val others = open(tap(menu, StringRes.core_setting_others)!!)
        assertEquals(LanguageSettingsActivity::class.java.name, tap(others, R.string.core_setting_language)!!.component!!.className)
        // The dark theme row opens a choice dialog; the option whose text equals NightMode.YES's
        // label is picked and must land in CorePreferences.
        tap(others, R.string.common_dark_theme)
        tapDialog(NightMode.YES.labelRes)
        assertEquals(NightMode.YES, inject<CorePreferences>().darkThemeMode)
    }

    /** Old screen: push and incoming-call switches reach the server, dark theme rebuilds the list, delete account signs out. */
    @Test
    fun oldSettingsSendsSwitchesAndDeletesAccount() {
        val me = signIn(newUser("old"))
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().visible().get()
        idle()
        // Each switch row is tapped once; the wait below needs all three flags to have reached
        // false on the server.
        for (title in listOf(StringRes.pushNotification, StringRes.allowVoiceCall, StringRes.allowVideoCall)) tap(settings, title)
        idleUntil { synchronized(TestApp.server.store()) { !me.pushNotification && !me.phoneOn && !me.videoOn } }
        tap(settings, StringRes.darkTheme)
        tapDialog(NightMode.NO.labelRes)
        // isShown limits the match to a label inside the visible screen, so the rebuilt list
        // itself must show the chosen NO label.
        assertTrue(views(settings).any { it is TextView && it.isShown && it.text == settings.getString(NightMode.NO.labelRes) }) // the list is rebuilt
        tap(settings, StringRes.deleteAccount)
        // Confirms deletion with the dialog's positive button; the waits below then require both
        // sign-out here and removal from the server.
        tapDialogButton(AlertDialog.BUTTON_POSITIVE)
        idleUntil { inject<UserInteractor>().currentUser == null }
        assertNull(TestApp.server.read { it.users[me.id] })
        val signedOut = Robolectric.buildActivity(SettingsActivity::class.java).setup().visible().get()
        idle()
        assertFalse(views(signedOut).any { it is TextView && it.text == signedOut.getString(StringRes.deleteAccount) })
    }

    /** Language: apply only when the choice differs from the saved one; applying saves, closes, and the screen below recreates. */
    @Test
    fun languageApplyIsEnabledOnlyWhenTheChoiceChanges() {
        signIn(newUser("lang"))
        // The screen below is built and paused so it can be resumed after the language change, as
        // when returning to it.
        val home = Robolectric.buildActivity(SettingsActivity::class.java).setup()
        home.pause()
        val language = Robolectric.buildActivity(LanguageSettingsActivity::class.java).setup().visible().get()
        // Item 0 of the options menu is the apply action; it starts disabled because nothing
        // differs from the saved choice yet.
        val apply = shadowOf(language).optionsMenu.getItem(0)
        assertFalse(apply.isEnabled)
        tap(language, "English")
        assertTrue(apply.isEnabled)
        // Picking the automatic entry matches the saved choice, so apply turns off; picking
        // English after it turns it back on.
        tap(language, language.getString(StringRes.language_auto))
        assertFalse(apply.isEnabled)
        tap(language, "English")
        // Fires the apply item as a menu tap would; it saves ENGLISH and finishes the language
        // screen.
        shadowOf(language).optionsMenu.performIdentifierAction(apply.itemId, 0)
        assertEquals(SupportLanguage.ENGLISH, inject<CorePreferences>().language)
        assertTrue(language.isFinishing)
        // The activity is captured before resume; afterwards either it is finishing or the
        // controller holds a new instance, both meaning it was recreated.
        val before = home.get()
        home.resume()
        idle()
        assertTrue(before.isFinishing || home.get() !== before)
    }

    /** Account settings (new) and account edit (old, from the data takeover menu) open the account inputs and takeover. */
    @Test
    fun accountSettingsAndAccountEditOpenTheInputs() {
        val me = signIn(newUser("account"))
        val account = Robolectric.buildActivity(AccountSettingsActivity::class.java).setup().visible().get()
        idle()
        assertTrue(views(account).any { it is TextView && it.text == me.email })
        // Each row starts the account input screen; mode reads the Args from the started intent to
        // tell which input it opens.
        assertEquals(Mode.UPDATE_ID, mode(tap(account, StringRes.setting_user_id)))
        assertEquals(Mode.UPDATE_EMAIL, mode(tap(account, StringRes.setting_email)))
        assertEquals(Mode.UPDATE_PASSWORD, mode(tap(account, StringRes.setting_password)))
        assertEquals(AccountTakeoverActivity::class.java.name, tap(account, StringRes.setting_take_over)!!.component!!.className)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().visible().get()
        tap(settings, StringRes.dataTakeover)
        tapDialog(StringRes.editAccount)
        val edit = open(shadowOf(settings).nextStartedActivity)
        assertEquals(Mode.UPDATE_EMAIL, mode(tap(edit, StringRes.setting_email)))
        assertEquals(Mode.UPDATE_PASSWORD, mode(tap(edit, StringRes.setting_password)))
        assertEquals(Mode.UPDATE_ID, mode(tap(edit, StringRes.setting_user_id)))
    }

    /** Delete account, logout and takeover are refused during a call; after hanging up, logout clears the session (the account stays). */
    @Test
    fun accountActionsAreRefusedDuringACallAndLogoutClearsTheSession() {
        val me = signIn(newUser("caller"))
        val user = inject<UserInteractor>().requireCurrentUser
        // A voice call post with an active conference call; the post the interactor creates
        // carries the call whose id and post id are joined below.
        val post = Post(text = "", postType = "call", user = user, conferenceCall = ConferenceCall().apply { callType = "voice"; active = true })
        val call = inject<PostInteractor>().createGroupCallPost(post).await().conferenceCall!!
        // toSingleDefault(0) turns the join's Completable into a Single so await can block until
        // the user is in the call.
        inject<GroupCallManager>().joinConferenceCall(user.id, call.id, null, call.postId, null, true).toSingleDefault(0).await()
        val account = Robolectric.buildActivity(AccountSettingsActivity::class.java).setup().visible().get()
        idle()
        for ((row, refusal) in listOf(StringRes.setting_delete_account to StringRes.delete_account_unavailable_in_call,
                StringRes.setting_logout to StringRes.logout_unavailable_in_call, StringRes.setting_take_over to StringRes.take_over_unavailable_in_call)) {
            // A refused row starts no activity, so tap answers null; the dialog must show that
            // row's own refusal text, and is dismissed so the next row's dialog becomes the
            // latest.
            assertNull(tap(account, row))
            assertTrue(views(ShadowDialog.getLatestDialog().window!!.decorView).any { it is TextView && it.text == account.getString(refusal) })
            ShadowDialog.getLatestDialog().dismiss()
        }
        assertTrue(TestApp.server.read { it.users.containsKey(me.id) })
        inject<RoomScreen>().reset() // hang up
        // Logout is tried only after the call controller's session is no longer initialized.
        idleUntil { !inject<CallController>().session.isInitialized }
        tap(account, StringRes.setting_logout)
        tapDialogButton(AlertDialog.BUTTON_POSITIVE)
        // The confirmed logout finishes the account screen; the session then has no current user
        // and an empty access token, while the server keeps the user.
        idleUntil { account.isFinishing }
        assertNull(inject<UserInteractor>().currentUser)
        assertEquals("", inject<CorePreferences>().accessToken)
        assertTrue(TestApp.server.read { it.users.containsKey(me.id) })
    }

    /** The block list shows every blocked user, page after page; sliding a row and tapping unblock removes it here and on the server. */
    @Test
    fun blockListPagesAndUnblockRemovesTheRow() {
        val me = signIn(newUser("blocker"))
        // Twenty-three blocked users; the wait below passes only once every one of them is in the
        // adapter.
        val blocked = (1..23).map { newUser("blocked$it") }
        blocked.forEach { inject<AppApi>().blockUser(it.id).blockingAwait() }
        val activity = Robolectric.buildActivity(BlockingActivity::class.java).setup().visible().get()
        val list = views(activity).filterIsInstance<RecyclerView>().first()
        idleUntil { list.adapter!!.itemCount == 23 }
        val row = list.getChildAt(0) as ViewGroup
        assertTrue(views(row).any { it is TextView && it.text == "blocked23" })
        // Sliding the row open exposes slide_text; tap(view) climbs from it to the clickable
        // unblock view.
        views(row).filterIsInstance<SlideLayout>().first().open()
        tap(row.findViewById(R.id.slide_text))
        idleUntil { list.adapter!!.itemCount == 22 }
        assertFalse(views(activity).any { it is TextView && it.text == "blocked23" })
        assertTrue(TestApp.server.read { s -> s.blocks.none { it.from == me.id && it.to == blocked.last().id } })
    }

    /**
     * Loads the class named by the intent's component and builds it with that intent, so its
     * extras reach the new activity, then idles.
     */
    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().visible().get().also { idle() }

    /** Taps the row titled [title] and returns the intent it started. */
    private fun tap(activity: Activity, title: Int): Intent? = tap(activity, activity.getString(title))

    /**
     * first throws when no TextView's text equals title, failing the test; the match is exact, not
     * a prefix.
     */
    private fun tap(activity: Activity, title: String): Intent? {
        tap(views(activity.window.decorView).first { it is TextView && it.text.toString() == title })
        return shadowOf(activity).nextStartedActivity
    }

    /**
     * Decodes the AccountInputFragment.Args carried by the intent; !! fails the test when the tap
     * started nothing.
     */
    private fun mode(intent: Intent?): Mode = intent!!.argsFromIntent<AccountInputFragment.Args>().mode

    private fun tap(activity: Activity, view: View): Intent? {
        tap(view)
        return shadowOf(activity).nextStartedActivity
    }

    private fun tapDialog(text: Int) {
        val dialog = ShadowDialog.getLatestDialog()
        tap(views(dialog.window!!.decorView).first { it is TextView && it.text.toString() == dialog.context.getString(text) })
    }

    private fun tapDialogButton(which: Int) = tap((ShadowDialog.getLatestDialog() as AlertDialog).getButton(which))

    /**
     * Wall-clock millis of the previous tap; 0 lets the first tap of a test go at once.
     */
    private var lastTap = 0L

    /** Taps [view]'s row, a second after the last tap as a person would (navigation and dialogs drop quicker repeats). */
    private fun tap(view: View) {
        // Example: lastTap 1000 and now 1500 sleeps 550 ms; at now 2050 or later it sleeps 0.
        Thread.sleep(maxOf(0, lastTap + 1050 - System.currentTimeMillis()))
        lastTap = System.currentTimeMillis()
        var row = view
        // Climbs to the nearest clickable ancestor, so a title TextView inside a row clicks the
        // row itself.
        while (!row.isClickable) row = row.parent as View
        row.performClick()
        idle()
    }

    private fun views(activity: Activity) = views(activity.window.decorView)

    private fun views(v: View): List<View> =
        listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()
}
