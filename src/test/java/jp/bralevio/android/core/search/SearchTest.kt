/*
 * Tests the search tab of MainActivity against users created on TestApp.server. searchTab opens a
 * fresh MainActivity and selects the tab at index 1. The helpers read the UserListFragment's
 * RecyclerView adapter items directly, so results are checked by nickname without rendering rows.
 * Conditions change through the conditions screen, the refine dialog and CorePreferences, and each
 * test waits for the list to reload and drop or keep users. rowOf lays the list out so the row of
 * a given user exists to be tapped.
 */
package jp.bralevio.android.core.search

import com.elvinix.partychat.idle
import com.elvinix.partychat.tap
import com.elvinix.partychat.clickText
import com.elvinix.partychat.startedBy
import com.elvinix.partychat.all
import com.elvinix.partychat.texts
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.navigation.argsFromIntent
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.idleUntil
import com.elvinix.partychat.inject
import com.elvinix.partychat.main.MainActivity
import com.elvinix.partychat.newUser
import com.elvinix.partychat.signIn
import com.google.android.material.tabs.TabLayout
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.chat2.UserInteractor
import com.elvinix.partychat.await
import jp.bralevio.android.core.binding.FilterPanelBinding
import jp.bralevio.android.core.binding.SliderPanelBinding
import jp.bralevio.android.core.chat.ChatActivity
import jp.bralevio.android.core.common.SingleFragmentActivity
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.profile.ProfileFragment
import jp.bralevio.android.core.searchrefine.SearchRefineDialog
import jp.bralevio.common.view.MultiBindingAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The search tab, its conditions screen and refine dialog, and what a result row offers. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @Test
    fun conditionsScreenFiltersTheSearchTabAndRowsOpenProfileChatAndBlock() {
        val me = signIn(newUser("searcher"))
        // With the 25 to 40 range set below, young is expected to stay and old to drop out.
        val young = newUser("young", 2, 31)
        val old = newUser("old", 2, 71)
        val main = searchTab()
        idleUntil { nicknames(main).containsAll(listOf("young", "old")) }

        // Age is for everyone; the nickname filter is VIP only: its cover opens the purchase dialog.
        val conditions = startedBy(main) { tap(main.findViewById(com.elvinix.partychat.R.id.fab)) }
        val screen = Robolectric.buildActivity(SingleFragmentActivity::class.java, conditions).setup().get()
        // The conditions screen holds a single fragment, and the filter panel binds to its view.
        val form = FilterPanelBinding.bind(screen.supportFragmentManager.fragments.single().requireView())
        // The cover is shown because this user is not VIP.
        assertTrue(form.viewNicknameVipCover.isShown)
        tap(form.viewNicknameVipCover)
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains("Purchase dialog open"))
        ShadowDialog.getLatestDialog().dismiss()
        form.sliderAge.getThumb(0).setValue(25)
        form.sliderAge.getThumb(1).setValue(40)
        // The options item with id 0 applies the conditions and is expected to close the screen.
        shadowOf(screen).optionsMenu.performIdentifierAction(0, 0)
        idle()
        assertTrue(screen.isFinishing)
        // The tab reloads after the screen closes; old leaves the list while young stays.
        idleUntil { "old" !in nicknames(main) }
        assertTrue("young" in nicknames(main))

        // A row opens the profile; its chat button opens a chat room; its report button offers block.
        val profile = startedBy(main) { tap(rowOf(main, "young")) }.argsFromIntent<SingleFragmentActivity.Args>()
        // The captured intent decodes to SingleFragmentActivity args whose arguments are the
        // profile's args, carrying the tapped user's id.
        assertEquals(young.id, (profile.arguments as ProfileFragment.Args).userId)
        val chat = startedBy(main) { tap(rowOf(main, "young").findViewById(jp.bralevio.android.core.ViewIds.negative_button)) }
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        tap(rowOf(main, "young").findViewById(jp.bralevio.android.core.ViewIds.positive_button))
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "Profile block")
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, "Button confirm block")
        // Confirming stores a block from me to young, and the blocked user is then expected to
        // leave the list.
        idleUntil { TestApp.server.read { s -> s.blocks.any { it.from == me.id && it.to == young.id } } }
        idleUntil { "young" !in nicknames(main) }
    }

    @Test
    fun refineDialogSavesTheRangeWithMinNeverAboveMax() {
        signIn(newUser("refiner"))
        newUser("fifty", 1, 50)
        val main = searchTab()
        idleUntil { "fifty" in nicknames(main) }
        // The refine dialog is what the search FAB opens when the search screen is switched off.
        main.goUserSearch()
        idle()
        // The dialog is looked up by the fragment tag equal to its class name.
        val dialog = main.supportFragmentManager.findFragmentByTag(SearchRefineDialog::class.java.name) as SearchRefineDialog
        val form = SliderPanelBinding.bind(dialog.requireView())
        form.slider.getThumb(1).setValue(40)
        // The upper thumb is set to 40 first, then the lower to 60; the saved range is 40 to 40,
        // so a lower bound above the upper one ends up equal to it.
        form.slider.getThumb(0).setValue(60)
        form.buttonSearch.performClick()
        idle()
        val prefs = inject<CorePreferences>()
        assertEquals(40 to 40, prefs.lastSearchConditionsFromAge to prefs.lastSearchConditionsToAge)
        // fifty falls outside the saved 40 to 40 range and leaves the list.
        idleUntil { "fifty" !in nicknames(main) }
    }

    @Test
    fun vipOnlyFiltersAreSentOnlyForVipUsers() {
        val me = signIn(newUser("plain"))
        newUser("other", 2, 33)
        // Conditions saved while VIP stay stored; a non-VIP search leaves them out.
        inject<CorePreferences>().lastSearchConditionsNickname = "nobody-has-this-name"
        val before = searchTab()
        // While the user is not VIP, other still appears, so the stored nickname was left out of
        // the search.
        idleUntil { "other" in nicknames(before) }
        TestApp.server.setVip(me.id, true)
        // Refreshing the profile makes the app see the VIP change before a new tab is opened.
        inject<UserInteractor>().getUserProfile(me.id).await()
        val main = searchTab()
        idleUntil { items(main).isNotEmpty() }
        // The list has loaded items, but none of them is a User: the stored nickname filter is now
        // applied.
        assertEquals(emptyList<String>(), nicknames(main))
    }

    private fun searchTab(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        idle()
        // The tab at index 1 is the one whose list these tests read.
        all(main.window.decorView).filterIsInstance<TabLayout>().first().getTabAt(1)!!.select()
        idle()
        return main
    }

    /**
     * Null until the UserListFragment and its view exist, so items returns an empty list while
     * loading.
     */
    private fun userRows(main: MainActivity): RecyclerView? = main.supportFragmentManager.fragments.filterIsInstance<UserListFragment>()
        .firstOrNull()?.view?.let(::all)?.filterIsInstance<RecyclerView>()?.firstOrNull()

    private fun items(main: MainActivity): List<Any> = (userRows(main)?.adapter as? MultiBindingAdapter)?.items ?: emptyList()

    /**
     * Users with a null nickname are left out.
     */
    private fun nicknames(main: MainActivity): List<String> = items(main).filterIsInstance<User>().mapNotNull { it.nickname }

    /**
     * Scrolls to the user's adapter position and lays the list out at 480 by 4000 so a view holder
     * exists for that position. A nickname not in the list gives position -1 and ends at the !! on
     * the holder.
     */
    private fun rowOf(main: MainActivity, nickname: String): View {
        val list = userRows(main)!!
        val position = (list.adapter as MultiBindingAdapter).items.indexOfFirst { it is User && it.nickname == nickname }
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 4000)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
