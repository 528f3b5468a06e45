/*
 * Builds the main settings list each time the screen resumes and hands it to the view in display
 * order. The feature config, the navigator's install check and the current user's vip flag decide
 * which banner appears and whether the VIP status row is checked. Rows that need an account wrap
 * their navigation in loginChecker.runIfLoggedIn. The VIP banner and the status row each log their
 * own event, then share requestVipCancel.
 */
package jp.bralevio.android.core.settingsmenu

import app.navigation.DeviceInfo
import app.navigation.dialog.ActionItem
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.LayoutRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.LoginGate
import jp.bralevio.android.core.common.list.MenuItem2
import jp.bralevio.android.core.setting.CategoryItem
import jp.bralevio.android.core.setting.IconButtonItem
import jp.bralevio.android.core.setting.SettingItem

/**
 * メインの設定画面.
 */
internal class SettingsMenuPresenter(
        private val view: InquiryView,
        private val device: DeviceInfo,
        private val loginChecker: LoginGate,
        private val userInteractor: UserInteractor,
        private val appAnalytics: AnalyticsTracker,
        private val featureConfig: FeatureConfig
) : InquiryPresenter {

    /**
     * Shows a cancel dialog to VIP users and sends everyone else to the vip screen, both inside
     * the login gate.
     */
    private fun requestVipCancel() {
        loginChecker.runIfLoggedIn {
            // The flag is read when the gated block runs, not taken from onResume, so the branch
            // follows the user's state at tap time.
            val isVip = userInteractor.requireCurrentUser.vip

            if (isVip) {
                // VIP登録済みの場合
                view.dialogs.showListDialogByResource(
                        title = StringRes.vip_cancel_dialog_title,
                        message = StringRes.vip_cancel_dialog_message,
                        positiveButtonAction = ActionItem(StringRes.vip_cancel_dialog_confirm) { view.navigator.browser("https://play.google.com/store/account/subscriptions") },
                        negativeButtonAction = ActionItem(StringRes.dialog_dismiss)
                )
            } else {
                // 未登録の場合
                view.navigator.vip()
            }
        }
    }

    override fun onResume() {

        // With no current user the comparison yields false, so a logged-out user counts as
        // non-VIP.
        val isVip = userInteractor.currentUser?.vip == true

        // The banners never show together. With promotion enabled and the app not installed, only
        // the yay banner shows. With promotion off and a non-VIP user, only the VIP banner shows.
        // A VIP user with promotion off sees neither.
        val showYayApp = featureConfig.isYayAppPromotionEnabled() && !view.navigator.isYayInstalled
        val showVipCancel = !showYayApp && !isVip

        // listOfNotNull drops each banner whose takeIf returned null.
        view.showItems(listOfNotNull(
                IconButtonItem(LayoutRes.yay_app_banner, view.navigator::openYay).takeIf { showYayApp },
                IconButtonItem(LayoutRes.vip_banner) {
                    appAnalytics.logEvent(AnalyticsEvent.vipAdsClickBannerSetting())
                    requestVipCancel()
                }.takeIf { showVipCancel },
                SettingItem(view.getString(StringRes.core_setting_account), isEnabled = true) { loginChecker.runIfLoggedIn(view.navigator::accountSettings) },
                MenuItem2(titleRes = StringRes.vip_status_title, labelRes = StringRes.vip_status_text, labelTextColor = ColorRes.vip_status_text, isChecked = isVip) {
                    appAnalytics.logEvent(AnalyticsEvent.vipSettingClick())
                    requestVipCancel()
                },
                SettingItem(view.getString(StringRes.core_setting_push_notification), isEnabled = true) { loginChecker.runIfLoggedIn(view.navigator::notificationsSettings) },
                SettingItem(view.getString(StringRes.core_setting_privacy), isEnabled = true) { loginChecker.runIfLoggedIn(view.navigator::sideMenu) },
                SettingItem(view.getString(StringRes.core_setting_faq), isEnabled = true) {
                    // The FAQ and contact rows log by raw event name and skip the login gate,
                    // unlike the account, notification and privacy rows.
                    appAnalytics.logEventName("setting_faq_click")
                    view.navigator.faq()
                },
                SettingItem(view.getString(StringRes.core_setting_contact_us), isEnabled = true) {
                    appAnalytics.logEventName("setting_contact_us_click")
                    view.showTopicDialog()
                },
                SettingItem(view.getString(StringRes.core_setting_app_info), isEnabled = true, onClick = view.navigator::openSettingsMenu),
                SettingItem(view.getString(StringRes.core_setting_others), isEnabled = true, onClick = view.navigator::otherSettings),
                CategoryItem("${device.appName} (927)", isVisible = true)
        ))
    }
}
