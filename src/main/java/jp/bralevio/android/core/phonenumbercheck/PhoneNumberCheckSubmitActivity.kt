/*
 * Screen where the user enters a phone verification code and submits it to UserInteractor. On
 * first creation it requests an SMS code. Typing exactly four characters or tapping the Submit
 * menu item sends the code. On success a dialog sets RESULT_OK and finishes the activity. A
 * not-found API error is shown as a wrong-code message. Every Rx subscription is passed to
 * addDisposable. For "+81" numbers the title text also offers a voice-call code, which is
 * requested only after the user confirms a dialog.
 */
package jp.bralevio.android.core.phonenumbercheck

import android.app.Activity
import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuItem
import androidx.core.view.isVisible
import app.navigation.argsFromIntent
import app.navigation.dialog.ActionItem
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.android.schedulers.AndroidSchedulers
import jp.bralevio.android.core.R
import jp.bralevio.android.core.api.ApiErrorMapper
import jp.bralevio.android.core.avatar.ProgressTransformer
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.binding.FormBinding2
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.onClickDebounced
import jp.bralevio.common.view.setMenuItemClickAction
import kotlinx.parcelize.Parcelize
import org.koin.android.ext.android.inject

/**
 * SMSまたは電話で届いた確認コードを入力し、電話番号確認を行う画面
 */
class PhoneNumberCheckSubmitActivity : BaseActivity() {

    /**
     * Inflated lazily on first access, which is setContentView in onCreate; setupViews and
     * submitCode then use this same instance.
     */
    private val binding by lazyNone { FormBinding2.inflate(layoutInflater) }
    private val userInteractor by inject<UserInteractor>()

    private fun onCallClick() {
        dialogs.showListDialogByResource(
            message = R.string.phone_number_check_call_confirm_dialog_title,
            positiveButtonAction = ActionItem(R.string.ok) { requestPhoneNumberCheckCallCode() },
            negativeButtonAction = ActionItem(R.string.cancel)
        )
    }

    private fun onResendSmsClick() {
        dialogs.showListDialogByResource(
            message = R.string.phone_number_check_resend_sms_confirm_dialog_title,
            positiveButtonAction = ActionItem(R.string.ok) { requestSmsCode(true) },
            negativeButtonAction = ActionItem(R.string.cancel)
        )
    }

    /**
     * The success message telling the user to wait for the call goes through showErrorMessage.
     * observeOn moves both callbacks to the main thread before any dialog is shown.
     */
    private fun requestPhoneNumberCheckCallCode() {
        val disposable = userInteractor.requestPhoneCallCode()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { dialogs.showErrorMessage(R.string.features_phone_number_check_wait_call_dialog_message) },
                { showError(it) })

        addDisposable(disposable)
    }

    /**
     * isResend is false for the automatic request in onCreate, which stays silent on success, and
     * true for the user's resend, which shows a confirmation. Failures go to showError either way.
     */
    private fun requestSmsCode(isResend: Boolean) {
        val disposable = userInteractor.requestPhoneSmsCode()
            .observeOn(AndroidSchedulers.mainThread())
            .compose(ProgressTransformer<Unit>(this))
            .subscribe(
                {
                    if (isResend) {
                        dialogs.showErrorMessage(
                            message = R.string.features_phone_number_check_sms_send_again_success_dialog_message
                        )
                    }
                },
                { showError(it) }
            )
        addDisposable(disposable)
    }

    private fun onSubmitCodeError(error: Throwable) {
        // If the error cannot be parsed, the safe call yields null, the comparison is false and
        // the generic showError path runs.
        val isNotFoundError =
            ApiErrorMapper.parseErrorResponse(error)?.errorCode == ApiErrorMapper.ApiError.NotFound.code
        if (isNotFoundError) {
            dialogs.showErrorMessage(R.string.features_phone_number_check_error_wrong_code_message)
        } else {
            showError(error)
        }
    }

    private fun setupViews(countryCode: String, requestSms: Boolean) {
        // Hiding the title for any other country code also makes the call-code option unreachable.
        binding.titleText.isVisible = countryCode == "+81"
        binding.titleText.onClickDebounced { onCallClick() }
        binding.buttonResend.onClickDebounced { onResendSmsClick() }
        addDisposable(binding.editSms.textChanges()
            .subscribe {
                // textChanges fires on every edit, so "1234" submits on the fourth character. A
                // fifth character does not submit, but deleting back to four submits again.
                // isNotBlank rejects four spaces.
                if (it.length == 4 && it.isNotBlank()) {
                    submitCode()
                }
            })
        // savedInstanceState is null only on a fresh start, so recreation, such as after rotation,
        // does not send another SMS.
        if (requestSms) {
            // SMSコードを発行。画面起動時のみ実行
            requestSmsCode(false)
        }
    }

    private fun submitCode() {
        // Reads the field's current text instead of the value emitted by textChanges, so the menu
        // path and the auto-submit path behave the same.
        val code = binding.editSms.text.toString()
        val disposable = userInteractor.submitPhoneNumberCode(code)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                {
                    // The activity stays open until OK is tapped. The launching intent is returned
                    // unchanged as the result data.
                    dialogs.showListDialogByResource(
                        fullSize = false,
                        message = R.string.features_phone_number_check_verified_dialog_message,
                        positiveButtonAction = ActionItem(R.string.common_ok) {
                            // 入力画面を閉じる
                            setResult(Activity.RESULT_OK, intent)
                            finish()
                        }
                    )
                },
                { onSubmitCodeError(it) }
            )
        addDisposable(disposable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.phone_number_check_label)
        val args = intent.argsFromIntent<Args>()
        setupViews(args.countryCode, savedInstanceState == null)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(R.string.submit).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setMenuItemClickAction {
                // Unlike auto-submit, any non-blank length is sent here.
                if (binding.editSms.text.isNotBlank()) {
                    submitCode()
                }
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Only countryCode is carried, and it is used only for the title visibility check.
     */
    @Parcelize
    class Args(
        val countryCode: String,
    ) : Parcelable

    companion object
}
