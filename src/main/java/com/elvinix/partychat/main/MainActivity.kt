/*
 * Hosts the app's five-tab main screen: a ViewPager whose pages come from the FabSettings entries
 * in tabs, linked to a TabLayout whose icons are two-layer drawables (a selected or unselected
 * icon, plus a badge layer). Every page change runs updateTabState, which uses the selected entry
 * to drive presenter calls, the toolbar title, the floating action button, the snackbar notice,
 * the badge alphas and the ad container. Incoming intents carrying Args can jump to the
 * notification tab and one of its sub-tabs. Back presses return to the home tab before leaving.
 * setupTabs must run before anything touches the tab icons, because badge updates cast each icon
 * to LayerDrawable.
 */
package com.elvinix.partychat.main

import android.content.Intent
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.util.StateSet
import android.view.View
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.elvinix.partychat.R
import com.elvinix.partychat.databinding.ActivityMainBinding
import com.elvinix.partychat.notification.NotificationFragment
import app.navigation.AppLog
import app.navigation.argsFromIntent
import app.navigation.attachArgs
import app.navigation.hasArgs
import app.navigation.putArgsToIntent
import app.ui.drawable.tinted
import jp.bralevio.android.core.ads.AdManager
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.base.CachedFragmentPagerAdapter
import jp.bralevio.android.core.base.ListFragmentView
import jp.bralevio.android.core.chat.roomlist.ChatRoomListFragment
import jp.bralevio.android.core.common.ActivityRequest
import jp.bralevio.android.core.common.AppNavigator
import jp.bralevio.android.core.common.NoticeSnackbarController
import jp.bralevio.android.core.home.HomePresenter
import jp.bralevio.android.core.home.HomePresenterImpl
import jp.bralevio.android.core.home.HomeView
import jp.bralevio.android.core.idcardcheck.IdCardCheckPresenter
import jp.bralevio.android.core.matchcall.MatchCallEndSignalObserver
import jp.bralevio.android.core.model.AnnouncementType
import jp.bralevio.android.core.model.FabSettings
import jp.bralevio.android.core.post.PostDialog
import jp.bralevio.android.core.profile.ProfileFragment
import jp.bralevio.android.core.search.UserListFragment
import jp.bralevio.android.core.searchrefine.SearchRefineDialog
import jp.bralevio.android.core.timeline.TimelineFragment
import jp.bralevio.android.core.timeline.TimelineType
import jp.bralevio.common.view.getColorFromContext
import jp.bralevio.common.view.getContextDrawable
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setClickAction
import kotlinx.android.parcel.Parcelize
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

class MainActivity : BaseActivity(), HomeView {
    /**
     * Carried in an Intent through putArgsToIntent and argsFromIntent; target picks the tab that
     * handleIntent opens.
     */
    @Parcelize
    class Args(val target: AppNavigator.MainTab) : Parcelable

    private val adController: AdManager by inject()
    private val idCardCheck: IdCardCheckPresenter by inject { parametersOf(this) }

    /**
     * Each tab's fragment is created once with the activity and returned by its FabSettings
     * getFragment reference, so the pager adapter and onTabReselected work on the same instance.
     */
    private val fragmentTimeline = TimelineFragment().attachArgs(
        TimelineFragment.Args(TimelineType.All),
    )
    private val fragmentSearch = UserListFragment()
    private val fragmentNotification = NotificationFragment().attachArgs(
        NotificationFragment.Args(false),
    )
    private val fragmentProfile = ProfileFragment().attachArgs(
        ProfileFragment.Args(null, null, true),
    )
    private val fragmentChatRoom = ChatRoomListFragment()

    private val binding by lazyNone { ActivityMainBinding.inflate(layoutInflater) }
    private val tabController by lazyNone {
        NoticeSnackbarController(this, preferences, get(), get(), idCardCheck, navigator, binding.coordinator)
    }
    private val navigationPresenter: HomePresenter by lazyNone {
        HomePresenterImpl(this, get(), preferences, get(), get(), get(), get(), get(), get(), get(), get())
    }

    /**
     * Maps the pager position to a FabSettings entry and relies on tabs order matching adapter
     * positions, e.g. position 3 resolves to notificationTab.
     */
    private val selectedTab get() = tabs[binding.viewPager.currentItem]

