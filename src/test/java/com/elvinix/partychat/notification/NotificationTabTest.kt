/*
 * Robolectric tests that drive the real MainActivity against the in-process TestApp.server to
 * check the notifications tab. The first test seeds follow, like and reply activity plus 55
 * profile visits. It then checks which screen each activity row starts, that footprints page in
 * without repeats, that re-tapping the shown tab scrolls to the top, and that the selected tab
 * survives a view rebuild. The second test hosts the list of the user's own visits and checks that
 * deleting a row is refused until the user is VIP. The private helpers find a fragment's
 * RecyclerView, read its MultiBindingAdapter items and force a fixed layout, so that rows exist to
 * tap.
 */
package com.elvinix.partychat.notification

import com.elvinix.partychat.idle
import com.elvinix.partychat.tap
import com.elvinix.partychat.call
import com.elvinix.partychat.clickText
import com.elvinix.partychat.startedBy
import com.elvinix.partychat.all
import com.elvinix.partychat.texts
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.fragment.app.Fragment
import app.navigation.argsFromIntent
import app.navigation.attachArgs
import com.elvinix.partychat.await
import com.elvinix.partychat.inject
import jp.bralevio.android.core.binding.ConstraintButtonBinding
import jp.bralevio.android.core.chat2.UserInteractor
import org.robolectric.shadows.ShadowDialog
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.idleUntil
import com.elvinix.partychat.main.MainActivity
import com.elvinix.partychat.newUser
import com.elvinix.partychat.signIn
import com.elvinix.partychat.databinding.FragmentNotificationBinding
import com.google.android.material.tabs.TabLayout
import jp.bralevio.android.core.activitylist.ActivityListFragment
import jp.bralevio.android.core.common.SingleFragmentActivity
import jp.bralevio.android.core.follow.FollowUsersFragment
import jp.bralevio.android.core.followrequest.FollowRequestsActivity
import jp.bralevio.android.core.model.Activity as UserActivity
import jp.bralevio.android.core.model.Footprint
import jp.bralevio.android.core.notification.footprint.FootprintFragment
import jp.bralevio.android.core.profile.ProfileFragment
import jp.bralevio.android.core.timeline.ConversationActivity
import jp.bralevio.common.view.MultiBindingAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The notifications tab, its activity list and its footprints list. */
@RunWith(RobolectricTestRunner::class)
class NotificationTabTest {
    @Test
    fun activityRowsOpenTheirTargetsAndFootprintsPage() {
        val me = signIn(newUser("popular"))
        val post = TestApp.server.addPost(me.id, "my post", null)
        val fan = newUser("fan")
        call(fan.id, "POST", "v2/users/${me.id}/follow")
        call(fan.id, "POST", "v2/posts/like?post_ids%5B%5D=${post.id}")
        val reply = TestApp.server.addPost(fan.id, "nice", post.id)
        // Each visitor reads my profile to leave one footprint; 55 visitors is more than one
        // 50-row page, so the rest can only appear once a second page loads.
        val visitors = (1..55).map { newUser("visitor$it").also { v -> call(v.id, "GET", "v2/users/${me.id}") } }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        idle()
        // Selects the fourth tab, by index, so this depends on MainActivity's tab order; the
        // activity list is then looked up among the child fragments.
        all(main.window.decorView).filterIsInstance<TabLayout>().first().getTabAt(3)!!.select()
        idle()
        val activities = list(main, ActivityListFragment::class.java)
        // Rows arrive asynchronously, so the test waits until all three seeded types are listed
        // before it taps any of them.
        idleUntil { types(activities).containsAll(listOf("follow", "like", "reply")) }

        // If no row has the type, indexOfFirst gives -1 and holder fails after its retries, with
        // the visible range in the message.
        fun rowOf(type: String) = holder(activities, items(activities).indexOfFirst { (it as? UserActivity)?.type == type })
        // A reply row opens the reply post itself, while a like row opens the liked post; the 0
        // default makes a missing extra fail the assertion.
        assertEquals(reply.id, startedBy(main) { tap(rowOf("reply")) }.getLongExtra("post_id", 0))
        assertEquals(post.id, startedBy(main) { tap(rowOf("like")) }.getLongExtra("post_id", 0))
        // A follow row opens a SingleFragmentActivity, and its args name FollowUsersFragment as
        // the hosted fragment.
        val followers = startedBy(main) { tap(rowOf("follow")) }.argsFromIntent<SingleFragmentActivity.Args>()
        assertEquals(FollowUsersFragment::class.java.name, followers.fragmentTag)

        // Footprints: the visitors, 50 a page; a row opens the visitor's profile.
        val tabs = FragmentNotificationBinding.bind(main.supportFragmentManager.fragments.first { it is NotificationFragment }.requireView())
        tap(tabs.buttonFootprint)
        val footprints = list(main, FootprintFragment::class.java)
        idleUntil { visitors(footprints).size >= 50 }
        // Laying out the last row lets the list ask for its next page; the following wait needs
        // every one of the 55 visitors.
        holder(footprints, items(footprints).lastIndex)
        idleUntil { visitors(footprints).containsAll(visitors.map { it.id }) }
        // The list equals its distinct copy only if no visitor appears twice across the two pages.
        assertEquals(visitors(footprints).distinct(), visitors(footprints))
        val first = items(footprints).indexOfFirst { it is Footprint }
        val profile = startedBy(main) { tap(holder(footprints, first)) }.argsFromIntent<SingleFragmentActivity.Args>()
        assertEquals(visitors(footprints)[0], (profile.arguments as ProfileFragment.Args).userId)

        // Tapping the shown tab again scrolls its own list back to the top.
        holder(footprints, items(footprints).lastIndex)
        tap(tabs.buttonFootprint)
        // A layout pass is needed before findFirstVisibleItemPosition reports the new scroll
        // position.
        layout(footprints)
        assertEquals(0, (footprints.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())

        // When the page's view is made again (as the pager does) on the tab it opens with, that tab stays marked.
        tap(tabs.buttonActivity)
        val page = main.supportFragmentManager.fragments.first { it is NotificationFragment }
        // Detach and then attach destroys and rebuilds the fragment's view while keeping the same
        // fragment instance.
        main.supportFragmentManager.beginTransaction().detach(page).commitNow()
        main.supportFragmentManager.beginTransaction().attach(page).commitNow()
        assertTrue(FragmentNotificationBinding.bind(page.requireView()).buttonActivity.isSelected)
    }

    @Test
    fun deletingAFootprintIsForVipUsersOnly() {
        val me = signIn(newUser("visitor"))
        val host = newUser("host")
        // Reading the host's profile as me records one visit, which left() counts on the server.
        inject<UserInteractor>().getUserProfile(host.id).await()
        fun left() = TestApp.server.read { s -> s.footprints.count { it.visitorId == me.id && it.visitedId == host.id } }
        assertEquals(1, left())
        // The list of one's own visits, whose rows delete; no screen of this app shows it, so it is hosted here.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        main.supportFragmentManager.beginTransaction()
            .add(android.R.id.content, FootprintFragment().attachArgs(FootprintFragment.Args(true))).commitNow()
        val visits = list(main.supportFragmentManager.fragments.first { it is FootprintFragment })
        idleUntil { visitors(visits) == listOf(host.id) }
        // A function, not a value, because rows can be rebound between taps; each call finds the
        // first Footprint row afresh.
        fun delete() = ConstraintButtonBinding.bind(holder(visits, items(visits).indexOfFirst { it is Footprint })).buttonAction

        tap(delete())
        // A non-VIP tap shows a purchase dialog instead of deleting.
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Purchase button"))
        ShadowDialog.getLatestDialog().dismiss()
        // Gives delayed work time to run before idling, so the unchanged count shows that nothing
        // was deleted late.
        Thread.sleep(300)
        idle()
        assertEquals(1, left())
        // The server refuses it too.
        val refused = inject<UserInteractor>().deleteFootprint(visits.let { items(it).filterIsInstance<Footprint>().single() }).test()
        idleUntil { refused.errorCount() == 1 }

        TestApp.server.setVip(me.id, true)
        // Reloads my own profile after setVip, so the client sees the new VIP flag before the next
        // tap.
        inject<UserInteractor>().getUserProfile(me.id).await()
        tap(delete())
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "Delete footprint")
        // Checks both sides: the server record is gone and the row has left the list.
        idleUntil { left() == 0 && visitors(visits).isEmpty() }
    }

