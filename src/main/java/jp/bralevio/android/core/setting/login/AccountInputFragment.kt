/*
 * Runs one form screen for six account flows, chosen by the Mode in the fragment arguments: email
 * login, saving an account, and updating the ID, email or password, plus a forgot-password
 * request. onViewCreated uses the mode to show only the fields that flow needs, fills hints and
 * values from the current user, and streams field text to the host's setSaveEnabled. The host
 * Activity must implement Callbacks, which onAttach checks. The host calls onSaveClicked, which
 * validates, shows progress and starts the mode's request; each request hides progress in
 * doFinally and reports success through onSaveFinish.
 */
package jp.bralevio.android.core.setting.login

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import app.navigation.argsFromBundle
import app.text.isValidEmail
import com.jakewharton.rxbinding3.widget.textChanges
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.R
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.base.BaseFragment
import jp.bralevio.android.core.binding.EditFormBinding
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.common.view.createColorStateList
import jp.bralevio.common.view.getViewColor
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.onClickDebounced
import jp.bralevio.common.view.setClickAction
import kotlinx.parcelize.Parcelize
import org.koin.android.ext.android.inject

class AccountInputFragment : BaseFragment() {

    private val api: AppApi by inject()
    private val userInteractor: UserInteractor by inject()

    /**
     * Read once, on first access, from the Args in the arguments bundle; requireArguments throws
     * if the fragment was created without arguments.
     */
    private val mode: Mode by lazyNone { requireArguments().argsFromBundle<Args>().mode }

    private val binding: EditFormBinding by bindingDelegate(BindingInflater)

    /**
     * These getters read the live field text on every access, so onSaveClicked always sees what is
     * typed at the moment of the click.
     */
    private val email: String get() = binding.editEmail.text.toString()
    private val accountId: String get() = binding.editId.text.toString()
    private val newPassword: String get() = binding.editNewPassword.text.toString()
    private val confirmPassword: String get() = binding.editConfirmPassword.text.toString()
    private val password: String get() = binding.editPassword.text.toString()

    private var callbacks: Callbacks? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Any host that does not implement Callbacks fails right away here with
        // IllegalStateException, not later on a save.
        callbacks = (context as? Callbacks)
            ?: error("Activity must implement fragment's callbacks.")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        super.onViewCreated(view, savedInstanceState)

        // Null when the fragment has no context; otherwise the interactor's current user, which
        // may itself be null.
        val user = context?.let { userInteractor.currentUser }

