/*
 * Shows the chat settings list and, when the screen pauses, sends the user service only the
 * toggles that changed. onViewReady seeds initialSettings from the current user. Its observer
 * copies that map into settings, and the observer on settings redraws the list through showItems.
 * Each row click replaces settings with a new map, which syncChangedSettings later compares with
 * initialSettings.
 */
package jp.bralevio.android.core.chat.settings

import app.navigation.setCompletionReason
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.getNotificationTypeLabelRes
import jp.bralevio.android.core.common.list.MenuItem2
import jp.bralevio.android.core.common.list.MenuItemFactory
import jp.bralevio.android.core.idcardcheck.IdCardCheckPresenter
import jp.bralevio.android.core.setting.SettingItem
import jp.bralevio.android.core.notification.settings.NotificationSetting as AdditionalSetting
import kotlin.properties.Delegates

internal class ChatSettingsPresenter(
  private val featureConfig: FeatureConfig,
  private val userInteractor: UserInteractor,
  private val appAnalytics: AnalyticsTracker,
  private val idCardCheckNavigator: IdCardCheckPresenter,
  private val view: ChatListView
) : ChatListLifecycle {

  /**
   * Assigning the baseline also resets settings to the same map, so the working copy and the list
   * start out matching it.
   */
  private var initialSettings: Map<AdditionalSetting, Boolean> by Delegates.observable(emptyMap()) { _, _, newValue ->
    settings = newValue
  }

  /**
   * Every assignment calls showItems, so change this only by assigning a new map.
   */
  private var settings: Map<AdditionalSetting, Boolean> by Delegates.observable(emptyMap()) { _, _, _ ->
    showItems()
  }

  override fun onPause() {
    syncChangedSettings()
  }

  override fun onViewReady() {
    //ミュチュアルに設定のときだけINの否定
    initialSettings = mapOf(
      AdditionalSetting.MUTUAL_CHAT to !userInteractor.requireCurrentUser.mutualChat,
      AdditionalSetting.ALLOW_INCOMING_VOICE_CALLS to userInteractor.requireCurrentUser.phoneOn,
      AdditionalSetting.ALLOW_INCOMING_VIDEO_CALLS to userInteractor.requireCurrentUser.videoOn
    )
  }

  private fun syncChangedSettings() {
    // With no signed-in user nothing is sent, and the toggles made on this screen are lost.
    val userId = userInteractor.currentUser?.id ?: return

    // Only values that differ from the baseline are sent. For example, voice calls that start on
    // and are toggled twice are on again, so they are skipped.
    val changedSettings = settings.filter { setting ->
      initialSettings[setting.key] != setting.value
    }

    Observable.fromIterable(changedSettings.entries)
        .subscribeOn(Schedulers.io())
        .flatMapCompletable { settingEntry ->
          val (notificationSetting, enable) = settingEntry
          //MUTUAL_CHAT の場合、 OFF = ミュチュアルに設定
          val onOffEnable = if (notificationSetting == AdditionalSetting.MUTUAL_CHAT) !enable else enable
          // onErrorComplete ends a failed update quietly, so the other updates and the profile
          // reload that follows still run.
          userInteractor.setAdditionalSettingEnabled(notificationSetting, onOffEnable).onErrorComplete()
        }
        .andThen(userInteractor.getUserProfile(userId))
        .subscribe()
        .setCompletionReason("don't add disposable because view might be destroyed")
  }

  private fun createSettingItem(notificationSetting: AdditionalSetting): MenuItem2 {
    // Null before onViewReady has filled the map, so the item is shown disabled and unchecked.
    val enable = settings[notificationSetting]
    // The click flips the current value into a whole new map, which redraws the list.
    return MenuItem2(
      titleRes = notificationSetting.getNotificationTypeLabelRes(),
      enabled = enable != null,
      isChecked = enable ?: false,
      onClick = {
        settings = settings + (notificationSetting to !enable!!)
      }
    )
  }

  private fun showItems() {
    val idChecK = SettingItem(
      title = view.getString(StringRes.id_card_check),
      isEnabled = true,
      isBadged = idCardCheckNavigator.shouldAskBirthDate(),
      onClick = {
        appAnalytics.logEventName("setting_id_check_click")
        view.verifyIdCard()
      }
    )
    // listOfNotNull drops the ID check row when the feature flag is off. The order here is the
    // order on screen.
    val items = listOfNotNull(
      createSettingItem(AdditionalSetting.MUTUAL_CHAT),
      MenuItemFactory.createItem(StringRes.call_settings),
      createSettingItem(AdditionalSetting.ALLOW_INCOMING_VOICE_CALLS),
      createSettingItem(AdditionalSetting.ALLOW_INCOMING_VIDEO_CALLS),
      idChecK.takeIf { featureConfig.isIdCardCheckEnabled() }
    )
    view.showItems(items)
  }
}
