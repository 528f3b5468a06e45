/*
 * Fetches the additional settings, turns them into a map from each NotificationSetting to its
 * state, and rebuilds the whole row list whenever that map is reassigned. Rows come from
 * MenuItemFactory, except the leading all-notifications switch, which flips the global push state
 * and rebuilds once that request completes. Subscriptions are handed to view.addDisposable, and
 * results are observed on the main thread before touching the view.
 */
package jp.bralevio.android.core.notification.settings

import io.reactivex.android.schedulers.AndroidSchedulers
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.R
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.api.AdditionalSettingsResponse
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.list.MenuItem2
import jp.bralevio.android.core.common.list.MenuItemFactory
import kotlin.properties.Delegates

class NotificationSettingsPresenterImpl(
    private val view: NotificationSettingsView,
    private val userInteractor: UserInteractor,
    private val appAnalytics: AnalyticsTracker,
    private val corePreferences: CorePreferences
) : NotificationSettingsPresenter {
    /**
     * The observer fires only on reassignment, so the initial empty map builds nothing, while each
     * later += builds a new map and triggers loadItems.
     */
    private var settings: Map<NotificationSetting, Boolean> by Delegates.observable(emptyMap()) { _, _, _ -> loadItems() }

    override fun start() {
        view.addDisposable(userInteractor.getAdditionalSettings()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::applySettingsResponse))
    }

    private fun applySettingsResponse(settings: AdditionalSettingsResponse.Settings) {
        // Every enum entry is written, so after the first response the map holds a value for all
        // keys.
        this.settings += NotificationSetting.values().map { it to it.predicate(settings) }
    }

    private fun loadItems() {
        // List order is screen order, and listOfNotNull drops the group call row when that
        // preference is off.
        val items = listOfNotNull(
            buildAllNotificationsItem(),
            buildItem(NotificationSetting.NOTIFICATION_LIKE),
            buildItem(NotificationSetting.NOTIFICATION_REPLY),
            buildItem(NotificationSetting.NOTIFICATION_FOLLOW),
            buildItem(NotificationSetting.NOTIFICATION_FOLLOW_REQUEST),
            buildItem(NotificationSetting.NOTIFICATION_FOLLOW_ACCEPT),
            buildItem(NotificationSetting.NOTIFICATION_FOOTPRINT),
            buildItem(NotificationSetting.NOTIFICATION_DAILY_SUMMARY),
            buildItem(NotificationSetting.NOTIFICATION_CHAT),
            buildItem(NotificationSetting.NOTIFICATION_GROUP_CALLS_INVITATION)
                .takeIf { corePreferences.isGroupCallEnabled },
            buildItem(NotificationSetting.NOTIFICATION_PROFILE_SCREENSHOT)
        )
        view.setItems(items)
    }

    private fun buildItem(setting: NotificationSetting): MenuItem2 = MenuItemFactory.createSettingItem(
        view = view,
        userInteractor = userInteractor,
        setting = setting,
        visible = this.settings[setting] ?: false,
        enabled = this.settings[setting] != null && userInteractor.isPushNotificationEnabled()
    ) {
        // The !! relies on the key already being in the map, which holds once
        // applySettingsResponse has run.
        this.settings += setting to !this.settings[setting]!!
        loadItems()
    }

    private fun buildAllNotificationsItem() = MenuItem2(
        titleRes = R.string.all_notifications,
        iconRes = 0,
        enabled = userInteractor.currentUser != null,
        isChecked = userInteractor.isPushNotificationEnabled()
    ) {
        // If push is currently on, newEnabled is false, and that value is both logged and sent;
        // loadItems then refreshes the enabled state of every row.
        val newEnabled = !userInteractor.isPushNotificationEnabled()
        appAnalytics.logEvent(AnalyticsEvent.settingNotificationChange(newEnabled))
        view.addDisposable(userInteractor.setAllNotificationsEnabled(newEnabled)
            .ignoreElement()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { loadItems() })
    }
}
