/*
 * Robolectric tests for the search tab's hima strip and the hima users grid, run against the
 * in-process TestApp.server. Each test signs a user in, opens MainActivity on its second tab
 * through searchTab, and finds the strip as the RecyclerView whose first adapter item is a
 * CooldownController. Taps go through holder, which forces a layout so that the wanted row exists
 * as a view before it is clicked. After each tap the test reads the server state inside
 * TestApp.server.read to confirm what was posted, and reads the adapters' UserWrapper items to
 * confirm what is shown.
 */
package jp.bralevio.android.core.hima

import com.elvinix.partychat.idle
import com.elvinix.partychat.tap
import com.elvinix.partychat.call
import com.elvinix.partychat.startedBy
import com.elvinix.partychat.all
import com.elvinix.partychat.texts
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.navigation.argsFromIntent
import app.navigation.dialog.CooldownController
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.idleUntil
import com.elvinix.partychat.inject
import com.elvinix.partychat.main.MainActivity
import com.elvinix.partychat.newUser
import com.elvinix.partychat.signIn
import com.google.android.material.tabs.TabLayout
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.common.SingleFragmentActivity
import jp.bralevio.android.core.common.UserWrappersDialogFragment
import jp.bralevio.android.core.model.UserWrapper
import jp.bralevio.android.core.profile.ProfileFragment
import jp.bralevio.common.view.MultiBindingAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** "Free to talk" (hima) from the search tab's strip, and the hima users grid. */
@RunWith(RobolectricTestRunner::class)
class HimaTest {
    @Test
    fun himaNowPutsMeFirstInTheStripAndTheGridPages() {
        // Only the signed-in user acts through the app. The other user posts hima straight to the
        // server, so the strip shows that user before the signed-in user has posted anything.
        val me = signIn(newUser("idler"))
        val bored = newUser("bored")
        call(bored.id, "POST", "v1/users/hima")
        val main = searchTab()
        idleUntil { stripUsers(main).contains(bored.id) }

        // Position 0 of the strip is the CooldownController item, and tapping it posts hima. The
        // test first waits for a server hima entry whose index 1 is the signed-in user's id, and
        // then for the strip to list that user first.
        tap(holder(strip(main), 0))
        idleUntil { TestApp.server.read { s -> s.hima.any { it[1] == me.id } } }
        idleUntil { stripUsers(main).firstOrNull() == me.id }

        // A user in the strip opens the users pager; "more" opens the grid.
        tap(holder(strip(main), 1 + stripUsers(main).indexOf(bored.id)))
        // The users dialog may be attached to the activity or nested in a fragment's child
        // manager, so both levels are searched, one level deep.
        assertTrue(main.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .any { it is UserWrappersDialogFragment })
        // The 55 extra users push the hima list past the 50 rows the grid is first waited for, so
        // reaching the end must load a further page.
        val others = (1..55).map { newUser("grid$it").also { u -> call(u.id, "POST", "v1/users/hima") }.id }
        // The strip's last item is the "more" entry, and startedBy captures the intent its tap
        // starts.
        val grid = startedBy(main) { tap(holder(strip(main), (strip(main)!!.adapter as MultiBindingAdapter).items.lastIndex)) }
        // Robolectric records started activities instead of launching them, so the grid's intent
        // is replayed into a SingleFragmentActivity by hand.
        val screen = Robolectric.buildActivity(SingleFragmentActivity::class.java, grid).setup().visible().get()
        val list = all(screen.supportFragmentManager.fragments.filterIsInstance<jp.bralevio.android.core.himausers.UserListFragment>().single().requireView()).filterIsInstance<RecyclerView>().first()
        idleUntil { wrappers(list).size >= 50 }
        // Laying out the last row of the first page is what makes the list ask for the next page;
        // the wait below only passes once that page has been appended.
        holder(list, wrappers(list).lastIndex)
        idleUntil { wrappers(list).size > 50 }
        val ids = wrappers(list).map { it.id }
        // Equal only if no wrapper id appears twice across the joined pages.
        assertEquals(ids.distinct(), ids)
        // The check is one-way: the grid may also hold the two earlier users, but it must contain
        // every one of the 55 extra users.
        assertTrue(wrappers(list).map { it.user!!.id }.containsAll(others))

        // The first grid row opens a ProfileFragment inside a SingleFragmentActivity, and its Args
        // must carry that row's user id.
        val profile = startedBy(screen) { tap(holder(list, 0)) }.argsFromIntent<SingleFragmentActivity.Args>()
        assertEquals(wrappers(list)[0].user!!.id, (profile.arguments as ProfileFragment.Args).userId)
    }

