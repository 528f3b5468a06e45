/*
 * Tests following on the followers and follow-request screens, checking each result on the server.
 * Users act through call. The screen comes from the app's intent factory and is built as the
 * activity class its component names. row scrolls a user's entry into view, lays the list out and
 * binds its item, so its buttons can be tapped. follows reads a follow's state as null for none,
 * false for an accepted follow and true for a pending request.
 */
package jp.bralevio.android.core.follow

import com.elvinix.partychat.idle
import com.elvinix.partychat.tap
import com.elvinix.partychat.call
import com.elvinix.partychat.clickText
import com.elvinix.partychat.all
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import backend.Store
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.idleUntil
import com.elvinix.partychat.inject
import com.elvinix.partychat.newUser
import com.elvinix.partychat.signIn
import jp.bralevio.android.core.binding.BarrierListBinding
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.AppNavigator
import jp.bralevio.android.core.common.SingleFragmentActivity
import jp.bralevio.android.core.followrequest.FollowRequestsActivity
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.MultiBindingAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Follow and unfollow, the followers/followings lists with their search box, follow requests. */
@RunWith(RobolectricTestRunner::class)
class FollowTest {
    @Test
    fun followersListFollowsBackUnfollowsAfterConfirmAndSearches() {
        val me = signIn(newUser("star"))
        val alpha = newUser("fan alpha")
        val beta = newUser("fan beta")
        // Two fans follow the signed-in user before the followers screen opens.
        call(alpha.id, "POST", "v2/users/${me.id}/follow")
        call(beta.id, "POST", "v2/users/${me.id}/follow")
        val screen = open(inject<AppNavigator.IntentFactory>().followUsersIntent(app(), false, inject<UserInteractor>().currentUser))
        idleUntil { nicknames(screen).containsAll(listOf("fan alpha", "fan beta")) }

        // Follow back: the fan is public, so the follow is made at once and the button reads
        // "Following".
        tap(row(screen, "fan alpha").layoutActionButton.actionButton)
        idleUntil { follows(me, alpha) == false }
        assertEquals("Following", row(screen, "fan alpha").layoutActionButton.textView.text.toString())
        // Tapping again only opens the confirm dialog; the follow stays until "Unfollow" is chosen
        // in it.
        tap(row(screen, "fan alpha").layoutActionButton.actionButton)
        assertTrue(follows(me, alpha) == false)
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "Unfollow")
        idleUntil { follows(me, alpha) == null }

        // The screen has exactly one EditText. The search runs on the editor's search action,
        // after the looper's clock moves half a second.
        val search = all(screen.window.decorView).filterIsInstance<EditText>().single()
        search.setText("beta")
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        idleUntil { nicknames(screen) == listOf("fan beta") }
    }

    @Test
    fun followRequestAcceptedThenFollowedBack() {
        val me = private(newUser("private star"))
        val asker = newUser("asker")
        call(asker.id, "POST", "v2/users/${me.id}/follow")
        signIn(me)
        val screen = open(inject<AppNavigator.IntentFactory>().followRequestsIntent(app()))
        idleUntil { "asker" in nicknames(screen) }
        // Accepting makes asker's follow active; asker is public, so following back is active at
        // once as well.
        tap(row(screen, "asker").imageAccept)
        idleUntil { follows(asker, me) == false }
        tap(row(screen, "asker").layoutActionButton.actionButton)
        idleUntil { follows(me, asker) == false }
    }

    @Test
    fun followingAPrivateUserMakesARequestAndARejectedRequestIsDropped() {
        val me = private(newUser("picky"))
        val shy = private(newUser("shy"))
        val pushy = newUser("pushy")
        call(shy.id, "POST", "v2/users/${me.id}/follow")
        call(pushy.id, "POST", "v2/users/${me.id}/follow")
        signIn(me)
        val screen = open(inject<AppNavigator.IntentFactory>().followRequestsIntent(app()))
        idleUntil { nicknames(screen).containsAll(listOf("shy", "pushy")) }
        // Rejecting deletes the request on the server and hides that row's reject button.
        tap(row(screen, "pushy").imageReject)
        idleUntil { follows(pushy, me) == null }
        assertFalse(row(screen, "pushy").imageReject.isShown)

        tap(row(screen, "shy").imageAccept)
        idleUntil { follows(shy, me) == false }
        // shy is private, so following back leaves a pending request (true).
        tap(row(screen, "shy").layoutActionButton.actionButton)
        idleUntil { follows(me, shy) == true }
    }

    private fun app() = RuntimeEnvironment.getApplication()

    /**
     * Makes the user private on the server and returns the same user, so calls can be chained.
     */
    private fun private(user: Store.User) = user.also { TestApp.server.read { s -> s.users[user.id]!!.isPrivate = true } }

    /** Whether [from] follows [to] on the server: null no, false yes, true only requested. */
    private fun follows(from: Store.User, to: Store.User): Boolean? =
        TestApp.server.read { s -> s.follows.firstOrNull { it.from == from.id && it.to == to.id }?.pending }

    /**
     * The activity class is loaded from the intent's component name, so any screen the factory
     * targets can be built.
     */
    private fun open(intent: android.content.Intent): Activity {
        val screen = Robolectric.buildActivity(
            Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent
        ).setup().visible().get()
        idle()
        return screen
    }

    /**
     * The user list is the first RecyclerView whose adapter is a MultiBindingAdapter.
     */
    private fun list(screen: Activity) = all(screen.window.decorView).filterIsInstance<RecyclerView>().first { it.adapter is MultiBindingAdapter }

    private fun nicknames(screen: Activity) =
        (list(screen).adapter as MultiBindingAdapter).items.filterIsInstance<User>().mapNotNull { it.nickname }

    private fun row(screen: Activity, nickname: String): BarrierListBinding {
        val list = list(screen)
        // If no user has the nickname, the position is -1 and no view holder is found, so `!!`
        // fails the test.
        val position = (list.adapter as MultiBindingAdapter).items.indexOfFirst { it is User && it.nickname == nickname }
        list.scrollToPosition(position)
        idle()
        // Lays the list out at 480×800 after the scroll, so the item at the position is bound
        // before its view is read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return BarrierListBinding.bind(list.findViewHolderForAdapterPosition(position)!!.itemView)
    }
}
