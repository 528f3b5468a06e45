/*
 * Runs group calls end to end: the app, signed in as one user, against the test server, with Peer
 * objects acting as the other participants in the same process. Setup grants audio and camera
 * permissions, signs in and fetches the app config so that the timeline shows its call row. Tests
 * reach the call screens from the timeline or from the calls dialog and build each started
 * activity from its intent. They then wait on the app's controller session, the peers' sessions
 * and the server's call records. The helpers find rows in RecyclerViews, forcing a layout when
 * needed, and wait past the app's double-tap guard before each tap.
 */
package jp.bralevio.android.core.call

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.SurfaceView
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.call.CallController
import app.call.CallSession
import app.call.RoomScreen
import app.call.RoomScreen.Role
import app.navigation.putArgsToIntent
import backend.Store
import com.elvinix.partychat.content
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.await
import com.elvinix.partychat.inject
import com.elvinix.partychat.main.MainActivity
import com.elvinix.partychat.newUser
import com.elvinix.partychat.signIn
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.binding.BarrierListBinding
import jp.bralevio.android.core.binding.FrameButtonBinding
import jp.bralevio.android.core.binding.ListPanelBinding
import jp.bralevio.android.core.binding.RadioButtonBinding2
import jp.bralevio.android.core.call.invite.InviteFragment
import jp.bralevio.android.core.chat2.ConfigSyncRepository
import jp.bralevio.android.core.common.SingleFragmentActivity
import jp.bralevio.android.core.common.items.ClickableHolder
import jp.bralevio.android.core.model.Post
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.MultiBindingAdapter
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

