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
import jp.bralevio.android.core.common.showListDialogByResource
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

    private fun requestVipCancel() {
        loginChecker.runIfLoggedIn {
            // The user is required here because this block runs only after the login gate passes.
            val isVip = userInteractor.requireCurrentUser().vip

            // VIP users must confirm in a dialog before cancelling; others are taken to the VIP
            // screen.
            if (isVip) {
                // VIP登録済みの場合
                view.getDialogs().showListDialogByResource(
                        titleId = StringRes.vip_cancel_dialog_title,
                        messageId = StringRes.vip_cancel_dialog_message,
                        firstItem = ActionItem(StringRes.vip_cancel_dialog_confirm, view.getNavigator()::goVipCancel),
                        secondItem = ActionItem(StringRes.dialog_dismiss)
                )
            } else {
                // 未登録の場合
                view.getNavigator().goVip()
            }
        }
    }

    /**
     * Rebuilt on every resume so VIP state and the installed check reflect changes made on other
     * screens.
     */
    override fun onResume() {

        // A missing user counts as non-VIP here, since viewing this list needs no login.
        val isVip = userInteractor.getCurrentUser()?.vip == true

        val showYayApp = featureConfig.isYayAppPromotionEnabled() && !view.getNavigator().isYayAppInstalled()
        // At most one banner shows: the Yay promotion wins, and VIP users never see the VIP
        // banner.
        val showVipCancel = !showYayApp && !isVip

        view.showItems(listOfNotNull(
                IconButtonItem(LayoutRes.yay_app_banner, view.getNavigator()::goYayAppOrStoreIfNotInstalled).takeIf { showYayApp },
                IconButtonItem(LayoutRes.vip_banner) {
                    // Logged before the login check, so taps by logged-out users are counted too.
                    appAnalytics.logEvent(AnalyticsEvent.vip_cancel_click())
                    requestVipCancel()
                }.takeIf { showVipCancel },
                SettingItem(view.getString(StringRes.core_setting_account), showNext = true) { loginChecker.runIfLoggedIn(view.getNavigator()::goAccountSettings) },
                MenuItem2(titleId = StringRes.vip_status_title, textId = StringRes.vip_status_text, textColorId = ColorRes.vip_status_text, showNext = isVip) {
                    // Same action as the banner, tracked as a separate event.
                    appAnalytics.logEvent(AnalyticsEvent.vip_cancel_label_click())
                    requestVipCancel()
                },
                SettingItem(view.getString(StringRes.core_setting_push_notification), showNext = true) { loginChecker.runIfLoggedIn(view.getNavigator()::goPushNotificationSettings) },
                SettingItem(view.getString(StringRes.core_setting_privacy), showNext = true) { loginChecker.runIfLoggedIn(view.getNavigator()::goPrivacySettings) },
                SettingItem(view.getString(StringRes.core_setting_faq), showNext = true) {
                    // FAQ and contact are reachable without login.
                    appAnalytics.logEventName("setting_faq_click")
                    view.getNavigator().goFaq()
                },
                SettingItem(view.getString(StringRes.core_setting_contact_us), showNext = true) {
                    appAnalytics.logEventName("setting_contact_us_click")
                    view.showTopicDialog()
                },
                SettingItem(view.getString(StringRes.core_setting_app_info), showNext = true, onClick = view.getNavigator()::goAppInfoSettings),
                SettingItem(view.getString(StringRes.core_setting_others), showNext = true, onClick = view.getNavigator()::goOtherSettings),
                CategoryItem("${device.getAppName()} (927)", isCategory = true)
        ))
    }
}
