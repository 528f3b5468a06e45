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
     * Resolved on the first read and reused; it is the fallback label for the unset user ID, email
     * and password rows.
     */
    private val titleLabel by lazyNone { view.getString(StringRes.not_set) }
    private var phoneNumberState: PhoneNumberState? = null
    private var items: List<Any?> = emptyList()

    override fun onResume() {
        loadItems()
        // The first load runs before any phone number state arrives. Each emission then rebuilds
        // the whole list on the main thread.
        observeSnsAccount()
    }

    private fun observeSnsAccount() {
        userInteractor
            .observePhoneNumberState()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // The state must be stored before loadItems runs, because createSnsItem reads the
                // field while the list is rebuilt.
                phoneNumberState = it
                loadItems()
            }
            .let(view::addDisposable)
    }


    override fun loadItems() {
        // With no current user the method returns before assigning items, so the view keeps
        // whatever list it last received.
        val user = userInteractor.getCurrentUser() ?: return

        // Disabled features make createIdCheckItem and createSnsItem return null, so this list can
        // hold nulls; that is why items is List<Any?>.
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
            showNavigateIcon = true,
            onClick = {
                appAnalytics.logEventName("setting_profile_click")
                view.getNavigator().openProfileEdit()
            }
        )
    }

    private fun createUserIdItem(userId: String?): SettingItem {
        return SettingItem(
            title = view.getString(StringRes.setting_user_id),
            label = { userId ?: titleLabel },
            onClick = {
                view.getNavigator().openAccountInput(AccountInputFragment.Mode.UPDATE_ID)
            }
        )
    }

    private fun createLineItem(lineEmail: String?): SettingItem {
        return SettingItem(
            title = view.getString(StringRes.setting_email),
            label = { lineEmail ?: titleLabel },
            onClick = {
                openEmailInput(lineEmail != null)
            }
        )
    }

    private fun openEmailInput(isEmailExists: Boolean) {
        view.getNavigator().openAccountInput(
            if (isEmailExists) {
                AccountInputFragment.Mode.UPDATE_EMAIL
            } else {
                AccountInputFragment.Mode.SAVE_EMAIL
            }
        )
    }

    /**
     * Whether a password is set is inferred from email presence alone, the same flag that decides
     * the click action.
     */
    private fun createPasswordItem(isEmailExists: Boolean): SettingItem {
        return SettingItem(
            title = view.getString(StringRes.setting_password),
            label = { if (isEmailExists) view.getString(StringRes.password_registered) else titleLabel },
            onClick = {
                openPasswordInput(isEmailExists)
            }
        )
    }

    private fun openPasswordInput(isEmailExists: Boolean) {
        // A password can only be updated once an email exists; otherwise only a message is shown
        // and nothing is opened.
        if (isEmailExists) {
            view.getNavigator().openAccountInput(AccountInputFragment.Mode.UPDATE_PASSWORD)
        } else {
            view.getDialogs().showMessage(StringRes.password_requires_email)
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
        // Takeover is refused during a call, and the analytics event is logged only when the
        // screen actually opens.
        if (call.getSession().isInCall()) {
            view.getDialogs().showMessage(StringRes.take_over_unavailable_in_call)
        } else {
            appAnalytics.logEventName("setting_data_takeover_click")
            view.getNavigator().openTakeOver(true)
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
        // Logout is refused during a call; otherwise the logout runs only after the confirmation
        // dialog's positive action.
        if (call.getSession().isInCall()) {
            view.getDialogs().showMessage(StringRes.logout_unavailable_in_call)
        } else {
            view.getDialogs().showListDialogByResource(
                title = StringRes.logout_confirm,
                positive = ActionItem(StringRes.logout, ::logoutAccount),
                negative = ActionItem(StringRes.cancel)
            )
        }
    }

    private fun logoutAccount() {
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
        return if (featureConfig.isIdCardCheckEnabled()) {
            SettingItem(
                title = view.getString(StringRes.setting_id_check),
                showNavigateIcon = true,
                highlightLabel = idCardCheckNavigator.needsIdCardCheck(),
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
            // Highlights the phone number only when SMS is allowed and calls are not. Before the
            // first state arrives, phoneNumberState is null and the highlight stays off.
            val isPhoneNumberSmsOnly = phoneNumberState?.let { it.isSmsAllowed() && !it.isCallAllowed() } ?: false
            SettingItem(
                title = view.getString(StringRes.setting_phone_number),
                showNavigateIcon = true,
                highlightLabel = isPhoneNumberSmsOnly,
                onClick = { view.getNavigator().openPhoneNumberSetting(phoneNumberState?.getPhoneNumber() ?: "") }
            )
        } else {
            null
        }
    }

    private fun onDeleteAccountSettingClick() {
        // Deletion is refused during a call. The click event is logged before confirmation, so it
        // counts cancelled attempts too.
        if (call.getSession().isInCall()) {
            view.getDialogs().showMessage(StringRes.delete_account_unavailable_in_call)
        } else {
            appAnalytics.logEventName("setting_delete_account_click")
            view.getDialogs().showListDialogByResource(
                title = StringRes.delete_account_confirm,
                positive = ActionItem(res = StringRes.setting_delete_account, callback = { deleteAccount() }),
                negative = ActionItem(StringRes.cancel)
            )
        }
    }

    private fun deleteAccount() {
        view.showProgress(view.getString(StringRes.please_wait))
        userInteractor.deleteAccount()
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { view.hideProgressDialog() }
            .subscribe(::showThankYouDialog)
            .let(view::addDisposable)
    }

    /**
     * The screen closes only from this dialog's button, after the deletion has already completed.
     */
    private fun showThankYouDialog() {
        view.getDialogs().showListDialogByResource(
            false,
            title = StringRes.delete_account_thank_you_title,
            message = StringRes.delete_account_thank_you_message,
            positive = ActionItem(res = StringRes.close, callback = { view.closeScreen() })
        )
    }

    /**
     * isConnected is a snapshot from the last build, so the click flow follows the label shown,
     * not a fresh check.
     */
    private fun createTwitterItem(isConnected: Boolean): SettingItem {
        return SettingItem(
            title = view.getString(StringRes.setting_twitter),
            label = { view.getString(if (isConnected) StringRes.connected else StringRes.connect) },
            onClick = { onTwitterSwitched(isConnected) }
        )
    }

    private fun createLineToggleItem(isConnected: Boolean): SettingItem {
        return SettingItem(
            title = view.getString(StringRes.setting_line),
            label = { view.getString(if (isConnected) StringRes.connected else StringRes.connect) },
            onClick = {
                onLineSwitched(isConnected)
            }
        )
    }

    /**
     * A connected account asks to disconnect; an unconnected one hands connecting to the view, and
     * no reload follows here.
     */
    private fun onLineSwitched(isConnected: Boolean) {
        if (isConnected) {
            view.getDialogs().showListDialogByResource(
                message = StringRes.line_disconnect_confirm,
                positive = ActionItem(res = StringRes.disconnect, callback = {
                    disconnectSnsAccount("line")
                }),
                negative = ActionItem(StringRes.cancel)
            )
        } else {
            view.getDialogs().showListDialogByResource(
                message = StringRes.line_connect_confirm,
                positive = ActionItem(res = StringRes.connect, callback = { view.connectAccountWithLine() }),
                negative = ActionItem(StringRes.cancel)
            )
        }
    }

    private fun onTwitterSwitched(isConnected: Boolean) {
        if (isConnected) {
            view.getDialogs().showListDialogByResource(
                message = StringRes.twitter_disconnect_confirm,
                positive = ActionItem(res = StringRes.disconnect, callback = {
                    disconnectSnsAccount("twitter")
                }),
                negative = ActionItem(StringRes.cancel)
            )
        } else {
            view.getDialogs().showListDialogByResource(
                message = StringRes.twitter_connect_confirm,
                positive = ActionItem(res = StringRes.connect, callback = { view.connectAccountWithTwitter() }),
                negative = ActionItem(StringRes.cancel)
            )
        }
    }

    /**
     * The provider key is the lowercase name, "line" or "twitter". On success the list is rebuilt
     * so labels and click flows reflect the new state.
     */
    private fun disconnectSnsAccount(provider: String) {
        userInteractor
            .disconnectAccountFromSNS(provider)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { loadItems() },
                { view.showError(it) }
            ).let(view::addDisposable)
    }
}
