/*
 * Builds the rows of the account settings screen and handles taps on them. onResume rebuilds the
 * list from the current user and subscribes to the phone-number check status; each emission stores
 * the latest state and rebuilds the list again. Every row captures its values when it is built, so
 * rows show the user only as of the last loadItems call. Taps open input screens or confirmation
 * dialogs, or start logout, delete and disconnect streams whose results arrive on the main thread
 * and whose disposables go to the view. Take-over, logout and delete are refused while the call
 * session reports itself initialized.
 */
package jp.bralevio.android.core.newsetting.account

import app.call.CallController
import app.navigation.dialog.ActionItem
import app.verify.phone.PhoneNumberState
import io.reactivex.android.schedulers.AndroidSchedulers
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.idcardcheck.IdCardCheckPresenter
import jp.bralevio.android.core.setting.CategoryItem
import jp.bralevio.android.core.setting.SettingItem
import jp.bralevio.android.core.setting.login.AccountInputFragment
import jp.bralevio.common.view.lazyNone

class AccountSettingPresenter(
    private val view: AccountView,
    private val userInteractor: UserInteractor,
    private val featureConfig: FeatureConfig,
    private val idCardCheckNavigator: IdCardCheckPresenter,
    private val appAnalytics: AnalyticsTracker,
    private val call: CallController
) : AccountPresenter {

    /**
     * Fallback value for the user id, email and password rows. It is read from the view on first
     * use, not at construction.
     */
    private val titleLabel by lazyNone { view.getString(StringRes.not_set) }
    /**
     * Latest emission of the phone-number check stream. While it is null, the phone row has no
     * badge and its tap passes an empty phone number.
     */
    private var phoneNumberState: PhoneNumberState? = null
    /**
     * Typed Any? because createIdCheckItem and createSnsItem return null when their feature is
     * off. Those nulls are kept in the list handed to the view.
     */
    private var items: List<Any?> = emptyList()

    /**
     * Every resume starts a new status subscription and adds it to the view's disposables
     * alongside earlier ones.
     */
    override fun onResume() {
        loadItems()
        observeSnsAccount()
    }

    private fun observeSnsAccount() {
        userInteractor
            .getPhoneNumberCheckStatus()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The state is stored before reloading because createSnsItem reads this field
                // while building the list.
                phoneNumberState = it
                loadItems()
            }
            .let(view::addDisposable)
    }


    override fun loadItems() {
        // With no current user, nothing is rebuilt and the view keeps whatever list it last
        // received.
        val user = userInteractor.currentUser ?: return

        // The list order is the screen order, and the two CategoryItem headers split it into
        // account and management sections. The flags are derived here. A non-null email marks the
        // password as registered, a non-null twitterId counts as Twitter connected, and
        // lineConnected drives the LINE row.
        items = listOf(
            CategoryItem(view.getString(StringRes.setting_category_account)),
            createProfileItem(),
            createUserIdItem(user.username),
            createLineItem(user.email),
            createPasswordItem(user.email != null),
            createTwitterItem(user.twitterId != null),
            createLineToggleItem(user.lineConnected),
            CategoryItem(view.getString(StringRes.setting_category_account_management)),
            createTakeOverItem(),
            createLogoutItem(),
            createIdCheckItem(),
            createSnsItem(),
            createDeleteAccountItem()
        )
        updateView()
    }

    private fun updateView() {
        view.setItems(items)
    }

    private fun createProfileItem(): SettingItem {
        return SettingItem(
            title = view.getString(StringRes.setting_profile),
            isEnabled = true,
            onClick = {
                appAnalytics.logEventName("setting_profile_click")
                view.navigator.openProfileSettings()
            }
        )
    }

    /**
     * A null username shows the not-set label. The tap always opens the id editor in UPDATE_ID
     * mode.
     */
    private fun createUserIdItem(userId: String?): SettingItem {
        return SettingItem(
            title = view.getString(StringRes.setting_user_id),
            value = { userId ?: titleLabel },
            onClick = {
                view.navigator.accountInput(AccountInputFragment.Mode.UPDATE_ID)
            }
        )
    }

    /**
     * The email captured here decides both the shown value and which input mode the tap opens.
     */
    private fun createLineItem(lineEmail: String?): SettingItem {
        return SettingItem(
            title = view.getString(StringRes.setting_email),
            value = { lineEmail ?: titleLabel },
            onClick = {
                openEmailInput(lineEmail != null)
            }
        )
    }

    /**
     * An existing email opens UPDATE_EMAIL and a missing one opens SAVE_EMAIL. The flag comes from
     * the user as of the last rebuild.
     */
    private fun openEmailInput(isEmailExists: Boolean) {
        view.navigator.accountInput(
            if (isEmailExists) {
                AccountInputFragment.Mode.UPDATE_EMAIL
            } else {
                AccountInputFragment.Mode.SAVE_EMAIL
            }
        )
    }

    private fun createPasswordItem(isEmailExists: Boolean): SettingItem {
        return SettingItem(
            title = view.getString(StringRes.setting_password),
            value = { if (isEmailExists) view.getString(StringRes.password_registered) else titleLabel },
            onClick = {
                openPasswordInput(isEmailExists)
            }
        )
    }

    /**
     * A password can only be edited once an email exists. Without one, the tap shows
     * password_requires_email instead of navigating.
     */
    private fun openPasswordInput(isEmailExists: Boolean) {
        if (isEmailExists) {
            view.navigator.accountInput(AccountInputFragment.Mode.UPDATE_PASSWORD)
        } else {
            view.dialogs.showErrorMessage(StringRes.password_requires_email)
        }
    }


    private fun createTakeOverItem(): SettingItem {
        return SettingItem(
            title = view.getString(StringRes.setting_take_over),
            onClick = {
                onTakeOverAccountClick()
            }
        )
    }

    private fun onTakeOverAccountClick() {
        // During an initialized call session, take-over shows an error, and no analytics event is
        // logged.
        if (call.session.isInitialized) {
            view.dialogs.showErrorMessage(StringRes.take_over_unavailable_in_call)
        } else {
            appAnalytics.logEventName("setting_data_takeover_click")
            view.navigator.accountTakeover(true)
        }
    }
    private fun createLogoutItem(): SettingItem {
        return SettingItem(
            title = view.getString(StringRes.setting_logout),
            onClick = {
                onLogoutClick()
            }
        )
    }

    private fun onLogoutClick() {
        if (call.session.isInitialized) {
            view.dialogs.showErrorMessage(StringRes.logout_unavailable_in_call)
        } else {
            // Logout happens only after confirmation. The positive action runs logoutAccount,
            // while the negative action is given no handler here.
            view.dialogs.showListDialogByResource(
                title = StringRes.logout_confirm,
                positiveButtonAction = ActionItem(StringRes.logout, ::logoutAccount),
                negativeButtonAction = ActionItem(StringRes.cancel)
            )
        }
    }

    private fun logoutAccount() {
        // The progress dialog is shown before the request. doFinally hides it whether the stream
        // completes, fails or is disposed, and the screen closes on completion.
        view.showProgress(view.getString(StringRes.please_wait))
        userInteractor
            .logoutUser()
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { view.hideProgressDialog() }
            .subscribe(view::closeScreen)
            .let(view::addDisposable)
    }


    private fun createDeleteAccountItem(): SettingItem {
        return SettingItem(
            title = view.getString(StringRes.setting_delete_account),
            onClick = {
                onDeleteAccountSettingClick()
            }
        )
    }

    private fun createIdCheckItem(): SettingItem? {
        // When the ID card check is disabled, this yields a null entry instead of a row. When
        // enabled, the row is badged while shouldAskBirthDate() is true.
        return if (featureConfig.isIdCardCheckEnabled()) {
            SettingItem(
                title = view.getString(StringRes.setting_id_check),
                isEnabled = true,
                isBadged = idCardCheckNavigator.shouldAskBirthDate(),
                onClick = {
                    appAnalytics.logEventName("setting_id_check_click")
                    view.openIdCardCheck()
                }
            )
        } else {
            null
        }
    }

    private fun createSnsItem(): SettingItem? {
        return if (featureConfig.isPhoneNumberSettingEnabled()) {
            // The badge marks a number usable for SMS but not calls. For example, smsAllowed=true
            // and callAllowed=false gives true, both true gives false, and a null state gives
            // false.
            val isPhoneNumberSmsOnly = phoneNumberState?.let { it.smsAllowed && !it.callAllowed } ?: false
            // The tap reads phoneNumberState at click time, not at build time, so it sees the
            // newest emission. It falls back to an empty string when no number is known.
            SettingItem(
                title = view.getString(StringRes.setting_phone_number),
                isEnabled = true,
                isBadged = isPhoneNumberSmsOnly,
                onClick = { view.navigator.phoneNumberCheckStatus(phoneNumberState?.phoneNumber ?: "") }
            )
        } else {
            null
        }
    }

    private fun onDeleteAccountSettingClick() {
        // Delete is also refused during a call. Its analytics event is logged when the
        // confirmation dialog opens, before the user decides.
        if (call.session.isInitialized) {
            view.dialogs.showErrorMessage(StringRes.delete_account_unavailable_in_call)
        } else {
            appAnalytics.logEventName("setting_delete_account_click")
            view.dialogs.showListDialogByResource(
                title = StringRes.delete_account_confirm,
                positiveButtonAction = ActionItem(resourceId = StringRes.setting_delete_account, onClick = { deleteAccount() }),
                negativeButtonAction = ActionItem(StringRes.cancel)
            )
        }
    }

    private fun deleteAccount() {
        // Unlike logoutAccount, this calls userInteractor.logout(). On completion it shows a
        // thank-you dialog instead of closing the screen directly, and the progress dialog is
        // hidden the same way via doFinally.
        view.showProgress(view.getString(StringRes.please_wait))
        userInteractor.logout()
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { view.hideProgressDialog() }
            .subscribe(::showThankYouDialog)
            .let(view::addDisposable)
    }

    private fun showThankYouDialog() {
        // The dialog's only button closes the screen, so completion of the deletion ends on this
        // dialog.
        view.dialogs.showListDialogByResource(
            false,
            title = StringRes.delete_account_thank_you_title,
            message = StringRes.delete_account_thank_you_message,
            positiveButtonAction = ActionItem(resourceId = StringRes.close, onClick = { view.closeScreen() })
        )
    }

    /**
     * The label reads connected or connect from the flag captured at build time. The tap passes
     * the same flag, so the dialog matches what the row shows.
     */
    private fun createTwitterItem(isConnected: Boolean): SettingItem {
        return SettingItem(
            title = view.getString(StringRes.setting_twitter),
            value = { view.getString(if (isConnected) StringRes.connected else StringRes.connect) },
            onClick = { onTwitterSwitched(isConnected) }
        )
    }

    /**
     * Mirrors the Twitter row, but takes its state from lineConnected.
     */
    private fun createLineToggleItem(isConnected: Boolean): SettingItem {
        return SettingItem(
            title = view.getString(StringRes.setting_line),
            value = { view.getString(if (isConnected) StringRes.connected else StringRes.connect) },
            onClick = {
                onLineSwitched(isConnected)
            }
        )
    }

    /**
     * When connected, confirming calls disconnectSnsAccount("line"). Otherwise confirming hands
     * off to view.connectAccountWithLine(), and this class performs no reload after that.
     */
    private fun onLineSwitched(isConnected: Boolean) {
        if (isConnected) {
            view.dialogs.showListDialogByResource(
                message = StringRes.line_disconnect_confirm,
                positiveButtonAction = ActionItem(resourceId = StringRes.disconnect, onClick = {
                    disconnectSnsAccount("line")
                }),
                negativeButtonAction = ActionItem(StringRes.cancel)
            )
        } else {
            view.dialogs.showListDialogByResource(
                message = StringRes.line_connect_confirm,
                positiveButtonAction = ActionItem(resourceId = StringRes.connect, onClick = { view.connectAccountWithLine() }),
                negativeButtonAction = ActionItem(StringRes.cancel)
            )
        }
    }

    /**
     * Same flow as onLineSwitched, using the "twitter" provider string and
     * view.connectAccountWithTwitter().
     */
    private fun onTwitterSwitched(isConnected: Boolean) {
        if (isConnected) {
            view.dialogs.showListDialogByResource(
                message = StringRes.twitter_disconnect_confirm,
                positiveButtonAction = ActionItem(resourceId = StringRes.disconnect, onClick = {
                    disconnectSnsAccount("twitter")
                }),
                negativeButtonAction = ActionItem(StringRes.cancel)
            )
        } else {
            view.dialogs.showListDialogByResource(
                message = StringRes.twitter_connect_confirm,
                positiveButtonAction = ActionItem(resourceId = StringRes.connect, onClick = { view.connectAccountWithTwitter() }),
                negativeButtonAction = ActionItem(StringRes.cancel)
            )
        }
    }

    /**
     * On success, loadItems re-reads currentUser so the toggles reflect the new state, and
     * failures go to view.showError. No progress dialog is shown during the request.
     */
    private fun disconnectSnsAccount(provider: String) {
        userInteractor
            .disconnectSnsAccount(provider)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { loadItems() },
                { view.showError(it) }
            ).let(view::addDisposable)
    }
}
