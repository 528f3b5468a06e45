/*
 * Shows whether a phone number has been verified, judging by the phoneNumber in the launch
 * Intent's Args. A non-empty number selects the done state, with the number as subtitle and a
 * change button. An empty one selects the prompt state, with no subtitle and a start button. Both
 * states fill the same views through bindStatusView. Starting the check, directly or after
 * confirming a change, launches it with PHONE_NUMBER_CHECK, and an OK result for that request
 * closes this screen.
 */
package jp.bralevio.android.core.phonenumbercheck

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.core.view.isVisible
import app.navigation.argsFromIntent
import app.navigation.dialog.ActionItem
import jp.bralevio.android.core.R
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.binding.ButtonPanelBinding2
import jp.bralevio.android.core.common.ActivityRequest
import jp.bralevio.common.view.getColorFromContext
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setClickAction
import kotlinx.android.parcel.Parcelize

class PhoneNumberCheckStatusActivity : BaseActivity() {

    private val binding by lazyNone {
        ButtonPanelBinding2.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.dokhub_phone_number_check_status)
        val args = intent.argsFromIntent<Args>()
        val phoneNumber = args.phoneNumber
        // An empty string, not null, marks an unverified number, since Args declares phoneNumber
        // as non-null.
        if (phoneNumber.isNotEmpty()) {
            bindStatusView(
                    backgroundColorRes = R.color.dokhub_available,
                    imageRes = R.drawable.ic_checkmark_circle_white,
                    detailRes = R.string.dokhub_phone_number_verification_done,
                    subtitle = getString(R.string.features_phone_number_check_status_complete_phone_number, phoneNumber),
                    title = getString(R.string.features_phone_number_check_status_complete_description, getString(R.string.core_app_name)),
                    buttonTextRes = R.string.dokhub_phone_number_change,
                    onAction = this::onChangePhoneNumberClick)
        } else {
            bindStatusView(
                    backgroundColorRes = R.color.dokhub_face_follow,
                    imageRes = R.drawable.ic_cellphone_white,
                    detailRes = R.string.dokhub_phone_number_verification_prompt,
                    subtitle = "",
                    title = getString(R.string.features_phone_number_check_status_incomplete_description),
                    buttonTextRes = R.string.dokhub_phone_number_check_start,
                    onAction = this::goPhoneNumberCheck)
        }
    }

    private fun goPhoneNumberCheck() {
        navigator.phoneNumberCheck(ActivityRequest.PHONE_NUMBER_CHECK)
    }

    /**
     * Sets every view of the panel on each call, so each branch fully defines the screen. The
     * separator takes the state's colour.
     */
    private fun bindStatusView(backgroundColorRes: Int,
                               imageRes: Int,
                               detailRes: Int,
                               subtitle: CharSequence,
                               title: CharSequence,
                               buttonTextRes: Int,
                               onAction: () -> Unit) {
        with(binding) {
            separator.setBackgroundColor(getColorFromContext(backgroundColorRes))
            image.setImageResource(imageRes)
            detailText.setText(detailRes)
            subtitleText.text = subtitle
            // Hides the subtitle row when it is empty, as in the unverified branch, which passes
            // "".
            subtitleText.isVisible = subtitle.isNotEmpty()
            titleText.text = title
            button.setClickAction(onAction)
            button.setText(buttonTextRes)
        }
    }

    /**
     * Asks before starting over. Only the positive item calls goPhoneNumberCheck, and the negative
     * item is given no action.
     */
    private fun onChangePhoneNumberClick() {
        dialogs.showListDialogByResource(
                message = R.string.dokhub_phone_number_prompt,
                positiveButtonAction = ActionItem(R.string.dokhub_phone_number_change_confirm, this::goPhoneNumberCheck),
                negativeButtonAction = ActionItem(R.string.dokhub_phone_number_remain)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ActivityRequest.PHONE_NUMBER_CHECK.index && resultCode == RESULT_OK) {
            // No result is set here, unlike PhoneNumberCheckActivity. The screen just closes after
            // a successful check.
            finish()
        }
    }

    /**
     * Parcelable so it can travel in the launch Intent, which onCreate reads back through
     * argsFromIntent.
     */
    @Parcelize
    class Args(val phoneNumber: String) : Parcelable
}
