/*
 * Builds the settings screen's rows as one flat list of category headers, plain items, switches
 * and an icon banner, rebuilt from the current user and feature flags every time items is read.
 * Most row clicks log an analytics event, then either navigate through view.navigator or open a
 * dialog through view.dialogs. Switch changes and account actions start asynchronous
 * UserInteractor calls, observe them on the Android main thread and hand each subscription to
 * view.addDisposable. Account-only rows appear only while a current user exists, and logout and
 * account deletion both pass through a confirmation dialog before showing a progress indicator.
 */
package jp.bralevio.android.core.setting

import app.navigation.DeviceInfo
import app.navigation.dialog.ActionItem
import app.navigation.dialog.PositionedItem
import io.reactivex.android.schedulers.AndroidSchedulers
import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.LayoutRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.idcardcheck.IdCardCheckPresenter
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.NightMode

/**
 * Supplies the settings rows through SettingsItemSource; the view gives it strings, navigation,
 * dialogs, progress display and disposal of subscriptions.
 */
class SettingPresenter(
    private val appConfig: AppConfig,
    private val device: DeviceInfo,
    private val featureConfig: FeatureConfig,
    private val corePreferences: CorePreferences,
    private val userInteractor: UserInteractor,
    private val appAnalytics: AnalyticsTracker,
    private val idCardCheckNavigator: IdCardCheckPresenter,
    private val view: SettingsView,
) : SettingsItemSource {

    override val items: List<Any>
        get() {
            // The getter re-reads the current user on every access, so a login or logout shows up
            // the next time items is read.
            val user = userInteractor.currentUser
            // Section order is fixed: account rows first, then app rows, then the language, theme
            // and version rows.
            return buildAccountSettings(user) + buildAppSettings() + buildAboutSettings(user)
        }

    /**
     * A null user means logged out; rows that need an account are then left out.
     */
    private fun buildAccountSettings(user: User?): List<Any> {
        val isLoggedIn = user != null
        // listOfNotNull drops every row whose condition produced null. For example, when logged
        // out with the banner flag off, only the category, profile and data takeover rows remain.
        return listOfNotNull(
            if (featureConfig.isYayLinkEnabled()) IconButtonItem(iconRes = LayoutRes.yayBanner) { view.navigator.openYay() } else null,
            CategoryItem(title = view.getString(StringRes.accountCategory)),
            SettingItem(
                title = view.getString(StringRes.profile),
                isEnabled = true,
                onClick = {
                    appAnalytics.logEventName("setting_profile_click")
                    view.navigator.openProfileSettings()
                }
            ),
            if (isLoggedIn && featureConfig.isIdCardCheckEnabled()) {
                // The badge value is read once, when the list is built, so it only changes when
                // items is read again.
                SettingItem(
                    title = view.getString(StringRes.idCardCheck),
                    isEnabled = true,
                    isBadged = idCardCheckNavigator.shouldAskBirthDate(),
                    onClick = {
                        appAnalytics.logEventName("setting_id_check_click")
                        view.checkIdCard()
                    }
                )
            } else null,
            if (isLoggedIn) {
                SettingItem(
                    title = view.getString(StringRes.blockedUsers),
                    isEnabled = true,
                    onClick = {
                        appAnalytics.logEventName("setting_blocked_users_click")
                        view.navigator.blocking()
                    }
                )
            } else null,
            SettingItem(
                title = view.getString(StringRes.dataTakeover),
                isEnabled = true,
                onClick = { onAccountTakeOverClicked() }
            ),
            if (isLoggedIn) {
                // The switch reads its state from the interactor through a function reference, not
                // from a stored value.
                SwitchItem(
                    title = view.getString(StringRes.pushNotification),
                    valueSource = userInteractor::isPushNotificationEnabled,
                    onValueChanged = { onNotificationSettingChanged(it) }
                )
            } else null,
            if (isLoggedIn) {
                // The !! cannot fail here because this row is only built when user is non-null.
                // The switch reads phoneOn from the user captured when the list was built.
                SwitchItem(
                    title = view.getString(StringRes.allowVoiceCall),
                    valueSource = { user!!.phoneOn },
                    onValueChanged = { setIncomingCallAllowed(it, false) }
                )
            } else null,
            if (isLoggedIn && featureConfig.isVideoCallEnabled()) {
                SwitchItem(
                    title = view.getString(StringRes.allowVideoCall),
                    valueSource = { user!!.videoOn },
                    onValueChanged = { setIncomingCallAllowed(it, true) }
                )
            } else null
        )
    }

    /**
     * Every row here is shown whatever the login state, so plain listOf is used.
     */
    private fun buildAppSettings(): List<Any> {
        return listOf(
            CategoryItem(title = view.getString(StringRes.appCategory)),
            SettingItem(
                title = view.getString(StringRes.reviewApp),
                onClick = {
                    appAnalytics.logEventName("setting_app_review_click")
                    view.navigator.goAppInStore()
                }
            ),
            SettingItem(
                title = view.getString(StringRes.shareApp, view.getString(StringRes.appName)),
                onClick = {
                    appAnalytics.logEventName("setting_share_click")
                    view.navigator.review(appConfig.appSharingUrl)
                }
            ),
            SettingItem(
                title = view.getString(StringRes.termsOfService),
                onClick = {
                    appAnalytics.logEventName("setting_toc_click")
                    view.navigator.goTermsOfService()
                }
            ),
            SettingItem(
                title = view.getString(StringRes.privacyPolicy),
                onClick = {
                    appAnalytics.logEventName("setting_privacy_policy_click")
                    view.navigator.goPrivacyPolicy()
                }
            ),
            SettingItem(
                title = view.getString(StringRes.faq),
                onClick = {
                    appAnalytics.logEventName("setting_faq_click")
                    view.navigator.faq()
                }
            ),
            SettingItem(
                title = view.getString(StringRes.contactUs),
                onClick = {
                    appAnalytics.logEventName("setting_contact_us_click")
                    view.showTopicDialog()
                }
            )
        )
    }

    /**
     * Also ends the list with a visible category row that carries the version label.
     */
    private fun buildAboutSettings(user: User?): List<Any> {
        val isLoggedIn = user != null
        return listOfNotNull(
            CategoryItem(title = view.getString(StringRes.otherCategory)),
            SettingItem(
                title = view.getString(StringRes.language),
                isEnabled = true,
                onClick = {
                    appAnalytics.logEventName("setting_language_click")
                    view.navigator.openLanguageSettings()
                }
            ),
            SettingItem(
                title = view.getString(StringRes.darkTheme),
                value = { view.getString(corePreferences.darkThemeMode.labelRes) },
                onClick = { showDarkThemeDialog() }
            ),
            if (isLoggedIn) {
                // Deleting the account is offered only to a logged-in user;
                // showDestroyAccountDialog checks for a user again when it runs.
                SettingItem(
                    title = view.getString(StringRes.deleteAccount),
                    onClick = {
                        appAnalytics.logEventName("setting_delete_account_click")
                        showDestroyAccountDialog()
                    }
                )
            } else null,
            CategoryItem(title = versionLabel(), isVisible = true)
        )
    }

    /**
     * The analytics event is logged before the request. Success does nothing more; on error the
     * view's refresh3 is called.
     */
    private fun onNotificationSettingChanged(on: Boolean) {
        appAnalytics.logEvent(AnalyticsEvent.settingNotificationChange(on))
        view.addDisposable(
            userInteractor.setAllNotificationsEnabled(on)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, { view.refresh3() })
        )
    }

    /**
     * Shared by the voice and video switches; isVideo picks which setting changes, and failures
     * are handled as in onNotificationSettingChanged.
     */
    private fun setIncomingCallAllowed(on: Boolean, isVideo: Boolean) {
        appAnalytics.logEvent(AnalyticsEvent.settingAllowIncomingCallsChange(on, isVideo))
        view.addDisposable(
            userInteractor.setIncomingCallAllowed(allowed = on, isVideo = isVideo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({}, { view.refresh3() })
        )
    }

    /** データ引き継ぎダイアログ */
    private fun onAccountTakeOverClicked() {
        appAnalytics.logEventName("setting_data_takeover_click")
        // With no current user, the takeover screen opens straight away with default arguments and
        // no menu is shown.
        val user = userInteractor.currentUser ?: return view.navigator.accountTakeover()
        // A registered user gets four choices: takeover with a warning, edit, logout and cancel.
        // Otherwise there are three choices, and both takeover entries open the takeover screen
        // with shouldSave set.
        val items: List<Pair<Int, () -> Unit>> = if (user.isRegistered) {
            // アカウントを永続化済
            listOf(
                StringRes.takeoverAccount to { view.navigator.accountTakeover(shouldShowWarning = true) },
                StringRes.editAccount to view.navigator::openAccountEdit,
                StringRes.accountLogout to { onAccountLogoutClicked() },
                StringRes.cancel to { }
            )
        } else {
            // 未永続化
            listOf(
                StringRes.takeoverAccount to { view.navigator.accountTakeover(shouldSave = true) },
                StringRes.takeoverWithSns to { view.navigator.accountTakeover(shouldSave = true) },
                StringRes.cancel to { }
            )
        }
        // Each resource-id and action pair becomes one positioned dialog entry, in list order.
        val menuItems = items.map { (resId, onClick) ->
            PositionedItem(ActionItem(resourceId = resId, onClick = onClick))
        }
        // Passing 0 as the title gives the list dialog no title resource.
        view.dialogs.showListDialogByResource(
            title = 0,
            items = menuItems,
        )
    }

    /**
     * Nothing is logged out until the positive button calls logoutAccount; the negative button has
     * no action.
     */
    private fun onAccountLogoutClicked() {
        view.dialogs.showListDialogByResource(
            title = StringRes.logoutConfirmTitle,
            positiveButtonAction = ActionItem(
                resourceId = StringRes.logout,
                onClick = { logoutAccount() }
            ),
            negativeButtonAction = ActionItem(resourceId = StringRes.cancel)
        )
    }

    /**
     * The progress dialog is shown before subscribing, and doFinally hides it on success and on
     * error; the view closes only on success.
     */
    private fun logoutAccount() {
        view.showProgress(view.getString(StringRes.pleaseWait))
        view.addDisposable(
            userInteractor.logoutUser()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.hideProgressDialog() }
                .subscribe(view::close)
        )
    }

    /** 退会 */
    private fun showDestroyAccountDialog() {
        // Returns without showing anything when no user is logged in.
        if (userInteractor.currentUser == null) return
        view.dialogs.showListDialogByResource(
            title = StringRes.deleteAccountConfirm,
            positiveButtonAction = ActionItem(
                resourceId = StringRes.deleteAccount,
                onClick = { destroyAccount() },
            ),
            negativeButtonAction = ActionItem(resourceId = StringRes.cancel)
        )
    }

    /**
     * As with logoutAccount, the progress dialog is hidden in doFinally; the analytics event and
     * the thank-you dialog follow only on success.
     */
    private fun destroyAccount() {
        view.showProgress(view.getString(StringRes.pleaseWait))
        view.addDisposable(
            userInteractor.logout()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.hideProgressDialog() }
                .subscribe {
                    appAnalytics.logEventName("account_delete")
                    showThankYouDialog()
                }
        )
    }

    /**
     * Not full size; pressing OK closes the settings view.
     */
    private fun showThankYouDialog() {
        view.dialogs.showListDialogByResource(
            fullSize = false,
            title = StringRes.thankYouTitle,
            message = StringRes.thankYouMessage,
            positiveButtonAction = ActionItem(
                resourceId = StringRes.ok,
                onClick = { view.close() },
            )
        )
    }

    /**
     * One entry per NightMode value. Choosing one saves it to preferences before the refresh, so
     * the dark theme row's value lambda then reads the new label.
     */
    private fun showDarkThemeDialog() {
        view.dialogs.showListDialogByResource(
            title = StringRes.darkTheme,
            items = NightMode.values().map { mode ->
                PositionedItem(ActionItem(resourceId = mode.labelRes, onClick = {
                    corePreferences.darkThemeMode = mode
                    view.applyLanguage()
                    view.refresh3()
                }))
            }
        )
    }

    /**
     * The label is built again each time the about section is built.
     */
    private fun versionLabel(): String {
        // Format is "<appName> v<device.appName>(927)". For example, with appName "App" and
        // getAppName returning "3.2.1", the label is "App v3.2.1(927)".
        val versionName = view.getString(StringRes.appName) + " v${device.appName}(927)"
        return versionName
    }
}
