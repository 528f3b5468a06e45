/*
 * Shows the ID card verification guide: three numbered steps, numbered notes, links for having no
 * ID, being under 18 and the privacy policy, and a start button. The start button logs an event
 * and opens IdCardCheckSubmitActivity for a result. When that returns RESULT_OK, this screen also
 * sets RESULT_OK and closes. onCreate inflates the binding through setContentView before init
 * fills in the text and listeners.
 */
package jp.bralevio.android.core.idcardcheck

import android.content.Intent
import android.graphics.Paint
import android.graphics.Typeface
import android.os.Bundle
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.text.applySpans
import app.text.toJapaneseDigit
import app.ui.drawable.ButtonStateDrawable
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.DrawableRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.animation.ListItemPadding
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.binding.DetailBinding
import jp.bralevio.android.core.common.ActivityRequest
import jp.bralevio.android.core.common.AgeRestrictDialog
import jp.bralevio.android.core.idcardcheck.submit.IdCardCheckSubmitActivity
import jp.bralevio.android.core.model.InquiryCategory
import jp.bralevio.android.core.report.ReportInquiryActivity
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.onClickDebounced
import jp.bralevio.common.view.setClickAction
import org.koin.android.ext.android.inject

/**
 * IDカード本人認証
 */
class IdCardCheckGuideActivity : BaseActivity() {
    /**
     * Inflated on first access, which happens in setContentView inside onCreate.
     */
    private val binding: DetailBinding by lazyNone { DetailBinding.inflate(layoutInflater) }

    /**
     * Injected through Koin. Its paddingExtra and paddingBottom are used as drawable resource ids
     * for the arrow and star images.
     */
    private val viewModel: ListItemPadding by inject()

    /**
     * Needs the binding already set as the content view, so it is called last in onCreate.
     */
    private fun init() {
        // 3番号のセクションがあるので動的に処理
        arrayOf(
            binding.viewStep1,
            binding.footerSection,
            binding.actionSection
        ).forEachIndexed { index, viewBinding ->
            with(viewBinding.titleText) {
                background = ButtonStateDrawable(resources, ColorRes.accent)
                // Each digit of the step number is converted with toJapaneseDigit for the locale's
                // language and then rejoined. Index 2 gives the string "3", so there is one
                // converted character.
                val language = resources.configuration.locale.language
                text = getString(
                    StringRes.id_card_check_guide_step_number,
                    (index + 1).toString().map { it.toJapaneseDigit(language) }.joinToString("")
                )
            }
        }

        // 上部タイトルに下線と太字を適用
        binding.topTitleText.text = getString(StringRes.id_card_check_guide_top_title, getString(StringRes.core_app_name))
            .applySpans(listOf(UnderlineSpan(), StyleSpan(Typeface.BOLD)))

        binding.viewStep1.footerText.text = getString(StringRes.id_card_check_guide_step1_title)
        // Step 1 has no subtitle, so it is hidden. Steps 2 and 3 show a subtitle with a drawable
        // under it.
        binding.viewStep1.textStepSubtitle.visibility = View.GONE

        binding.footerSection.footerText.text = getString(StringRes.id_card_check_guide_step2_title)
        binding.footerSection.textStepSubtitle.text = getString(StringRes.id_card_check_guide_step2_subtitle)
        // The arguments are left, top, right and bottom, where 0 means none, so the drawable
        // appears only below the text.
        binding.footerSection.textStepSubtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, DrawableRes.ic_step_subtitle_bottom)

        binding.actionSection.footerText.text = getString(StringRes.id_card_check_guide_step3_title)
        binding.actionSection.textStepSubtitle.text = getString(StringRes.id_card_check_guide_step3_subtitle)
        binding.actionSection.textStepSubtitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, DrawableRes.ic_step_subtitle_bottom)

        binding.arrow.setImageResource(viewModel.paddingExtra)
        binding.star.setImageResource(viewModel.paddingBottom)

        with(binding.noIdText) {
            // OR keeps the existing paint flags and adds underlining.
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            onClickDebounced { onNoIdClick() }
        }

        with(binding.under18Text) {
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            onClickDebounced { onUnder18Click() }
        }

        with(binding.privacyPolicyText) {
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            setClickAction(navigator::goPrivacyPolicy)
        }

        // Produces "(1) …\n(2) …\n(3) …" from the three note strings in order.
        binding.notesText.text = listOf(
            StringRes.id_card_check_guide_note1,
            StringRes.id_card_check_guide_note2,
            StringRes.id_card_check_guide_note3
        ).mapIndexed { index, textRes -> "(${index + 1}) ${getString(textRes)}" }
            .joinToString("\n")

        with(binding.title) {
            // Passes cornerRadius 0f, while the step titles use the drawable's default radius.
            background = ButtonStateDrawable(resources, ColorRes.accent, cornerRadius = 0f)
            onClickDebounced {
                // The event is logged before the submit screen is launched, on each debounced
                // click.
                appConfig.logEventName("id_check_start_process")
                // onActivityResult matches the result through this request code.
                startActivityForResult(
                    Intent(this@IdCardCheckGuideActivity, IdCardCheckSubmitActivity::class.java),
                    ActivityRequest.DEFAULT.index
                )
            }
        }
    }

    private fun onNoIdClick() {
        // The positive button opens the inquiry screen with the ID_CARD_CHECK category. The
        // negative button has a null listener, so it only dismisses the dialog.
        AlertDialog.Builder(this)
            .setTitle(StringRes.id_card_check_no_id_dialog_title)
            .setMessage(StringRes.id_card_check_no_id_dialog_message)
            .setPositiveButton(StringRes.id_card_check_no_id_dialog_inquiry) { _, _ ->
                ReportInquiryActivity.start(this, InquiryCategory.ID_CARD_CHECK)
            }
            .setNegativeButton(StringRes.cancel, null)
            .show()
    }

    private fun onUnder18Click() {
        // Shows the age-restriction dialog, built with this activity and its navigator.
        AgeRestrictDialog(this, navigator, true, false).showDialog()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            ActivityRequest.DEFAULT.index -> {
                // Only RESULT_OK from the submit request is passed on. A cancel or any other code
                // leaves this guide open.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK)
                    finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(binding.root)
        // Runs only when an action bar exists; it adds the up button and sets the screen title.
        supportActionBar?.run {
            setDisplayHomeAsUpEnabled(true)
            title = getString(StringRes.id_card_check_title)
        }

        init()
    }
}