    @Test
    fun himaNowWaits30SecondsAndReportsTheDailyQuota() {
        // Four posts are made before sign-in, so the app's own tap is the fifth post, and the
        // server then holds 5 himaTimes for this user.
        val me = newUser("eager")
        repeat(4) { call(me.id, "POST", "v1/users/hima") }
        signIn(me)
        val main = searchTab()
        idleUntil { strip(main) != null }
        tap(holder(strip(main), 0))
        idleUntil { TestApp.server.read { it.users[me.id]!!.himaTimes.size } == 5 }
        idleUntil { stripUsers(main).firstOrNull() == me.id }

        // Within 30 s a tap does nothing; after them the server's quota answer shows its dialog.
        tap(holder(strip(main), 0))
        // The sleep and idle give a wrongly sent post time to reach the server. A count still at
        // 5, with no dialog showing, means the tap inside the 30 s window did nothing.
        Thread.sleep(300)
        idle()
        assertEquals(5, TestApp.server.read { it.users[me.id]!!.himaTimes.size })
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing)
        // Moving the stored last-post time back 31 s clears the 30 s window without waiting. The
        // next tap reaches the server, which refuses it with the quota message shown in a dialog,
        // and the count stays at 5.
        inject<CorePreferences>().lastHimaNowPostedTimeMillis -= 31_000
        tap(holder(strip(main), 0))
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Error quota limit exceeded"))
        assertEquals(5, TestApp.server.read { it.users[me.id]!!.himaTimes.size })
    }

    /**
     * Each idle lets the activity's start-up work and then the tab switch's fragment work finish
     * before the caller looks for views.
     */
    private fun searchTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        idle()
        all(main.window.decorView).filterIsInstance<TabLayout>().first().getTabAt(1)!!.select()
        idle()
        return main
    }

    /**
     * Returns null until an adapter whose first item is a CooldownController is attached.
     */
    private fun strip(main: MainActivity): RecyclerView? = all(main.window.decorView).filterIsInstance<RecyclerView>()
        .firstOrNull { (it.adapter as? MultiBindingAdapter)?.items?.firstOrNull() is CooldownController }

    /**
     * Keeps only the UserWrapper items, skipping the cooldown and "more" entries. Returns an empty
     * list while the strip is absent.
     */
    private fun stripUsers(main: MainActivity): List<Long> =
        ((strip(main)?.adapter as? MultiBindingAdapter)?.items ?: emptyList()).filterIsInstance<UserWrapper>().map { it.user!!.id }

    private fun wrappers(list: RecyclerView) = (list.adapter as MultiBindingAdapter).items.filterIsInstance<UserWrapper>()

    /** The row at [position], scrolled to and laid out (which also lets the list ask for its next page). */
    private fun holder(list: RecyclerView?, position: Int): View {
        // A page arriving meanwhile rebinds the rows: lay them out again.
        repeat(5) {
            // No real frame lays the list out under Robolectric, so it is measured and laid out at
            // a fixed 480 by 800 to make the scrolled-to row bind.
            list!!.scrollToPosition(position)
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 480, 800)
            // Idling after the row is found lets the work started by binding it run, such as a
            // request for the next page.
            list.findViewHolderForAdapterPosition(position)?.let { idle(); return it.itemView }
            idle()
        }
        // After five tries the error names the row and the visible range; for example, "no row at
        // 60 0-12" means rows 0 to 12 were bound.
        error("no row at $position " + (list!!.layoutManager as LinearLayoutManager).let { it.findFirstVisibleItemPosition().toString() + "-" + it.findLastVisibleItemPosition() })
    }
}
