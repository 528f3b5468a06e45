/*
 * Account settings screen that shows the current username and whether a Twitter account is linked,
 * and opens the account input screen to edit the email, ID or password. The Twitter button asks
 * for confirmation, then either disconnects through userInteractor or starts the inherited connect
 * flow. The screen is refreshed from userInteractor.currentUser on every resume, after a connect
 * and after a successful disconnect. The disconnect subscription is registered with addDisposable.
 */
package jp.bralevio.android.core.setting.login

import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import jp.bralevio.android.core.RStr
import jp.bralevio.android.core.api.UserResponse
import jp.bralevio.android.core.base.BaseSNSAuthActivity
import jp.bralevio.android.core.binding.ScrollLayoutBinding
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setClickAction

class AccountEditActivity : BaseSNSAuthActivity() {
    /**
     * Inflated lazily on first access, which is the setContentView call in onCreate.
     */
    private val binding by lazyNone { ScrollLayoutBinding.inflate(layoutInflater) }

    private fun disconnectSns(provider: String) {
        val subscribe = userInteractor.disconnectSnsAccount(provider)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(::onSnsDisconnected, ::onDisconnectError)
        addDisposable(subscribe)
    }

    private fun onSnsDisconnected(response: UserResponse) {
        refreshUI()
    }

    private fun onDisconnectError(e: Throwable) {
        showError(e)
    }

    /**
     * Twitter counts as linked only when twitterId is non-null and non-empty, so a null user shows
     * the connect label and an empty username.
     */
    private fun refreshUI() {
        val user = userInteractor.currentUser
        val userId = user?.twitterId
        val isTwitter = !userId.isNullOrEmpty()
        binding.footerText.setText(if (isTwitter) RStr.twitterConnected else RStr.twitterConnect)
        binding.secondText.text = user?.username
    }

    // A connected account gets disconnected, otherwise the connect flow starts
    private fun handleTwitterSwitch(isTwitter: Boolean) {
        if (isTwitter) {
            disconnectSns("twitter")
        } else {
            connectTwitter()
        }
    }

    /**
     * Runs when the connect flow reports success, so the footer label switches to the connected
     * state.
     */
    override fun onTwitterConnect() {
        refreshUI()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(RStr.accountSettings)
        init()
    }

    /**
     * Refreshing here picks up changes made on the account input screen once the user returns.
     */
    override fun onResume() {
        super.onResume()
        refreshUI()
    }

    private fun init() {
        binding.mailButton.setClickAction {
            // With no email on file (null or ""), this opens SAVE_EMAIL. Otherwise it opens
            // UPDATE_EMAIL.
            val user = userInteractor.currentUser
            val email = user?.email
            navigator.accountInput(
                    if (email.isNullOrEmpty()) AccountInputFragment.Mode.SAVE_EMAIL else AccountInputFragment.Mode.UPDATE_EMAIL)
        }
        binding.twitterButton.setClickAction {
            val user = userInteractor.currentUser
            val userId = user?.twitterId
            // The linked state is taken when the button is clicked, and the dialog's positive
            // button acts on that value even if the user changes while the dialog is open.
            val isTwitter = !userId.isNullOrEmpty()
            val title = if (isTwitter) RStr.twitterDisconnectConfirm else RStr.twitterConnectConfirm
            AlertDialog.Builder(this)
                    .setTitle(title)
                    .setNegativeButton(RStr.cancel, null)
                    .setPositiveButton(if (isTwitter) RStr.twitterDisconnect else RStr.twitterConnect) { _, _ -> handleTwitterSwitch(isTwitter) }
                    .show()
        }
        binding.idButton.setClickAction {
            navigator.accountInput(AccountInputFragment.Mode.UPDATE_ID)
        }
        binding.passwordButton.setClickAction {
            val user = userInteractor.currentUser
            // Changing the password requires a non-empty email. Without one, only an informational
            // dialog is shown.
            if (!user?.email.isNullOrEmpty()) {
                navigator.accountInput(AccountInputFragment.Mode.UPDATE_PASSWORD)
            } else {
                AlertDialog.Builder(this)
                        .setTitle(RStr.passwordNeedsEmail)
                        .setPositiveButton(RStr.ok, null) // Only OK no action
                        .show()
            }
        }
    }
}