    /**
     * mapNotNull skips any item that is not an activity.
     */
    private fun types(list: RecyclerView) = items(list).mapNotNull { (it as? UserActivity)?.type }

    private fun visitors(list: RecyclerView) = items(list).mapNotNull { (it as? Footprint)?.user?.id }

    private fun list(main: MainActivity, type: Class<*>): RecyclerView {
        // Searches the child fragments of every top-level fragment, and waits until the match has
        // a view, because the next step calls requireView.
        idleUntil { main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.any { type.isInstance(it) && it.view != null } }
        return list(main.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }.first { type.isInstance(it) })
    }

    /**
     * Takes the first RecyclerView that all() yields under the fragment's view.
     */
    private fun list(fragment: Fragment) = all(fragment.requireView()).filterIsInstance<RecyclerView>().first()

    private fun items(list: RecyclerView) = (list.adapter as MultiBindingAdapter).items

    /** The row at [position], scrolled to and laid out (which also lets the list ask for its next page). */
    private fun holder(list: RecyclerView?, position: Int): View {
        // A page arriving meanwhile rebinds the rows: lay them out again.
        repeat(5) {
            list!!.scrollToPosition(position)
            layout(list)
            // Idles once more after finding the row, so a page request set off by this layout can
            // be served.
            list.findViewHolderForAdapterPosition(position)?.let { idle(); return it.itemView }
            idle()
        }
        error("no row at $position " + (list!!.layoutManager as LinearLayoutManager).let { it.findFirstVisibleItemPosition().toString() + "-" + it.findLastVisibleItemPosition() })
    }

    private fun layout(list: RecyclerView) {
        // Measures exactly 480x800 px so layout does not depend on the window; only rows within
        // that height are bound, which is why holder scrolls first.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
    }
}
