/*
 * Loads footprints page by page, keeps the loaded ones in memory and rebuilds the displayed rows,
 * with ads and an optional VIP banner, every time that list changes. isSelf selects between two
 * behaviors: the action button either deletes a footprint, which is limited to VIP users, or
 * toggles following the visitor. Its own Rx subscriptions are observed on the main thread and
 * handed to the view through addDisposable. loadInitial hooks login events before the first load.
 */
package jp.bralevio.android.core.notification.footprint

import app.navigation.dialog.ActionItem
import app.lists.insertItemsAt
import io.reactivex.android.schedulers.AndroidSchedulers
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.DrawableRes
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.ads.AdManager
import jp.bralevio.android.core.ads.feed.insertAds
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.ButtonStyle
import jp.bralevio.android.core.common.list.ActionRow
import jp.bralevio.android.core.model.Footprint
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.profile.UserFollowController

class FootprintListPresenter(
    private val view: FootprintView,
    private val userInteractor: UserInteractor,
    private val featureConfig: FeatureConfig,
    private val adsManager: AdManager,
    private val profile: UserFollowController,
    private val isSelf: Boolean,
    private val appAnalytics: AnalyticsTracker,
): FootprintPresenter {

    /**
     * Footprints loaded so far across pages, already filtered; showItems always rebuilds the
     * displayed rows from this list.
     */
    private var items: List<Footprint> = listOf()

    private val vipBanner = ActionRow(
        DrawableRes.vipBannerIcon,
        StringRes.vipBannerTitle,
        StringRes.vipBannerMessage,
        StringRes.vipBannerButton,
        ColorRes.vipBannerButton,
        {
            appAnalytics.logEvent(AnalyticsEvent.vipAdsClickBannerFootprint())
            view.navigator.vip()
        }
    )

    override fun loadItems(page: Int) {
        if (userInteractor.currentUser == null) {
            resetItems()
            return
        }

        // Page 0 replaces the list and later pages append to it: after pages 0 and 1 with 20 valid
        // footprints each, items holds 40.
        val isFirstPage = page == 0
        val disposable = userInteractor.getFootprints(
            page,
            isSelf
        ).observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                view.hideRefreshing()
            }.subscribe(
                { footprints ->
                    val newItems = if (isFirstPage) listOf() else items
                    // Footprints without a valid user are not shown.
                    items = newItems + footprints
                        .filter { it.user != null && it.user.id != 0L }
                    showItems()
                },
                {
                    view.showError(it)
                }
            )
        view.addDisposable(disposable)
    }

    override fun loadInitial() {
        // A login event clears the list; it does not reload it.
        val disposable = userInteractor.loginEvents
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                resetItems()
            }
        view.addDisposable(disposable)

        loadItems()
    }

    override fun onItemActionClick(footprint: Footprint) {
        // With isSelf the button deletes the footprint; otherwise it acts on the follow state of
        // the visiting user.
        if (isSelf) {
            handleFootprintAction(footprint)
        } else {
            openProfile(footprint.user!!)
        }
    }

    override fun getActionStyle(footprint: Footprint): ButtonStyle {
        return if (isSelf) {
            ButtonStyle(
                StringRes.deleteFootprint,
                ColorRes.deleteButtonContent,
                DrawableRes.deleteIcon,
                ColorRes.deleteButtonContent,
                ColorRes.deleteButtonBackground,
                ColorRes.deleteButtonContent
            )
        } else {
            ButtonStyle.fromUser(footprint.user!!)
        }
    }

    override fun onItemClick(footprint: Footprint) {
        // A footprint without a user is ignored rather than opening a profile.
        val userId = footprint.user?.id ?: return
        view.navigator.openProfile(userId)
    }

    private fun deleteFootprint(footprint: Footprint) {
        val disposable = userInteractor.deleteFootprint(footprint)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // Removes the first entry equal to the deleted footprint, then redraws; the list
                // stays unchanged until the deletion stream signals success.
                items -= footprint
                showItems()
            }
        view.addDisposable(disposable)
    }

    private fun buildItems(): List<Any> {
        val currentUser = userInteractor.currentUser
        val vip = currentUser?.vip == true
        // The banner needs all four conditions: the feature enabled, at least one footprint, a
        // non-VIP user (no current user counts as non-VIP), and the isSelf list.
        return if (featureConfig.isVipBannerEnabled &&
            items.isNotEmpty() && !vip &&
            isSelf
        ) {
            listOf(vipBanner)
        } else listOf()
    }

    private fun resetItems() {
        items = listOf()
        showItems()
        view.hideRefreshing()
    }

    // Ads are interleaved into the footprints, then the banner rows go on top.
    private fun showItems() {
        // Ad positions are counted over the footprints only; the banner is added afterwards at
        // index 0.
        val listItems = items.insertAds(adsManager, interval = 8)
            .insertItemsAt(buildItems(), 0)
        view.showItems(listItems)
    }

    private fun openProfile(user: User) {
        profile.toggleFollow(
            view,
            user,
            ::showItems
        )
    }

    private fun handleFootprintAction(footprint: Footprint) {
        val currentUser = userInteractor.requireCurrentUser
        val vip = currentUser.vip
        // Only VIP users get the delete confirmation; others get an event dialog instead, and
        // nothing is deleted.
        if (vip) {
            view.dialogs.showListDialogByResource(
                message = StringRes.deleteFootprintConfirm,
                positiveButtonAction = ActionItem(StringRes.deleteFootprint) { deleteFootprint(footprint) },
                negativeButtonAction = ActionItem(StringRes.cancel)
            )
        } else {
            appAnalytics.logEvent(AnalyticsEvent.vipAdsAlertDeleteFootprint())
            view.dialogs.showEventDialog(AnalyticsEvent.vipAdsClickAlertDeleteFootprint())
        }

    }
}