    /**
     * badgeRes serves as the unselected icon and tagRes as the selected one in createTabIcon;
     * iconRes and onFabClick drive the FAB, and hasBadge sets badge visibility.
     */
    private val homeTab = FabSettings(
        titleRes = R.string.my_navigation_home,
        badgeRes = R.drawable.my_ic_home_outline,
        tagRes = R.drawable.my_ic_home_fill,
        iconRes = R.drawable.my_ic_add,
        onFabClick = navigationPresenter::onPostClick,
        getFragment = ::fragmentTimeline,
    )
    private val searchTab = FabSettings(
        titleRes = R.string.my_navigation_search,
        badgeRes = R.drawable.my_ic_search_outline,
        tagRes = R.drawable.my_ic_search_fill,
        iconRes = R.drawable.my_ic_search,
        onFabClick = navigationPresenter::refineSearch,
        getFragment = ::fragmentSearch,
    )
    /**
     * An iconRes of 0 makes updateFab hide the FAB on this tab, so no onFabClick is given.
     */
    private val talkTab = FabSettings(
        titleRes = R.string.my_navigation_talk,
        badgeRes = R.drawable.my_ic_talk_outline,
        tagRes = R.drawable.my_ic_talk_fill,
        iconRes = 0,
        getFragment = ::fragmentChatRoom,
        hasBadge = navigationPresenter::isLoaded,
    )
    private val notificationTab = FabSettings(
        titleRes = R.string.my_navigation_notification,
        badgeRes = R.drawable.my_ic_notification_outline,
        tagRes = R.drawable.my_ic_notification_fill,
        iconRes = 0,
        getFragment = ::fragmentNotification,
        hasBadge = preferences::hasUnreadNotifications,
    )
    private val profileTab = FabSettings(
        titleRes = R.string.my_navigation_profile,
        badgeRes = R.drawable.my_ic_user_outline,
        tagRes = R.drawable.my_ic_user_fill,
        iconRes = R.drawable.my_ic_settings,
        onFabClick = navigator::settings,
        getFragment = ::fragmentProfile,
    )
    /**
     * This order fixes pager positions and tab indices; index 0 is the home tab, which
     * onBackPressed treats as the exit point.
     */
    private val tabs = listOf(homeTab, searchTab, talkTab, notificationTab, profileTab)

    /**
     * Layer 0 shows the fill drawable when the tab is selected and the outline drawable in any
     * other state; layer 1 is the badge, whose alpha updateTabBadges sets.
     */
    private fun createTabIcon(@DrawableRes outline: Int, @DrawableRes fill: Int) = LayerDrawable(
        arrayOf(
            StateListDrawable().apply {
                addState(
                    intArrayOf(android.R.attr.state_selected),
                    getContextDrawable(fill).tinted(getColorFromContext(R.color.core_ic_on_dark)),
                )
                // WILD_CARD matches every state, so it has to be added after the selected entry,
                // since StateListDrawable uses the first entry that matches.
                addState(
                    StateSet.WILD_CARD,
                    getContextDrawable(outline).tinted(getColorFromContext(R.color.white_a50)),
                )
            },
            getContextDrawable(R.drawable.my_ic_nav_badge),
        ),
    )

    override fun goUserSearch() {
        val dialog = SearchRefineDialog()
        // The dialog is still added after state is saved; any failure is logged when AppLog.logLevel
        // is at least 1 and is not rethrown.
        runCatching {
            supportFragmentManager.beginTransaction()
                .add(dialog, SearchRefineDialog::class.java.name)
                .commitAllowingStateLoss()
        }.onFailure { e ->
            if (AppLog.logLevel >= 1) {
                Log.e(AppLog.getTag(dialog), AppLog.withThreadName("showAllowingStateLoss error $e"))
            }
        }
    }

    override fun showLoginRequired() {
        // Uses the same state-loss-tolerant add-and-log as goUserSearch, here for a PostDialog
        // tagged with its class name.
        val dialog = PostDialog().attachArgs(PostDialog.Args(""))
        runCatching {
            supportFragmentManager.beginTransaction()
                .add(dialog, PostDialog::class.java.name)
                .commitAllowingStateLoss()
        }.onFailure { e ->
            if (AppLog.logLevel >= 1) {
                Log.e(AppLog.getTag(dialog), AppLog.withThreadName("showAllowingStateLoss error $e"))
            }
        }
    }

    /**
     * Called by the presenter; re-evaluates every tab's hasBadge.
     */
    override fun refreshCounts() {
        updateTabBadges()
    }

    override fun goIdCardCheck() {
        idCardCheck.checkStatus(this)
    }