/** Group voice/video calls from the timeline. */
@RunWith(RobolectricTestRunner::class)
class GroupCallTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var me: Store.User
    private lateinit var call: CallController

    @Before
    fun users() {
        // Gives the MediaPlayers that play ringtones and BGM during a call media info to work with
        // under Robolectric.
        mediaPlays()
        // Granted up front so that starting or joining a call does not stop at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        me = signIn(newUser("owner"))
        // The app's own CallController; its session is what the tests watch for joins and endings.
        call = inject()
        // The config an earlier start fetched: the timeline shows its call row only once the config allows it.
        inject<ConfigSyncRepository>().fetchAppConfig().await()
    }

    /** A voice call from the timeline's call menu; a guest joins; the owner mutes, locks and bans; the call ends with the last one. */
    @Test
    fun voiceCallFromTimeline() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val calls = callsRow(main)
        // Item 0 of the row is the call menu; action 0 of its sheet starts the voice call.
        tap(item(calls, 0))
        clickSheetAction(0)
        idleUntil { call.session.isInitialized }
        // Read only after the session is initialized; it is the key of the call in the server's
        // records.
        val callId = call.session.id
        // opened skips any other activity the home screen started, so this builds the call screen
        // itself.
        val screen = Robolectric.buildActivity(GroupVoiceCallActivity::class.java, opened(main, GroupVoiceCallActivity::class.java)).setup().visible().get()
        assertTrue(TestApp.server.read { it.calls[callId]!!.users.contains(me.id) })

        val peer = Peer(newUser("guest"))
        // The guest joins with audio on so that the owner has a live signal to mute.
        peer.join(callId, me.id, null, audioEnabled = true)
        idleUntil { participants(screen).contains(peer.user.id) }

        // The owner mutes the guest from the guest's menu.
        idleUntil { CallSession.MediaType.Audio in call.session.getUserInfo(peer.id).activeSignals }
        assertTrue(participantItem(screen, peer.id).isAudioOn)
        tap(participant(screen, peer.id))
        // Row 2 of the guest's menu must be the StringRes.Q6 entry before it is chosen.
        assertEquals(screen.getString(StringRes.Q6), dialogItems()[2])
        clickSheetAction(2)
        // The command arrives at the guest's engine, which then lists Role.Owner among its seat
        // roles; only after that does the owner's list show the guest muted.
        idleUntil { Role.Owner in peer.engine.getSeatRoles() }
        idleUntil { !participantItem(screen, peer.id).isAudioOn }

        // The owner locks the call.
        val buttons = ListPanelBinding.bind(content(screen)).layoutButtons
        assertTrue(buttons.buttonLock.isEnabled)
        tap(buttons.buttonLock)
        // The lock button starts a SingleFragmentActivity with the access choices; row 2 is the
        // locked choice.
        val access = Robolectric.buildActivity(SingleFragmentActivity::class.java, started(screen, SingleFragmentActivity::class.java)).setup().visible().get()
        val rows = views(access.window.decorView).filterIsInstance<RecyclerView>().first()
        tap(item(rows, 2))
        idleUntil { TestApp.server.read { it.calls[callId]!!.locked } }
        // Choosing "locked" again keeps the call locked, and the mark stays on "locked".
        tap(item(rows, 2))
        assertTrue(TestApp.server.read { it.calls[callId]!!.locked })
        // Rows 1 and 2 carry the radio marks; the chosen row is tinted with the accent colour and
        // the other with the neutral one.
        val marks = (1..2).map { RadioButtonBinding2.bind(item(rows, it)).image.imageTintList!!.defaultColor }
        assertEquals(listOf(ColorRes.neutral, ColorRes.accent).map { access.getColor(it) }, marks)

        // The owner invites a followed user not in the call (the invite screen as the navigator opens it: the call screens keep its button hidden).
        val friend = newUser("friend")
        // Following both makes the friend invitable, while the guest, already in the call, must
        // stay off the list.
        listOf(friend.id, peer.user.id).forEach { apiFor(me).followUser(it).blockingAwait() }
        // Built directly with the navigator's Args, because the call screens keep the invite
        // button hidden.
        val invite = Robolectric.buildActivity(SingleFragmentActivity::class.java, Intent(screen, SingleFragmentActivity::class.java)
            .putArgsToIntent(SingleFragmentActivity.Args(InviteFragment::class.java.name, false, null))).setup().visible().get()
        var friends: RecyclerView? = null
        // Waits for the list whose items include the friend, since the screen fills in after it
        // opens.
        idleUntil { views(invite.window.decorView).filterIsInstance<RecyclerView>().firstOrNull { (it.adapter as? MultiBindingAdapter)?.items?.any { u -> (u as? User)?.id == friend.id } == true }.also { friends = it } != null }
        val invitable = (friends!!.adapter as MultiBindingAdapter).items
        tap(BarrierListBinding.bind(item(friends!!, invitable.indexOfFirst { (it as User).id == friend.id })).layoutActionButton.root)
        // The invite reaches the friend as a server push whose payload names
        // conference_call_invite.
        idleUntil { TestApp.server.pushes(friend.id).any { it["default"]!!.contains("conference_call_invite") } }
        assertTrue(invitable.none { (it as User).id == peer.user.id })

        // The owner bans the guest: the guest is put out of the call and can't come back.
        tap(participant(screen, peer.id))
        // Row 1 of the guest's menu must be the StringRes.J6 entry before it is chosen.
        assertEquals(screen.getString(StringRes.J6), dialogItems()[1])
        Thread.sleep(600) // dialogs are throttled to one per half second
        clickSheetAction(1)
        // The ban only goes ahead after the confirming alert's positive button.
        confirm()
        // Both effects are required: the guest's own session ends and the server records the ban.
        idleUntil { !peer.call.session.isInitialized && TestApp.server.read { it.calls[callId]!!.bannedUsers.contains(peer.user.id) } }
        idleUntil { participants(screen) == listOf(me.id) }

        // The last one leaves: the call ends on the server and the screen closes.
        tap(buttons.buttonHang)
        // Hanging up as the last one left must end the call on the server as well, not only
        // locally.
        idleUntil { !call.session.isInitialized && !TestApp.server.read { it.calls[callId]!!.active } }
        // One second of looper time lets the screen's closing run.
        idleFor(1)
        assertTrue(screen.isFinishing)
    }

    /** Others join from the calls dialog: the owner's video shows; a non-owner's mute command is ignored, the owner's applies; a kicked user leaves and is told why. */
    @Test
    fun joinFromCallsDialogAndOwnerCommands() {
        val owner = Peer(newUser("host"))
        // The call post exists on the server before the timeline loads, so the calls dialog lists
        // it with a join button.
        val callId = TestApp.server.addCallPost(owner.user.id, "vdo").callId!!
        owner.join(callId, owner.user.id, null, video = true, audioEnabled = true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        tap(joinButton(main, callId))
        confirm()
        val screen = Robolectric.buildActivity(GroupVideoCallActivity::class.java, opened(main, GroupVideoCallActivity::class.java)).setup().visible().get()
        // Joined on both sides: the app's session sees the owner, and the owner's session sees the
        // app user.
        idleUntil { call.session.joinedUserIds.containsAll(listOf(me.id.toString(), owner.id)) && owner.call.session.joinedUserIds.contains(me.id.toString()) }
        // The owner's camera is on: the screen shows its video beside the app user's own.
        owner.engine.setCameraEnabled(true)
        // Two SurfaceViews: the app user's own preview and the owner's video.
        idleUntil { views(screen.window.decorView).filterIsInstance<SurfaceView>().size == 2 }

        // Another guest's mute command is ignored; the owner's is obeyed.
        val guest = Peer(newUser("guest"))
        guest.join(callId, owner.user.id, null, video = true, audioEnabled = true)
        idleUntil { call.session.joinedUserIds.contains(guest.id) }
        // Sent by a non-owner; a second later the app's engine still lacks Role.Owner, so the
        // command was not applied.
        guest.engine.showInvite(me.id.toString())
        idleFor(1)
        // The app's RoomScreen, whose seat roles show whether a command was applied.
        val engine = inject<RoomScreen>()
        assertFalse(Role.Owner in engine.getSeatRoles())
        owner.engine.showInvite(me.id.toString())
        idleUntil { Role.Owner in engine.getSeatRoles() }

        // The owner kicks the app's user: the call ends for it, on the server too, and the reason is shown.
        owner.engine.kick(me.id.toString())
        // The kick must end the app's session and remove the app user from the server's call.
        idleUntil { !call.session.isInitialized && !TestApp.server.read { it.calls[callId]!!.users.contains(me.id) } }
        assertTrue(dialogTexts().contains(screen.getString(StringRes.y7)))
        confirm()
        idleFor(1)
        assertTrue(screen.isFinishing)
        // The owner's session also drops the app user.
        idleUntil { owner.call.session.joinedUserIds.none { it == me.id.toString() } }
        guest.hangUp(); owner.hangUp()
    }

    /** A call locked or ended after the timeline was loaded can't be joined: the server refuses and the app shows its code. */
    @Test
    fun lockedOrEndedCallCannotBeJoined() {
        val owner = Peer(newUser("host"))
        val locked = TestApp.server.addCallPost(owner.user.id, "voice").callId!!
        val ended = TestApp.server.addCallPost(owner.user.id, "voice").callId!!
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // Each call is paired with the error code the server returns for it: -315 for the locked
        // call and -310 for the ended one.
        for ((callId, code) in listOf(locked to -315, ended to -310)) {
            // The button is found while the call is still open, and the call changes on the server
            // afterwards, so the app acts on a stale timeline.
            val join = joinButton(main, callId)
            if (callId == locked) owner.api.setGroupCallLocked(locked, true).blockingAwait()
            else owner.api.finishConferenceCall(ended).blockingAwait()
            tap(join)
            confirm()
            // The app shows the server's code in parentheses in its error dialog.
            idleUntil { dialogTexts().any { it.contains("($code)") } }
            // After the refusal, neither the app's session nor the server's user list holds the
            // app user.
            assertFalse(call.session.isInitialized)
            assertFalse(TestApp.server.read { it.calls[callId]!!.users.contains(me.id) })
        }
    }

    /** The activity of [type] that [from] started (others it started meanwhile, such as the terms page, are passed over). */
    private fun opened(from: Activity, type: Class<*>): Intent {
        var found: Intent? = null
        // Each pass takes one started intent and keeps it only if its class matches, so
        // non-matching intents are dropped, not retried; once found is set, passes end at once.
        idleUntil { found != null || shadowOf(from).nextStartedActivity?.takeIf { it.component?.className == type.name }.also { found = it } != null }
        return found!!
    }

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /**
     * Empty when no dialog has been shown.
     */
    private fun dialogTexts() = ShadowDialog.getLatestDialog()?.window?.decorView?.let { texts(it) }.orEmpty()

    /** The join button of the call's page in the calls dialog opened from the home timeline's call row. */
    private fun joinButton(main: Activity, callId: Long): View {
        var row: RecyclerView? = null
        // Waits for a calls row holding a post of this call; posts maps items that are not a Post,
        // such as the call menu, to null.
        idleUntil { callsRows(main).firstOrNull { r -> posts(r).any { it?.conferenceCall?.id == callId } }.also { row = it } != null }
        tap(item(row!!, posts(row!!).indexOfFirst { it?.conferenceCall?.id == callId }))
        // Tapping the post opens the calls dialog; its first RecyclerView pages through the calls,
        // and the page is found by the same post id.
        val pager = views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<RecyclerView>().first()
        return FrameButtonBinding.bind(item(pager, posts(pager).indexOfFirst { it?.conferenceCall?.id == callId })).buttonJoin
    }

    private fun posts(list: RecyclerView) = (list.adapter as MultiBindingAdapter).items.map { it as? Post }

    /**
     * The first list backed by a MultiBindingAdapter on the call screen is taken as the
     * participant list.
     */
    private fun participantList(screen: Activity) = views(screen.window.decorView).filterIsInstance<RecyclerView>().first { it.adapter is MultiBindingAdapter }
    private fun participantItems(screen: Activity) = (participantList(screen).adapter as MultiBindingAdapter).items.map { it as CallParticipantAdapter.Item }
    private fun participants(screen: Activity) = participantItems(screen).map { it.user.id }
    private fun participantItem(screen: Activity, userId: String) = participantItems(screen).first { it.user.id.toString() == userId }
    private fun participant(screen: Activity, userId: String) =
        item(participantList(screen), participantItems(screen).indexOfFirst { it.user.id.toString() == userId })

    /** The texts of the rows of the list dialog shown last. */
    private fun dialogItems(): List<String> {
        val list = views(ShadowDialog.getLatestDialog().window!!.decorView).filterIsInstance<RecyclerView>().first()
        // Each row's shown texts joined into one string, so a row can be compared with a single
        // label.
        return (0 until list.adapter!!.itemCount).map { texts(item(list, it)).joinToString() }
    }

    /** The home timelines' rows of call posts (each begins with the call menu). */
    private fun callsRows(main: Activity) = views(main.window.decorView).filterIsInstance<RecyclerView>()
        .filter { (it.adapter as? MultiBindingAdapter)?.items?.firstOrNull() is ClickableHolder.ClickItem }

    private fun callsRow(main: Activity): RecyclerView {
        // The row appears only once the fetched config allows it, so this waits rather than
        // reading at once.
        idleUntil { callsRows(main).isNotEmpty() }
        return callsRows(main).first()
    }

    private fun item(list: RecyclerView, position: Int): View {
        // Scrolling and idling usually binds the holder; if not, a forced 1000×1000 layout does.
        list.scrollToPosition(position)
        idle()
        list.findViewHolderForAdapterPosition(position)?.let { return it.itemView }
        val exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY)
        list.measure(exactly, exactly); list.layout(0, 0, 1000, 1000)
        return checkNotNull(list.findViewHolderForAdapterPosition(position)) { "$position of ${list.adapter!!.itemCount}" }.itemView
    }

    /** Taps after the one-second guard against double taps. */
    private fun tap(v: View) {
        // Sleeps in real time, not looper time, to get past the guard.
        Thread.sleep(1100)
        v.performClick()
        idle()
    }
}
