/*
 * Drives the signed-in app under Robolectric to check how ads behave when no ad is delivered, and
 * that a VIP account sees none of them. Each test creates other users so the search tab has a
 * list, signs in one user, builds MainActivity and waits on the main looper. The checks then read
 * views, the adapter's item list and the ad counters the app keeps in CorePreferences. The helpers
 * select the search tab's list, gather the texts of showing dialogs and click the nearest
 * clickable ancestor of a label.
 */
package jp.bralevio.android.core.ads

import com.elvinix.partychat.all
import com.elvinix.partychat.texts
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.idleUntil
import com.elvinix.partychat.inject
import com.elvinix.partychat.main.MainActivity
import com.elvinix.partychat.newUser
import com.elvinix.partychat.signIn
import com.google.android.gms.ads.AdView
import com.google.android.material.tabs.TabLayout
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.ads.feed.FeedAdsUtils
import jp.bralevio.android.core.binding.NativeAdLinearBinding
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.MultiBindingAdapter
import java.util.concurrent.TimeUnit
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

/** Banner, feed ads, interstitial and rewarded ads; the stand-ins give no fill; VIP turns them off. */
@RunWith(RobolectricTestRunner::class)
class AdsTest {
    /**
     * Getters rather than stored values, so each access reads the current test's application and
     * the injected preferences.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = inject<CorePreferences>()

    @Test
    fun withoutFillEveryAdPathEndsAsItsCodeSays() {
        // Three other users give the search list more than one User row, which is what searchList
        // waits for.
        repeat(3) { newUser("other$it") }
        signIn(newUser("ads", gender = 0))
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // The bottom banner is in place but stays empty.
        val banner = home.findViewById<ViewGroup>(com.elvinix.partychat.R.id.adViewContainer)
        assertTrue(banner.isShown)
        // The container's first child is the AdView; with no ad loaded it has no children of its
        // own.
        assertEquals(0, (banner.getChildAt(0) as AdView).childCount)

        // The search tab's list carries feed ad rows, which show nothing.
        val list = searchList(home)
        // Feed ad rows are FeedAdsUtils entries among the adapter's items, so the row's position
        // is looked up by type and not assumed.
        val adAt = (list.adapter as MultiBindingAdapter).items.indexOfFirst { it is FeedAdsUtils }
        list.scrollToPosition(adAt)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS) // lets the list lay out
        val adRow = NativeAdLinearBinding.bind(list.findViewHolderForAdapterPosition(adAt)!!.itemView)
        assertFalse(adRow.layoutFiveAd.isShown || adRow.viewAdMobNativeAd.isShown)
        assertTrue(texts(adRow.root).all { it.isEmpty() })

        // The profile visit that reaches the threshold loads an interstitial; no fill keeps the count.
        prefs.adsInterstitialProfileVisitCount = InterstitialAdCause.PROFILE_VISIT.baseThreshold - 1
        // Drains every activity already started, so the next one peeked after the click is the
        // profile.
        while (shadowOf(app).nextStartedActivity != null) Unit
        Thread.sleep(1100) // past the navigator's throttle (home opened the terms at start)
        val userRow = (list.adapter as MultiBindingAdapter).items.indexOfFirst { it is User }
        list.scrollToPosition(userRow)
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        // Clicking a User row is what makes the app start the profile screen.
        list.findViewHolderForAdapterPosition(userRow)!!.itemView.performClick()
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        val profile = shadowOf(app).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        Robolectric.buildActivity(Class.forName(profile.component!!.className) as Class<Activity>, profile).setup().visible()
        // The count reaching the threshold shows the visit was counted, which is what triggers the
        // interstitial load.
        idleUntil { prefs.adsInterstitialProfileVisitCount == InterstitialAdCause.PROFILE_VISIT.baseThreshold }
        shadowOf(Looper.getMainLooper()).idle() // delivers the no-fill answer
        // After the no-fill answer the count stays at the threshold and is not reset.
        assertEquals(InterstitialAdCause.PROFILE_VISIT.baseThreshold, prefs.adsInterstitialProfileVisitCount)

        // Searches past the reward limit: the reward dialog; its video ad has no fill, and the limit is reset.
        prefs.adsRewardUserSearchCount = RewardCause.USER_SEARCH.threshold
        home.findViewById<View>(com.elvinix.partychat.R.id.fab).performClick()
        idleUntil { shown().contains(app.getString(StringRes.rewardUserSearchTitle)) }
        clickText(ShadowDialog.getLatestDialog().window!!.decorView, app.getString(StringRes.core_watch_video_ad))
        idleUntil { shown().contains(app.getString(StringRes.core_error_no_video_ads)) }
        // After the no-video-ads error, the search count is back at zero.
        assertEquals(0, prefs.adsRewardUserSearchCount)
    }

    @Test
    fun vipUserGetsNoAds() {
        repeat(3) { newUser("other$it") }
        val me = newUser("vipads", gender = 0)
        TestApp.server.setVip(me.id, true)
        signIn(me)
        val home = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val list = searchList(home)
        assertFalse(home.findViewById<View>(com.elvinix.partychat.R.id.adViewContainer).isShown)
        // VIP keeps feed ad rows out of the list's items altogether, not just hidden.
        assertFalse((list.adapter as MultiBindingAdapter).items.any { it is FeedAdsUtils })

        // The reward limit does not apply: the search opens.
        prefs.adsRewardUserSearchCount = RewardCause.USER_SEARCH.threshold
        while (shadowOf(app).nextStartedActivity != null) Unit
        Thread.sleep(1100) // past the navigator's throttle (home opened the terms at start)
        home.findViewById<View>(com.elvinix.partychat.R.id.fab).performClick()
        idleUntil { shadowOf(app).peekNextStartedActivity() != null }
        // No dialog is showing: the search was started directly, without the reward dialog.
        assertTrue(shown().isEmpty())
    }

    /** Selects the search tab and waits for its user list. */
    private fun searchList(home: MainActivity): RecyclerView {
        // Tab index 1 is the search tab.
        all(home.window.decorView).filterIsInstance<TabLayout>().first().getTabAt(1)!!.select()
        var list: RecyclerView? = null
        idleUntil {
            list = all(home.window.decorView).filterIsInstance<RecyclerView>()
                .firstOrNull { it.isShown && ((it.adapter as? MultiBindingAdapter)?.items?.count { i -> i is User } ?: 0) > 1 }
            list != null
        }
        return list!!
    }

    /**
     * Only dialogs still showing count, and only the texts of views that are shown in them.
     */
    private fun shown() = ShadowDialog.getShownDialogs().filter { it.isShowing }.flatMap { texts(it.window!!.decorView) }

    private fun clickText(root: View, text: String) {
        var v: View? = all(root).first { it is TextView && it.text.toString() == text }
        // Walks up from the label to the first ancestor with a click listener, because the text
        // view itself often carries none; the !! fails if no ancestor has one.
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        v!!.performClick()
    }
}
