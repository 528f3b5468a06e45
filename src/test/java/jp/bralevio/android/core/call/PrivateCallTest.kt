/*
 * Drives 1:1 calls end to end: the signed-in user and a Peer, who plays the second user, place,
 * ring, answer, mute and hang up calls. The screens and the shared ConferenceCallManager are
 * checked against each other and against the test server's records. Each test builds a room, makes
 * the two users talk so that calls are offered, and then reaches the call either from the chat's
 * call menu or through an invite push. Most steps wait on a condition with idleUntil, because
 * state arrives asynchronously on both sides. @After restores the scheduler and the frame clock
 * that openChat and the timeout test change.
 */
package jp.bralevio.android.core.call

import android.Manifest
import android.view.SurfaceView
import android.view.View
import androidx.appcompat.widget.Toolbar
import app.call.CallSession.MediaType
import app.call.RoomScreen.Role
import com.elvinix.partychat.content
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.await
import com.elvinix.partychat.inject
import com.elvinix.partychat.newUser
import com.elvinix.partychat.signIn
import backend.Store
import jp.bralevio.android.core.R
import jp.bralevio.android.core.binding.ComposedPanelBinding
import jp.bralevio.android.core.binding.TwoColumnPanelBinding
import jp.bralevio.android.core.call.ConferenceCallManager.CallState
import jp.bralevio.android.core.chat.ChatActivity
import jp.bralevio.android.core.chat2.ChatRoomInteractor
import jp.bralevio.android.core.common.AppNavigator
import jp.bralevio.android.core.store.LocalDataSource
import io.realm.RealmObject
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.TestScheduler
import java.util.concurrent.TimeUnit
import org.junit.After
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** 1:1 voice and video calls between the app's user and a second user. */
@RunWith(RobolectricTestRunner::class)
class PrivateCallTest {
    /**
     * Shared by every helper, and passed as the context for activity intents.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var me: Store.User
    private lateinit var peer: Peer
    /**
     * The same instance the app's screens use, so tests read its state, ringtone and active
     * session directly.
     */
    private lateinit var manager: ConferenceCallManager

    @Before
    fun users() {
        mediaPlays()
        // Granted before any screen starts, as the voice and video tests use the microphone and
        // camera.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        me = signIn(newUser("me"))
        peer = Peer(newUser("peer"))
        // The home screen's presenters hold the call manager from the start, so pushes reach it.
        manager = inject()
    }

