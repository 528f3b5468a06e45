/*
 * Screen that collects a phone number, using a country picker, and submits it for checking.
 * onCreate inflates the lazy binding and turns two marked parts of the hint text into links to the
 * terms of use and privacy policy. The options menu adds an always-shown Next action that calls
 * onNextClick. That method submits the joined number through the interactor while showing
 * progress, and on success opens the next step with PHONE_NUMBER_CHECK. When that step returns OK,
 * this screen also finishes with OK, passing the result back to its own caller.
 */
package jp.bralevio.android.core.phonenumbercheck

import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.Menu
import android.view.MenuItem
import android.view.View
import app.text.applySpans
import io.reactivex.android.schedulers.AndroidSchedulers
import jp.bralevio.android.core.R
import jp.bralevio.android.core.avatar.ProgressTransformer
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.binding.CountryCodePickerBinding
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.ActivityRequest
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setMenuItemClickAction
import org.koin.android.ext.android.inject

class PhoneNumberCheckActivity : BaseActivity() {

    private val interactor: UserInteractor by inject()

    private val binding by lazyNone {
        CountryCodePickerBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.dokhub_phone_number_check)
        // Wraps an action in a ClickableSpan whose click runs it, so each link gets its own span
        // and target.
        val createLinkSpan = { action: () -> Unit ->
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    action()
                }
            }
        }
        with(binding.hintText) {
            // Terms of use uses the default marker, privacy policy the '*' marker.
            text = getString(
                    R.string.features_phone_number_check_phone_number_description,
                    getString(R.string.core_app_name)
            )
                    .applySpans(listOf(createLinkSpan(navigator::goTermsOfUse)))
                    .applySpans(listOf(createLinkSpan(navigator::goPrivacyPolicy)), '*')
            // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans,
            // and the links would do nothing.
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menu.add(R.string.dialog_next).apply {
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setMenuItemClickAction(this@PhoneNumberCheckActivity::onNextClick)
        }
        return super.onCreateOptionsMenu(menu)
    }

    private fun onNextClick() {
        with(binding) {
            // Returns without submitting when stateCache reports throttling. It does the same when
            // the number is empty or only whitespace.
            if (stateCache.isThrottled()) return
            if (phoneInput.text.isBlank()) return
            val countryCode = countryCodePicker.selectedCountryCodeWithPlus
            // Leading zeros are dropped before joining. With a picked code of +81, an entry of
            // 09012345678 becomes +819012345678.
            val phoneNumber = phoneInput.text.toString().trimStart('0')
            val allNumbers = countryCode + phoneNumber
            interactor
                    .submitPhoneNumber(allNumbers)
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(ProgressTransformer<Unit>(this@PhoneNumberCheckActivity))
                    .subscribe(
                            {
                                // Only the country code is handed to the next step, under the same
                                // request used in onActivityResult.
                                navigator.phoneNumberCheckSubmit(countryCode, ActivityRequest.PHONE_NUMBER_CHECK)
                            },
                            {
                                // Any error from the submit chain shows the same invalid-number
                                // message, whatever its cause.
                                dialogs.showErrorMessage(R.string.features_phone_number_check_error_invalid_phone_number)
                            }
                    )
                    .let(::addDisposable)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards OK only when the step this screen started reports OK. Cancelled or other
        // results leave this screen open for another try.
        if (requestCode == ActivityRequest.PHONE_NUMBER_CHECK.index && resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

}