        with(binding) {

            // The current-email summary appears only in the two update flows that act on an
            // existing email.
            groupCurrentEmail.isVisible = mode in setOf(Mode.UPDATE_EMAIL, Mode.UPDATE_PASSWORD)
            if (groupCurrentEmail.isVisible) {
                summaryText.text = user?.email
            }

            // The activated colour marks the toggle while its field shows plain text;
            // applyInputType flips isActivated.
            menuButton.imageTintList = createColorStateList(
                menuButton.getViewColor(R.color.password_toggle_normal),
                activated = menuButton.getViewColor(R.color.password_toggle_activated)
            )
            // Each of the three toggles is paired with one password field and switches only that
            // field.
            menuButton.setClickAction { applyInputType(editPassword, menuButton) }

            searchButton.setClickAction { applyInputType(editNewPassword, searchButton) }

            backButton.setClickAction { applyInputType(editConfirmPassword, backButton) }

            // The title works as a forgot-password link that opens this same screen in
            // FORGOT_PASSWORD mode.
            titleText.isVisible = mode in setOf(Mode.LOGIN_EMAIL, Mode.UPDATE_EMAIL, Mode.UPDATE_PASSWORD)
            titleText.onClickDebounced {
                navigator.accountInput(Mode.FORGOT_PASSWORD)
            }

            // Example: UPDATE_PASSWORD shows only the current, new and confirm password fields,
            // while UPDATE_ID shows only the ID field.
            editId.isVisible = mode in setOf(Mode.SAVE_EMAIL, Mode.UPDATE_ID)
            editEmail.isVisible = mode in setOf(Mode.LOGIN_EMAIL, Mode.SAVE_EMAIL, Mode.UPDATE_EMAIL, Mode.FORGOT_PASSWORD)
            editPassword.isVisible = mode in setOf(Mode.LOGIN_EMAIL, Mode.SAVE_EMAIL, Mode.UPDATE_EMAIL, Mode.UPDATE_PASSWORD)
            editNewPassword.isVisible = mode == Mode.UPDATE_PASSWORD
            editConfirmPassword.isVisible = editNewPassword.isVisible
            // Each show/hide toggle follows its password field, so these run after the rules above.
            menuButton.isVisible = editPassword.isVisible
            searchButton.isVisible = editNewPassword.isVisible
            backButton.isVisible = editConfirmPassword.isVisible

            when (mode) {
                Mode.UPDATE_EMAIL -> {
                    editEmail.setHint(getString(R.string.m_input_hint_new_email))
                }
                Mode.FORGOT_PASSWORD -> {
                    editEmail.setText(user?.email)
                }
                Mode.SAVE_EMAIL, Mode.UPDATE_ID -> {
                    // The hint is the localized username label followed by " ID", and the field
                    // starts with the user's current username.
                    editId.hint = getString(R.string.c_username) + " ID"
                    editId.setText(user?.username)
                }
                else -> {}
            }

            // Saving is enabled only while every visible field holds more than two characters
            addDisposable(
                listOf(editId, editEmail, editPassword, editNewPassword, editConfirmPassword)
                    .filter { it.isVisible }
                    .map { it.textChanges() }
                    .let { Observable.combineLatest(it) { args -> args.all { (it as CharSequence).length > 2 } } }
                    .subscribe {
                        // combineLatest waits until every visible field has emitted, and
                        // textChanges emits the current text on subscribe, so the state is known
                        // at once. Example: "ab" gives false, "abc" gives true.
                        callbacks?.setSaveEnabled(it)
                    }
            )
        }
    }

    // Switches the field between masked password input and plain text
    private fun applyInputType(input: EditText, toggle: ImageButton) {
        // When the toggle is activated (plain text), this masks the field again; otherwise it
        // shows plain text.
        input.inputType =
            if (toggle.isActivated) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            else InputType.TYPE_CLASS_TEXT
        val length = input.text.length
        // Moves the cursor to the end of the text after the input type changes.
        input.setSelection(length)
        // Flipped after the type is set, so the next tap reverses this one.
        toggle.isActivated = !toggle.isActivated
    }

    /**
     * Every path returns Unit. The value means nothing; the call starts the work and later reports
     * to the host through callbacks.
     */
    fun onSaveClicked(): Any {

        val b = binding
        // With no context no dialog can be built, so the click is ignored.
        val context = context ?: return Unit

        // The email check applies only in modes that show the email field; on failure no progress
        // is shown and no request is sent.
        if (b.editEmail.isVisible && !email.isValidEmail()) {
            AlertDialog.Builder(context)
                .setMessage(R.string.s_invalid_email)
                .setPositiveButton(R.string.text_close, null)
                .show()
            return Unit
        } else {
            showProgress(getString(R.string.common_loading))
        }
        // The user is read again at save time. UPDATE_ID expects a non-null user with a nickname,
        // and UPDATE_PASSWORD one with an email.
        val user = userInteractor.currentUser

        when (mode) {
            Mode.LOGIN_EMAIL -> {

                addDisposable(
                    userInteractor
                        .loginWithEmail(email, password)
                        .observeOn(AndroidSchedulers.mainThread())
                        .doFinally { hideProgressDialog() }
                        .subscribe(
                            {
                                userInteractor.notifyAccountAction()
                                coreViewModel.logEventName("account_login_with_email")
                                callbacks?.onSaveFinish()
                            },
                            this::showError
                        )
                )

            }
            Mode.FORGOT_PASSWORD -> {

                addDisposable(
                    api.forgotPassword(email)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .doFinally { hideProgressDialog() }
                        .subscribe(
                            {
                                coreViewModel.logEventName("account_forgot_password")
                                callbacks?.onSaveFinish()
                            },
                            this::showError
                        )
                )

            }
            Mode.UPDATE_ID -> {

                // Only the account ID is passed; the nickname is sent back unchanged and the other
                // values stay null.
                addDisposable(
                    userInteractor.updateUser(user!!.nickname!!, null, accountId, null, null, null, null, null)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .doFinally { hideProgressDialog() }
                        .subscribe(
                            {
                                coreViewModel.logEventName("account_update_id")
                                callbacks?.onSaveFinish()
                            },
                            this::showError
                        )
                )

            }
            Mode.SAVE_EMAIL -> {

                val newPassword = password
                // A user who already has an email must send the typed password as the current one
                // too. Example: a null or empty email gives null here.
                val currentPassword = if (user != null && user.email.isNullOrEmpty().not()) newPassword else null

                addDisposable(
                    userInteractor
                        .saveAccountWithEmail(email, accountId, newPassword, currentPassword)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .doFinally { hideProgressDialog() }
                        .subscribe(
                            {
                                userInteractor.notifyAccountAction()
                                coreViewModel.logEventName("account_save_with_email")
                                callbacks?.onSaveFinish()
                            },
                            this::showError
                        )
                )

            }
            Mode.UPDATE_EMAIL -> {

                addDisposable(
                    userInteractor.saveAccountWithEmail(email, null, password, password)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .doFinally { hideProgressDialog() }
                        .subscribe(
                            {
                                coreViewModel.logEventName("account_update_email")
                                callbacks?.onSaveFinish()
                            },
                            this::showError
                        )
                )

            }
            Mode.UPDATE_PASSWORD -> {
                // Progress is already showing here, so it is hidden by hand before the mismatch
                // dialog, because no request will run doFinally.
                if (newPassword != confirmPassword) {
                    hideProgressDialog()
                    AlertDialog.Builder(context)
                        .setTitle(R.string.s_invalid_password_confirmation)
                        .setPositiveButton(R.string.text_close, null)
                        .show()
                    return Unit
                }
                addDisposable(
                    userInteractor
                        .saveAccountWithEmail(user!!.email!!, null, newPassword, password)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .doFinally { hideProgressDialog() }
                        .subscribe(
                            {
                                coreViewModel.logEventName("account_update_password")
                                callbacks?.onSaveFinish()
                            },
                            this::showError
                        )
                )

            }
        }
        return Unit
    }

    /**
     * Each mode carries a string resource for its label.
     */
    enum class Mode(
        @StringRes    val labelResId: Int
    ) {
        LOGIN_EMAIL(R.string.menu_account_login_with_email),
        SAVE_EMAIL(R.string.menu_account_save_with_email),
        UPDATE_ID(R.string.menu_account_update_id),
        UPDATE_EMAIL(R.string.menu_account_update_email),
        UPDATE_PASSWORD(R.string.menu_account_update_password),
        FORGOT_PASSWORD(R.string.text_forgot_password)
    }

    interface Callbacks {
        fun onSaveFinish()
        fun setSaveEnabled(enabled: Boolean)
    }

    /**
     * Parcelized into the fragment arguments; the mode property above reads it back with
     * argsFromBundle.
     */
    @Parcelize
    class Args(val mode: Mode) : Parcelable

    /**
     * Passed to bindingDelegate. Inflating with attachToParent set to false leaves adding the view
     * to the fragment framework.
     */
    private object BindingInflater : (LayoutInflater, ViewGroup?) -> EditFormBinding {
        override fun invoke(inflater: LayoutInflater, parent: ViewGroup?) =
            EditFormBinding.inflate(inflater, parent, false)
    }
}