    /** A voice call from the chat's call menu; the callee answers; mute, speaker and timer; the callee hangs up. */
    @Test
    fun voiceCallFromChat() {
        // Creates the room, sends five messages so the call menu is offered, then opens the chat.
        val chat = openChat(talk(room()))
        // Entry 0 of the sheet is the voice call.
        callMenu(chat, 0)
        idleUntil { manager.state == CallState.CONNECTED }
        // The call screen is built only after the manager is CONNECTED, so it finds a live session
        // to bind to.
        val voice = Robolectric.buildActivity(VoiceActivity::class.java, started(chat, VoiceActivity::class.java)).setup().get()
        val screen = ComposedPanelBinding.bind(content(voice))
        // The ringback tone plays while the callee is invited by push.
        idleUntil { manager.ringtonePlayer != null && !screen.layoutButtons.buttonAccept.isShown }
        // The invite reaches the peer only as a push whose default payload carries the
        // "invite_call" type.
        idleUntil { TestApp.server.pushes(peer.user.id).any { it["default"]!!.contains("\"invite_call\"") } }

        // position serves as the server-side call id; it indexes TestApp.server's calls below.
        val callId = manager.activeSession!!.position
        // The peer joins the app's user's call, with the app's user as both owner and inviter.
        peer.join(callId, me.id, me.id)
        peer.engine.pause()
        idleUntil { manager.state == CallState.ACCEPTED && peer.call.session.isAccepted }
        // Ringback stops once the call is accepted.
        assertTrue(manager.ringtonePlayer == null)

        // Each side hears the other's microphone go off.
        screen.layoutButtons.buttonMicOff.performClick()
        // Muting is seen on the peer's side as Audio leaving the app's user's activeSignals, not
        // only as the button state.
        idleUntil { MediaType.Audio !in peer.call.session.getUserInfo(me.id.toString()).activeSignals }
        assertTrue(screen.layoutButtons.buttonMicOff.isActivated)
        // A role set holding only Role.Me on the peer's engine is what makes the mute icon show on
        // the app's user's screen.
        peer.engine.updateRoles(setOf(Role.Me))
        idleUntil { screen.layoutCallUserVoice.imageMute.isShown }
        // The speaker toggles; the timer counts.
        val speaker = screen.layoutButtons.buttonSpeakerOn.isActivated
        screen.layoutButtons.buttonSpeakerOn.performClick()
        assertEquals(!speaker, screen.layoutButtons.buttonSpeakerOn.isActivated)
        // The pattern matches 00:01 to 00:09, so at least one second has been counted since the
        // call was accepted.
        idleUntil { screen.textCallStatus.text.matches(Regex("00:0[1-9]")) }

        // The callee hangs up: the caller's call ends, on the server too, and the screen closes.
        peer.hangUp()
        idleUntil { manager.state == CallState.IDLE }
        // The screen finishes a moment after the manager goes IDLE, so one more tick is needed
        // before isFinishing is checked.
        idleFor(1)
        assertTrue(voice.isFinishing)
        // The !! fails the test if the server never recorded the call.
        assertFalse(TestApp.server.read { it.calls[callId]!!.active })
        idleUntil { manager.canStartCall() }
    }

    /** Incoming: the invite push rings the screen; the app's user accepts, then hangs up; both sides end. */
    @Test
    fun incomingVoiceCallByPush() {
        val roomId = room()
        // The peer owns this call; video = false makes it a voice call.
        val callId = peer.sendCallMessage(roomId, video = false)
        // The peer joins first as owner, naming the app's user as invitee, so there is a session
        // to answer.
        peer.join(callId, peer.user.id, me.id)
        peer.api.inviteUsersToCall(listOf(me.id), callId).blockingAwait()
        // The push is handed to the app directly; this alone moves the manager to INCOMING.
        deliverPush(me.id, "invite_call")
        idleUntil { manager.state == CallState.INCOMING && manager.ringtonePlayer != null }
        val voice = Robolectric.buildActivity(VoiceActivity::class.java, started(app, VoiceActivity::class.java)).setup().get()
        val screen = ComposedPanelBinding.bind(content(voice))
        assertEquals(voice.getString(R.string.incoming_call), screen.textCallStatus.text)
        // The app's user appears in the peer's session before accepting, so acceptance is the only
        // step left.
        idleUntil { peer.call.session.joinedUserIds.contains(me.id.toString()) }

        screen.layoutButtons.buttonAccept.performClick()
        idleUntil { manager.state == CallState.ACCEPTED && peer.call.session.isAccepted }
        // After accepting, the controls switch from answer to in-call buttons.
        assertTrue(screen.layoutButtons.buttonMicOff.isShown && !screen.layoutButtons.buttonAccept.isShown)

        screen.layoutButtons.buttonHang.performClick()
        // The hang-up must reach the peer too: its session is torn down, not just the local state.
        idleUntil { manager.state == CallState.IDLE && !peer.call.session.isInitialized }
        idleFor(1)
        assertTrue(voice.isFinishing)
        assertFalse(TestApp.server.read { it.calls[callId]!!.active })
    }