    override fun onBackPressed() {
        // A non-home tab consumes the back press by returning home; only on the home tab does the
        // default back handling run.
        if (binding.viewPager.currentItem != 0) {
            selectHomeTab()
        } else {
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // An accepted terms-of-use result keeps the terms screen from showing again.
        if (requestCode == ActivityRequest.TERMS_OF_USE.index && resultCode == RESULT_OK) {
            preferences.shouldShowTerm = false
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        // Tabs and icons exist before the presenter starts, so a refreshCounts call from it finds
        // LayerDrawable icons to cast.
        setupTabs()
        // The action is looked up at click time, so it always follows the currently selected tab.
        binding.fab.setClickAction { selectedTab.onFabClick() }
        // Tells the presenter whether the activity is being recreated from saved state.
        navigationPresenter.onStart(savedInstanceState != null)
        // Runs after setupTabs, so a requested tab overrides the home tab that setupTabs selected.
        handleIntent(intent)
        lifecycle.addObserver(
            MatchCallEndSignalObserver(this, supportFragmentManager, get(), get(), get()),
        )
        adController.showNativeAd(lifecycle, binding.adViewContainer)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent to the running activity can switch tabs again through the same path.
        handleIntent(intent)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // This runs after onCreate, so a recreated activity always lands on the home tab,
        // overriding the restored pager position and any tab chosen by handleIntent.
        selectHomeTab()
    }

    override fun onResume() {
        super.onResume()
        // Refresh starts on each resume and is paired with the presenter's onPause in onPause.
        navigationPresenter.startRefresh()
    }

    override fun onPause() {
        super.onPause()
        navigationPresenter.onPause()
    }

    private fun handleIntent(intent: Intent?) {
        // Returns early when the intent is null or carries no Args.
        val args = intent?.takeIf { it.hasArgs() }?.argsFromIntent<Args>() ?: return
        when (args.target) {
            AppNavigator.MainTab.ACTIVITY, AppNavigator.MainTab.FOOTPRINT -> {
                // Other targets leave the current tab unchanged.
                binding.viewPager.currentItem = tabs.indexOf(notificationTab)
                // Sub-tab index: ACTIVITY opens 0 and FOOTPRINT opens 1.
                fragmentNotification.showTab(if (args.target != AppNavigator.MainTab.FOOTPRINT) 0 else 1)
            }
            else -> Unit
        }
        // Writes the handled Args onto the activity's own intent, so that intent carries the
        // latest target even when the call came from onNewIntent.
        this@MainActivity.intent.putArgsToIntent(args)
    }

    private fun setupTabs() = with(binding) {
        // The limit equals the tab count, so once created, every page stays loaded while
        // switching.
        viewPager.offscreenPageLimit = tabs.size
        viewPager.adapter = object : CachedFragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int = tabs.size

            override fun getItem(position: Int): Fragment = tabs[position].getFragment()
        }
        // The TabLayout builds its tabs from the adapter here, so icons can only be assigned after
        // this call.
        tabLayout.setupWithViewPager(binding.viewPager)
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Reselecting the current tab scrolls its fragment to the top when that fragment
            // implements ListFragmentView.
            override fun onTabReselected(tab: TabLayout.Tab) {
                (selectedTab.getFragment() as? ListFragmentView)?.scrollToTop()
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) = Unit
            override fun onTabSelected(tab: TabLayout.Tab?) = Unit
        })
        tabs.forEachIndexed { index, tab ->
            tabLayout.getTabAt(index)?.icon = createTabIcon(tab.badgeRes, tab.tagRes)
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) = Unit
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit
            // Every page change, whether from a swipe or from code, refreshes the tab-dependent
            // UI.
            override fun onPageSelected(position: Int) {
                updateTabState()
            }
        })
        // updateTabState is also called directly, so the initial title, FAB, notice and badges are
        // set even if selecting the home tab raises no page-selected event.
        selectHomeTab()
        updateTabState()
    }

    private fun updateTabState() = with(binding) {
        val tab = selectedTab
        when (tab) {
            // Entering the talk tab calls the presenter's onStop and the notification tab calls
            // onTermsAccepted; other tabs make no presenter call here.
            talkTab -> navigationPresenter.onStop()
            notificationTab -> navigationPresenter.onTermsAccepted()
        }
        supportActionBar?.setTitle(tab.titleRes)
        updateFab(tab)
        updateTabController(tab)
        updateTabBadges()
        // Ad visibility is read again from the ad manager on each tab change.
        adViewContainer.visibility = if (adController.isAdEnabled()) View.VISIBLE else View.GONE
    }

    // Layer 1 of the tab icon is the badge drawable.
    private fun setTabIconSelected(tab: TabLayout.Tab, selected: Boolean) {
        (tab.icon as LayerDrawable).getDrawable(1).alpha = if (selected) 255 else 0
    }

    private fun selectHomeTab() {
        binding.viewPager.currentItem = tabs.indexOf(homeTab)
    }

    private fun updateFab(tab: FabSettings) = with(binding.fab) {
        // An iconRes of 0 means the tab has no FAB; otherwise the icon is swapped before the FAB
        // is shown.
        if (tab.iconRes == 0) hide() else {
            setImageResource(tab.iconRes)
            show()
        }
    }

    private fun updateTabController(tab: FabSettings) {
        // Home shows the NEWS notice, talk shows the ID card check notice, and every other tab
        // dismisses the snackbar.
        when (tab) {
            homeTab -> tabController.showNotice(AnnouncementType.NEWS)
            talkTab -> tabController.showNotice(AnnouncementType.ID_CARD_CHECK)
            else -> tabController.dismissSnackbar()
        }
    }

    /**
     * Sets each badge layer's alpha to 255 when that tab's hasBadge() is true and to 0 otherwise;
     * a null from getTabAt skips that index.
     */
    private fun updateTabBadges() {
        val tabLayout = binding.tabLayout
        tabs.forEachIndexed { index, tab ->
            tabLayout.getTabAt(index)?.let { setTabIconSelected(it, tab.hasBadge()) }
        }
    }
}
