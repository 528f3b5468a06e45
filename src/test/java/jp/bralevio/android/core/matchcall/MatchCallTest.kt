/*
 * Robolectric tests cover match calls between the signed-in user and a Peer that talks to the test
 * server directly. In matchCall, the peer requests a match first. The app's MatchCallActivity then
 * finds it and shows an accept dialog. Accepting gives a call id that the peer joins, after which
 * MatchCallManager reaches CALLING. The no-match test swaps the Rx computation scheduler for a
 * TestScheduler so that timed waits move only when the clock is advanced, and realTime restores
 * the real one after every test. Dialogs are read through ShadowDialog's latest dialog.
 */
package jp.bralevio.android.core.matchcall

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.KeyEvent
import android.widget.RadioButton
import android.widget.SeekBar
import androidx.recyclerview.widget.RecyclerView
import backend.Store
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.call.CallRepository
import jp.bralevio.android.core.call.floatingbutton.FloatCallViewService
import jp.bralevio.android.core.common.SingleFragmentActivity
import jp.bralevio.android.core.store.FileCache
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowSettings
import android.view.View
import android.widget.TextView
import com.elvinix.partychat.content
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.await
import com.elvinix.partychat.inject
import com.elvinix.partychat.main.MainActivity
import com.elvinix.partychat.newUser
import com.elvinix.partychat.signIn
import com.google.android.material.tabs.TabLayout
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import jp.bralevio.android.core.R
import jp.bralevio.android.core.api.MatchCallRequest
import jp.bralevio.android.core.binding.ComposedPanelBinding
import jp.bralevio.android.core.call.Peer
import jp.bralevio.android.core.call.idle
import jp.bralevio.android.core.call.idleFor
import jp.bralevio.android.core.call.idleUntil
import jp.bralevio.android.core.call.mediaPlays
import jp.bralevio.android.core.call.started
import jp.bralevio.android.core.call.texts
import jp.bralevio.android.core.call.views
import jp.bralevio.android.core.chat.roomlist.ChatRoomListFragment
import jp.bralevio.android.core.matchcall.MatchCallManager.State
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Match calls between the app's user and a second user waiting on the server; BGM, call settings
 * and the floating call button in a running call. */