    /** A video call: local and remote video views, camera switch, each side sees the other's video go off. */
    @Test
    fun videoCallFromChat() {
        val chat = openChat(talk(room()))
        callMenu(chat, 1)
        idleUntil { manager.state == CallState.CONNECTED }
        val video = Robolectric.buildActivity(VideoActivity::class.java, started(chat, VideoActivity::class.java)).setup().get()
        val buttons = TwoColumnPanelBinding.bind(content(video)).layoutButtons
        // A function rather than a value, since surface views are added as the call progresses.
        fun surfaces() = views(video.window.decorView).filterIsInstance<SurfaceView>()
        // One surface before the peer joins: the local camera view.
        idleUntil { surfaces().size == 1 }

        peer.join(manager.activeSession!!.position, me.id, me.id, video = true)
        peer.engine.setCameraEnabled(true)
        peer.engine.pause()
        // Accepting adds the remote video, giving two surfaces.
        idleUntil { manager.state == CallState.ACCEPTED && surfaces().size == 2 }
        // With two surfaces this picks the first, the one that is not last in view order.
        val remote = surfaces().first { it !== surfaces().last() }
        idleUntil { remote.visibility == View.VISIBLE }
        buttons.buttonSwitchCamera.performClick()

        // The peer turns the camera off: the app's user sees the remote video hidden.
        peer.engine.setRoles(setOf(Role.Me))
        idleUntil { remote.visibility != View.VISIBLE }
        // The app's user turns the camera off: the peer learns it.
        idleUntil { MediaType.Video in peer.call.session.getUserInfo(me.id.toString()).activeSignals }
        buttons.buttonVideo.performClick()
        idleUntil { MediaType.Video !in peer.call.session.getUserInfo(me.id.toString()).activeSignals }

        // Ends the call so the manager is left IDLE for the next test.
        peer.hangUp()
        idleUntil { manager.state == CallState.IDLE }
    }

    /** The call menu's checks: talk first, and a user who blocked the caller can't be called. */
    @Test
    fun callMenuChecks() {
        val roomId = room()
        val chat = openChat(roomId)
        // A null action only opens the menu: before the users have talked, it shows an error
        // dialog instead of the sheet.
        callMenu(chat, null)
        assertTrue(dialogTexts().contains(chat.getString(R.string.error_chat_call_unavailable)))

        // Talking now makes calls possible, but the block added next is checked on the following
        // attempt.
        talk(roomId)
        peer.api.blockUser(me.id).blockingAwait()
        // A fresh chat is opened so that its menu reflects both the messages and the block.
        callMenu(openChat(roomId), 0)
        idleUntil { dialogTexts().contains(chat.getString(R.string.core_call_warning_message_opponent_voice_disabled_title)) }
        assertEquals(CallState.IDLE, manager.state)
        // No call is created on the server when the callee has blocked the caller.
        assertTrue(TestApp.server.read { s -> s.calls.values.none { it.ownerId == me.id } })
    }

    /** One call at a time: a second call is refused while one rings; an unanswered call hangs up after a minute. */
    @Test
    fun unansweredCallTimesOutAndRefusesAnother() {
        // The call message is sent directly through the API, and the manager is then started on
        // that call.
        val callId = send(apiFor(me), room(), "call", "voice").conferenceCall!!.id
        val clock = TestScheduler()
        // The manager's timeout runs on the computation scheduler; a TestScheduler lets the minute
        // pass by hand, and @After restores it.
        RxJavaPlugins.setComputationSchedulerHandler { clock }
        // toSingleDefault turns completion into a value, so await blocks until the start finishes.
        manager.startOutgoingCall(callId, peer.user.id).toSingleDefault(0).await()
        idleUntil { manager.state == CallState.CONNECTED }

        // Another user's call arrives: refused, the running call stays.
        val other = Peer(newUser("other"))
        val otherRoom = other.api.createChatRoom(me.id, null, null).await().roomId
        val otherCall = other.sendCallMessage(otherRoom, video = false)
        other.join(otherCall, other.user.id, me.id)
        other.api.inviteUsersToCall(listOf(me.id), otherCall).blockingAwait()
        // The second invite arrives while the first call is CONNECTED.
        deliverPush(me.id, "invite_call")
        assertEquals(CallState.CONNECTED, manager.state)
        assertEquals(callId, manager.activeSession!!.position)
        // ValueSlot still holds this manager, so the second call did not replace it.
        assertSame(manager, inject<ValueSlot>().value)

        // Nobody answers within the minute: the call hangs up, on the server too.
        clock.advanceTimeBy(59, TimeUnit.SECONDS)
        idle()
        assertEquals(CallState.CONNECTED, manager.state)
        // One more second makes 60, the minute, and the call hangs up.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        idleUntil { manager.state == CallState.IDLE }
        idleUntil { !TestApp.server.read { it.calls[callId]!!.active } }
        // Ends the refused caller's call so nothing is left running on the server.
        other.hangUp()
    }

