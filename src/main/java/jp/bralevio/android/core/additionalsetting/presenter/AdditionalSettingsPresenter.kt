/*
 * Shows a list of privacy and call toggles and saves the changed ones when the screen stops. Each
 * value has a snapshot and a working copy held in observable delegates. Assigning a snapshot
 * copies it into the working copy, and every assignment to a working copy rebuilds the list
 * through showSettings. onStart seeds the snapshots from the current user and then merges in
 * settings loaded from the server. onStop sends only values that differ from their snapshots, in
 * requests that are not tied to the view's lifetime.
 */
package jp.bralevio.android.core.additionalsetting.presenter

import app.navigation.dialog.LabelStyle
import app.navigation.setCompletionReason
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.notification.settings.NotificationSetting as AdditionalSetting
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.api.AdditionalSettingsResponse
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.getNotificationTypeLabelRes
import jp.bralevio.android.core.common.list.MenuItem2
import jp.bralevio.android.core.common.list.MenuItemFactory
import jp.bralevio.android.core.setting.SettingItem
import kotlin.properties.Delegates.observable

class AdditionalSettingsPresenter(
    private val view: ListView,
    private val userInteractor: UserInteractor,
    private val appAnalytics: AnalyticsTracker
) : ListPresenter {

    /**
     * Assigning here replaces settings as well, so toggles made before a later assignment are
     * reset to the snapshot.
     */
    private var initialSettings by observable<Map<AdditionalSetting, Boolean>>(emptyMap()) { _, _, settings ->
        this.settings = settings
    }

    /**
     * Any reassignment redraws the whole list, even if the new map is equal to the old one.
     */
    private var settings by observable<Map<AdditionalSetting, Boolean>>(emptyMap()) { _, _, _ ->
        showSettings()
    }

    private var initialIsFollowPermissionOn by observable(false) { _, _, isFollowPermissionOn ->
        this.isFollowPermissionOn = isFollowPermissionOn
    }

    private var isFollowPermissionOn by observable(false) { _, _, _ ->
        showSettings()
    }

    private fun showSettings() {
        val isVip = userInteractor.requireCurrentUser.vip
        // The list order is the display order. The VIP rows become null for non-VIP users and are
        // dropped by listOfNotNull.
        val additionalSettings = listOfNotNull(
            // フォロー許可設定
            createFollowPermissionItem(),
            createItem(StringRes.chatPermissionLabel),
            createAdditionalSettingItem(AdditionalSetting.MUTUAL_CHAT),
            // 受信コール許可設定
            createItem(StringRes.incomingCallsLabel),
            createAdditionalSettingItem(AdditionalSetting.ALLOW_INCOMING_VOICE_CALLS),
            createAdditionalSettingItem(AdditionalSetting.ALLOW_INCOMING_VIDEO_CALLS),
            // VIP特典
            createAdditionalSettingItem(AdditionalSetting.VIP_INVISIBLE_FOOTPRINT).takeIf { isVip },
            createItem(StringRes.vipLabel).takeIf { isVip },
            // ブロック済みユーザー設定
            SettingItem(view.getString(StringRes.blockedUsers), isEnabled = true) {
                // The click is logged before navigating to the blocked users screen.
                appAnalytics.logEventName("setting_blocked_users_click")
                view.navigator.blocking()
            }
        )
        view.showItems(additionalSettings)
    }

    private fun createItem(id: Int): LabelStyle {
        return MenuItemFactory.createItem(id)
    }

    private fun createFollowPermissionItem(): MenuItem2 {
        return MenuItem2(
            titleRes = StringRes.followPermission,
            isChecked = isFollowPermissionOn
        ) {
            // Reassigning the observed property redraws the list with the flipped check.
            isFollowPermissionOn = !isFollowPermissionOn
        }
    }

    private fun createAdditionalSettingItem(setting: AdditionalSetting): MenuItem2 {
        // The value is null while a key is missing from the map, for example
        // VIP_INVISIBLE_FOOTPRINT before loading finishes. That row then shows unchecked and
        // disabled.
        val enabled = settings[setting]
        return MenuItem2(
            titleRes = setting.getNotificationTypeLabelRes(),
            isChecked = enabled ?: false,
            enabled = enabled != null
        ) {
            // Builds a new map so the delegate fires. enabled is captured when the row is built,
            // and each redraw captures the new value.
            settings = settings + (setting to !enabled!!)
        }
    }

    private fun onSettingsLoaded(response: AdditionalSettingsResponse.Settings) {
        val additionalSettings = listOf(
            AdditionalSetting.VIP_INVISIBLE_FOOTPRINT
        )
        val newAdditionalSettings = additionalSettings
            .associateWith { setting -> setting.predicate(response) }

        // This merges into the snapshot and overrides equal keys. Through the delegate it also
        // resets settings to the merged map.
        initialSettings += newAdditionalSettings
    }

    private fun syncFollowPermission() {
        // Toggling twice returns to the onStart value, so no request is sent.
        if (initialIsFollowPermissionOn != isFollowPermissionOn) {
            userInteractor.setPrivateAccount(isFollowPermissionOn)
                .subscribe()
                .setCompletionReason("don't add disposable because view might be destroyed")
        }
    }

    private fun syncChangedSettings() {
        // A key missing from initialSettings compares null to its value, so it counts as changed.
        val changedSettings = settings.filter { (key, value) -> initialSettings[key] != value }
        // These three settings come from user fields read in onStart, so the profile is fetched
        // again after they change.
        val mayChangeUserInfo = changedSettings.keys.any {
            it in setOf(
                AdditionalSetting.ALLOW_INCOMING_VOICE_CALLS,
                AdditionalSetting.ALLOW_INCOMING_VIDEO_CALLS,
                AdditionalSetting.MUTUAL_CHAT
            )
        }
        // flatMapCompletable runs every update and completes only when all of them complete.
        val syncObservable =
            Observable.fromIterable(changedSettings.entries)
                .subscribeOn(Schedulers.io())
                .flatMapCompletable { updateSetting(it) }
        // ignoreElement discards the fetched profile. Only the completion matters.
        val refreshUser =
            if (mayChangeUserInfo) userInteractor.getUserProfile(userInteractor.requireCurrentUser.id).ignoreElement()
            else Completable.complete()
        syncObservable
            .andThen(refreshUser)
            .subscribe()
            .setCompletionReason("don't add disposable because view might be destroyed")
    }

    /**
     * onErrorComplete makes a failed update complete, so the other updates and the profile refresh
     * still run.
     */
    private fun updateSetting(entry: Map.Entry<AdditionalSetting, Boolean>): Completable {
        val (setting, isOn) = entry
        // The MUTUAL_CHAT toggle is shown inverted in the UI, so the stored value is the opposite
        return userInteractor
            .setAdditionalSettingEnabled(setting, if (setting == AdditionalSetting.MUTUAL_CHAT) !isOn else isOn)
            .onErrorComplete()
    }

    override fun onStart() {
        initialIsFollowPermissionOn = userInteractor.requireCurrentUser.isPrivate
        // If the user's mutualChat is true, the MUTUAL_CHAT toggle starts as false.
        initialSettings = mapOf(
            AdditionalSetting.MUTUAL_CHAT to !userInteractor.requireCurrentUser.mutualChat,
            AdditionalSetting.ALLOW_INCOMING_VOICE_CALLS to userInteractor.requireCurrentUser.phoneOn,
            AdditionalSetting.ALLOW_INCOMING_VIDEO_CALLS to userInteractor.requireCurrentUser.videoOn
        )
        // The load is disposed with the view. Results arrive on the main thread because the
        // delegates redraw the view.
        view.addDisposable(
            userInteractor.getAdditionalSettings()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess { onSettingsLoaded(it) }
                .subscribe()
        )
    }

    override fun onStop() {
        // Both syncs compare against the snapshots taken in onStart.
        syncFollowPermission()
        syncChangedSettings()
    }
}