@RunWith(RobolectricTestRunner::class)
class MatchCallTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun sound() {
        // Every test plays media and records audio, so playback is set up and the microphone
        // permission is granted before each one.
        mediaPlays()
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    }

    @After
    fun realTime() = RxJavaPlugins.setComputationSchedulerHandler(null)

    /** The talk tab's match button finds the waiting user; both accept, talk, the peer hangs up; thanks go by chat. */
    @Test
    fun matchCallFromTalkTab() {
        val me = signIn(newUser("me", gender = 0))
        val peer = Peer(newUser("matched", gender = 1))
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible()
        // Tab index 2 holds the chat room list, whose call button starts the match screen.
        views(main.get().window.decorView).filterIsInstance<TabLayout>().first().getTabAt(2)!!.select()
        val list = main.get().supportFragmentManager.fragments.filterIsInstance<ChatRoomListFragment>().single().requireView()
        idleUntil { withText(list, app.getString(R.string.call)) != null }
        withText(list, app.getString(R.string.call))!!.performClick()
        idle()
        // The match screen's intent is recorded, and home is paused and stopped as if the user had
        // left it.
        val intent = started(main.get(), MatchCallActivity::class.java)
        main.pause().stop()

        // The accept dialog must name the waiting peer before it is accepted.
        val (screen, callId) = matchCall(me, peer, intent) { assertTrue(dialogTexts().contains("matched")) }
        val manager = inject<MatchCallManager>()
        idleUntil { texts(screen.get().window.decorView).contains("matched") }

        // The peer leaves: the call ends on both sides, the screen closes, the thank-you dialog waits for home.
        peer.hangUp()
        // The manager returns to IDLE when the peer hangs up. The extra idleFor gives the screen
        // time to finish.
        idleUntil { manager.state == State.IDLE }
        idleFor(2)
        assertTrue(screen.get().isFinishing)
        assertFalse(TestApp.server.read { it.calls[callId]!!.active })
        // Resuming home shows the thank-you dialog. Its chat button sends the thanks text as the
        // signed-in user.
        main.start().resume()
        idle()
        withText(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.core_call_match_thank_you_chat_button))!!.performClick()
        val thanks = app.getString(R.string.core_call_match_thank_you_chat_message)
        idleUntil { TestApp.server.read { s -> s.messages.values.any { it.userId == me.id && it.text == thanks } } }
    }

    /** Nobody waits: after the 30 s polling window the retry dialog shows; a match whose accept dialog runs out searches anew. */
    @Test
    fun noMatchThenAcceptDialogRunsOut() {
        val me = signIn(newUser("alone", gender = 0))
        // While this scheduler is installed, computation delays move only when the clock is
        // advanced.
        val clock = TestScheduler()
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        val screen = Robolectric.buildActivity(MatchCallActivity::class.java).setup().get()
        // Lists the ids of this user's matches that have the given status.
        fun mine(status: String) = TestApp.server.read { s -> s.matches.values.filter { it.userId == me.id && it.status == status }.map { it.id } }
        idleUntil { mine("waiting").isNotEmpty() }
        val first = mine("waiting").single()
        // The 300 ms sleep lets server answers reach the app before the clock advances and the
        // queued work runs.
        fun wait(seconds: Long) { Thread.sleep(300); clock.advanceTimeBy(seconds, TimeUnit.SECONDS); idle() }
        wait(1) // the app holds the search's answer a second, then polls it for 30 s
        // After 1 + 29 clock seconds, only 29 s of the 30 s polling have passed, so there is no
        // retry dialog yet. The 31st second ends polling and shows it.
        wait(29)
        assertFalse(dialogTexts().contains(app.getString(R.string.retryMatchMessage)))
        wait(1)
        idleUntil { dialogTexts().contains(app.getString(R.string.retryMatchMessage)) }
        // The timed-out search is withdrawn from the waiting matches.
        idleUntil { first !in mine("waiting") }

        // Someone waits now; the retry matches, but the accept dialog's ten seconds run out: a cancel, and a new search.
        val peer = Peer(newUser("late", gender = 1))
        peer.api.requestMatchCall(MatchCallRequest(0)).await()
        withText(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(R.string.retry))!!.performClick()
        // Each failed check moves the clock one second and then returns false, so the search keeps
        // polling until the accept button shows.
        idleUntil { acceptButton() != null || false.also { clock.advanceTimeBy(1, TimeUnit.SECONDS) } }
        val dialog = ShadowDialog.getLatestDialog()
        val callId = TestApp.server.read { s -> s.matches.values.first { it.userId == me.id && it.status == "matched" }.callId!! }
        // At nine seconds the accept dialog still shows. The tenth second closes it, cancels the
        // match and starts a new search.
        clock.advanceTimeBy(9, TimeUnit.SECONDS)
        idle()
        assertTrue(dialog.isShowing)
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        idleUntil { !dialog.isShowing && mine("waiting").isNotEmpty() }
        assertEquals(State.IDLE, inject<MatchCallManager>().state)
        // The cancelled user is not among the call's users.
        assertFalse(TestApp.server.read { me.id in it.calls[callId]!!.users })
        // Hanging up while searching withdraws the search and closes the screen.
        val search = mine("waiting").single()
        Thread.sleep(500) // the search's answer reaches the app, which holds it a second
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        idle()
        panel(screen).layoutButtons.buttonHang.performClick()
        // Hanging up must both withdraw the waiting search and finish the screen.
        idleUntil { search !in mine("waiting") && screen.isFinishing }
    }

    /** In a running call, BGM from the server's list, the call's volumes, and the floating button while away. */
    @Test
    fun bgmSettingsAndFloatingButton() {
        val me = signIn(newUser("me", gender = 0))
        val peer = Peer(newUser("talker", gender = 1))
        // Loading the BGM list before the call means the BGM screen finds the server's tracks.
        inject<CallRepository>().loadBgms()
        val (screen, _) = matchCall(me, peer)
        val buttons = panel(screen.get()).layoutButtons
        val prefs = inject<CorePreferences>()

        // Call settings from the toolbar: the output volume follows its slider.
        panel(screen.get()).layoutCallToolbar.buttonSetting.performClick()
        val settings = Robolectric.buildActivity(SingleFragmentActivity::class.java, started(screen.get(), SingleFragmentActivity::class.java)).setup().get()
        val output = prefs.callAudioOutputVolumePercentage
        // The settings list shows three sliders once it is bound.
        idleUntil { rows(settings).filterIsInstance<SeekBar>().size == 3 }
        // DPAD_LEFT on the first slider lowers it one step, which takes the output volume down by
        // 5 percent in CorePreferences.
        rows(settings).filterIsInstance<SeekBar>().first().onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        assertEquals(output - 5, prefs.callAudioOutputVolumePercentage)

        // BGM: the server's tracks; one is downloaded and mixed into the call.
        Thread.sleep(1100) // the navigator drops a second start within a second
        assertTrue(buttons.buttonBgm.isEnabled)
        buttons.buttonBgm.performClick()
        val bgm = Robolectric.buildActivity(SingleFragmentActivity::class.java, started(screen.get(), SingleFragmentActivity::class.java)).setup().get()
        idleUntil { rows(bgm).filterIsInstance<RadioButton>().map { it.text.toString() }.containsAll(listOf("BGM 1", "BGM 2", "BGM 3")) }
        // Clicking the radio button's parent row selects that track.
        rows(bgm).filterIsInstance<RadioButton>().first { it.text == "BGM 2" }.let { it.parent as View }.performClick()
        val track = TestApp.server.read { s -> s.bgms.first { it.title == "BGM 2" }.id }
        val engine = inject<MatchCallManager>().engine
        // The engine reports the chosen track as playing, and the test then checks that its file
        // was downloaded to the cache.
        idleUntil { engine.playerState.bgmId == track && engine.playerState.isPlaying }
        assertTrue(inject<FileCache>().getBgmFile(track).length() > 0)

        // Leaving the call's screen shows the floating button (overlay allowed); coming back closes it.
        ShadowSettings.setCanDrawOverlays(true)
        screen.pause().stop()
        val float = shadowOf(app).nextStartedService
        assertEquals(FloatCallViewService::class.java.name, float.component!!.className)
        Robolectric.buildService(FloatCallViewService::class.java, float).create().startCommand(0, 1)
        screen.start().resume()
        assertEquals(FloatCallViewService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)

        // The app's user hangs up: the peer's side ends, and the BGM screen closes with the call.
        buttons.buttonHang.performClick()
        // Hanging up finishes the BGM screen and ends the peer's session.
        idleUntil { bgm.isFinishing && !peer.call.session.isInitialized }
    }

    /** An external track is for VIP only; without the overlay permission no floating button shows. */
    @Test
    fun externalBgmRefusedForNonVip() {
        val me = signIn(newUser("plain", gender = 0))
        val peer = Peer(newUser("other", gender = 1))
        val (screen, _) = matchCall(me, peer)
        panel(screen.get()).layoutButtons.buttonBgm.performClick()
        val bgm = Robolectric.buildActivity(SingleFragmentActivity::class.java, started(screen.get(), SingleFragmentActivity::class.java)).setup().get()
        // The row titled with bgm_option_title is the external track. For a non-VIP it shows the
        // event dialog and starts nothing.
        rows(bgm).filterIsInstance<RadioButton>().first { it.text == bgm.getString(R.string.bgm_option_title) }.let { it.parent as View }.performClick()
        idle()
        assertTrue(dialogTexts().contains(bgm.getString(R.string.core_event_dialog_message)))
        assertEquals(null, shadowOf(bgm).nextStartedActivity)

        // With overlays refused, leaving the call screen starts no floating service. The peer then
        // hangs up to end the call.
        ShadowSettings.setCanDrawOverlays(false)
        screen.pause().stop()
        assertEquals(null, shadowOf(app).nextStartedService)
        peer.hangUp()
    }

    /** A match call with [peer], who waits first; the app's user accepts it on [intent]'s screen, [onDialog] sees the dialog. */
    private fun matchCall(me: Store.User, peer: Peer, intent: Intent? = null, onDialog: () -> Unit = {}): Pair<ActivityController<MatchCallActivity>, Long> {
        // The peer asks for the app user's gender and waits first, so the app's search finds this
        // match.
        val waiting = peer.api.requestMatchCall(MatchCallRequest(me.gender)).await().matchCall!!.id
        // A null intent builds the screen with the default launch intent.
        val screen = Robolectric.buildActivity(MatchCallActivity::class.java, intent).setup()
        idleUntil { acceptButton() != null }
        onDialog()
        acceptButton()!!.performClick()
        // Accepting gives the match a call id on the server. The peer joins that call with both
        // user ids.
        val callId = TestApp.server.read { it.matches[waiting]!!.callId!! }
        peer.join(callId, peer.user.id, me.id)
        idleUntil { inject<MatchCallManager>().state == State.CALLING }
        // Returns the screen's controller, so callers can pause, stop or resume it, along with the
        // call id.
        return screen to callId
    }

    private fun rows(a: Activity): List<View> {
        val list = views(a.window.decorView).filterIsInstance<RecyclerView>().first()
        val exactly = View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY)
        // An exact 2000 by 2000 layout binds every row as a child view before the views are
        // collected.
        list.measure(exactly, exactly); list.layout(0, 0, 2000, 2000)
        return views(list)
    }

    private fun panel(a: Activity) = ComposedPanelBinding.bind(content(a))

    /**
     * Only a shown TextView with exactly this text matches. Otherwise the result is null.
     */
    private fun withText(root: View, text: String) = views(root).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text == text }

    /**
     * Empty when no dialog has been shown yet.
     */
    private fun dialogTexts() = ShadowDialog.getLatestDialog()?.window?.decorView?.let { texts(it) }.orEmpty()

    private fun acceptButton(): View? = (ShadowDialog.getLatestDialog() as Dialog?)?.takeIf { it.isShowing }?.window?.decorView
        ?.let { d -> views(d).filterIsInstance<TextView>().firstOrNull { it.isShown && it.text.startsWith(app.getString(R.string.core_call_match_accept_dialog_button_accept, "")) } }
}