    /** The caller leaving while the app's user is still being rung resets the call. */
    @Test
    fun callerLeavingStopsTheRinging() {
        val callId = peer.sendCallMessage(room(), video = false)
        peer.join(callId, peer.user.id, me.id)
        peer.api.inviteUsersToCall(listOf(me.id), callId).blockingAwait()
        deliverPush(me.id, "invite_call")
        idleUntil { manager.state == CallState.INCOMING && manager.ringtonePlayer != null }
        // The app's user must have joined the peer's session before the peer leaves, so the leave
        // happens while ringing.
        idleUntil { peer.call.session.joinedUserIds.contains(me.id.toString()) }
        peer.hangUp()
        // Both the state and the ringtone reset when the caller leaves.
        idleUntil { manager.state == CallState.IDLE && manager.ringtonePlayer == null }
        idleUntil { manager.canStartCall() }
    }

    /**
     * Both changes are static and would otherwise carry into the next test: a paused frame clock
     * and a swapped scheduler.
     */
    @After
    fun realTime() {
        RxJavaPlugins.setComputationSchedulerHandler(null)
        ShadowChoreographer.setPaused(false)
    }

    /**
     * An empty list when no dialog has been shown.
     */
    private fun dialogTexts() = ShadowDialog.getLatestDialog()?.window?.decorView?.let { texts(it) }.orEmpty()

    /**
     * The room is created through the app's own interactor, so its local store knows it.
     */
    private fun room() = inject<ChatRoomInteractor>().createChatRoom(peer.user.id, null).await().id

    /** Calls are offered once both have talked: five messages, each side at least one. */
    private fun talk(roomId: Long) = roomId.also {
        // Three from the app's user and two from the peer: five messages, each side at least one.
        repeat(3) { send(apiFor(me), roomId) }
        repeat(2) { send(peer.api, roomId) }
    }

    private fun openChat(roomId: Long): ChatActivity {
        val chat = Robolectric.buildActivity(ChatActivity::class.java, inject<AppNavigator.IntentFactory>().getChatIntent(app, roomId)).setup().get()
        // Waits until the first of the local id range for the room equals the server's count of
        // its messages, for example 5 after talk.
        idleUntil { inject<LocalDataSource<RealmObject>>().getIdRange(roomId, me.id).first == TestApp.server.read { s -> s.messages.values.count { it.roomId == roomId }.toLong() } }
        // The chat's call message shakes its icon without end: frames then come only as the clock is stepped.
        ShadowChoreographer.setPaused(true)
        return chat
    }

    /** The chat's call menu, then the [action]th entry of its sheet (0 voice, 1 video). */
    private fun callMenu(chat: ChatActivity, action: Int?) {
        // The first Toolbar in the window is the chat's toolbar; its first menu item is the call
        // menu.
        val toolbar = views(chat.window.decorView).filterIsInstance<Toolbar>().first()
        idleUntil { toolbar.menu.size() > 0 }
        // The latest dialog is kept so that the wait below notices only a newly shown one.
        val before = ShadowDialog.getLatestDialog()
        toolbar.menu.performIdentifierAction(toolbar.menu.getItem(0).itemId, 0)
        idleUntil { ShadowDialog.getLatestDialog() !== before }
        // With no action the caller inspects whatever dialog the menu showed.
        if (action == null) return
        Thread.sleep(600) // a dialog shown within half a second of the sheet is dropped, as a user takes longer
        clickSheetAction(action)
    }
}
