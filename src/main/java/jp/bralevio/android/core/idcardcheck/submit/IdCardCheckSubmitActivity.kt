/*
 * Drives a step-by-step identity card submission screen with four steps: birth date, card type,
 * card photo and a final confirmation. The presenter owns the current step and the entered data.
 * After each change it calls updateStepView, which shows the right layout section, fills in that
 * step's content and refreshes the title and the shared bottom button. User input goes back to the
 * presenter: date edits through a subscription, button taps through onNext, picked images through
 * onImagesGot, and back or up presses through onBack. The photo section is reused for the photo
 * and confirm steps, so each of those steps resets its info text and drawing mode.
 */
package jp.bralevio.android.core.idcardcheck.submit

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.graphics.Typeface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import app.date.CheckableDate
import app.date.formatJapaneseDate
import app.navigation.dialog.ActionItem
import app.navigation.dialog.PositionedItem
import app.ui.drawable.ButtonStateDrawable
import app.navigation.hideKeyboard
import app.media.imaging.ImageLoader
import app.verify.ui.BirthDateInputView
import app.verify.ui.CardPhotoView
import app.verify.ui.ChoiceRowView
import app.verify.ui.CardType
import app.verify.ui.PhotoWatermarker
import java.io.File
import java.io.FileNotFoundException
import java.text.DateFormat
import java.util.GregorianCalendar
import jp.bralevio.android.core.R
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.binding.ThreeSectionBinding
import jp.bralevio.android.core.common.PermissionType
import jp.bralevio.android.core.store.FileCache
import jp.bralevio.android.core.avatar.ImagePicker
import jp.bralevio.common.view.getColorFromResources
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.onClickDebounced
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

class IdCardCheckSubmitActivity : BaseActivity(), SubmitView {
    /**
     * Supplies the temporary files for the image picker and for the combined card image written by
     * getCombinedImageFile.
     */
    private val preferences3: FileCache by inject()

    private val layoutBinding by lazyNone { ThreeSectionBinding.inflate(layoutInflater) }

    /**
     * One instance serves both the CardPhoto and Confirm steps, because the edit-photo section is
     * visible for both.
     */
    private val photoView by lazyNone {
        CardPhotoView(
            layoutBinding.layoutEditPhoto.textIdCardCheckPhotoInfoHeader,
            layoutBinding.layoutEditPhoto.textIdCardCheckPhotoFooter,
            layoutBinding.layoutEditPhoto.textIdCardCheckPhotoInfo,
            layoutBinding.layoutEditPhoto.imageIdCardCheckPhotoUndo,
            layoutBinding.layoutEditPhoto.imageIdCardCheckPhotoPhoto,
            layoutBinding.layoutEditPhoto.idCardCheckPhotoDrawView,
            layoutBinding.layoutEditPhoto.imageIdCardCheckPhotoCardHint,
            ImageLoader.Factory.forActivity(this)
        )
    }
    private val dateView by lazyNone {
        BirthDateInputView(
            layoutBinding.layoutBirthDate.textIdCardCheckDateTitle,
            layoutBinding.layoutBirthDate.editIdCardCheckDateYear,
            layoutBinding.layoutBirthDate.editIdCardCheckDateMonth,
            layoutBinding.layoutBirthDate.editIdCardCheckDateDay,
            layoutBinding.layoutBirthDate.textIdCardCheckDateInfo,
            R.string.id_card_check_birthdate,
            R.color.text_highlight,
            R.color.text_error
        )
    }
    /**
     * The click callback is a bound reference, so building this view also forces creation of the
     * lazy presenter.
     */
    private val cardTypeView by lazyNone {
        ChoiceRowView(
            layoutBinding.layoutCardType.textIdCardCheckCardTypeTitle,
            layoutBinding.layoutCardType.textIdCardCheckCardTypeValue,
            R.string.id_card_check_card_type_title,
            R.color.text_highlight,
            R.color.text_sub,
            presenter::showCardTypeDialog
        )
    }

    /**
     * Assigned in onCreate; any picker call made before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mediaChooser: ImagePicker

    /**
     * Receives this activity as its SubmitView, so the presenter's callbacks land on the overrides
     * below.
     */
    private val presenter: SubmitPresenter by lazyNone {
        SubmitPresenterImpl(
            this,
            coreServices,
            preferences,
            get(),
            get(),
            get(),
            appConfig
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutBinding.root)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Picker results arrive through onActivityResult and are delivered to onImagesGot.
        mediaChooser = ImagePicker(this, preferences3, get(), get(), ::onImagesGot)
        with(layoutBinding.title) {
            background = ButtonStateDrawable(resources, R.color.button_primary, cornerRadius = 0f)
            // The single bottom button advances the flow; updateApplyButton sets its label and
            // enabled state for each step.
            onClickDebounced(presenter::onNext)
        }
        // The date field is bound and seeded before the first updateStepView, so the birth-date
        // step renders the presenter's stored value.
        bindPresenter()
        updateStepView()
    }

    private fun bindPresenter() {
        addDisposable(
            dateView.dateChanges().subscribe {
                // Every edited date is pushed into the presenter, and the subscription is released
                // with the activity's other disposables.
                presenter.birthDate = it
            }
        )
        dateView.setDate(presenter.birthDate)
    }

    private fun onImagesGot(result: ImagePicker.ImagePickResult) {
        // Only the first path is used, and an empty result is ignored.
        if (result.imageFilePaths.isNotEmpty()) {
            presenter.onImageSelected(result.imageFilePaths.first())
        }
    }

    override fun updateStepView() {
        val step = presenter.currentStep
        layoutBinding.layoutBirthDate.root.isVisible = step == SubmitStep.BirthDate
        layoutBinding.layoutCardType.root.isVisible = step == SubmitStep.CardType
        // The photo section stays visible on Confirm, so the chosen photo is shown next to the
        // summary.
        layoutBinding.layoutEditPhoto.root.isVisible = step == SubmitStep.CardPhoto || step == SubmitStep.Confirm
        when (step) {
            SubmitStep.CardPhoto -> showCardPhotoStep()
            SubmitStep.CardType -> showCardTypeStep()
            SubmitStep.BirthDate -> showBirthDateStep()
            SubmitStep.Confirm -> showConfirmStep()
        }
        // Runs after the step-specific setup on every step change, including steps that do not
        // show the photo.
        updateEditPhotoState()
        updateApplyButton()
        setTitle(step.titleRes)
    }

    override fun chooseImageFromGallery() {
        mediaChooser.startSingleImagePick(1f to 1f)
    }

    override fun showCardType(cardType: CardType) {
        mediaChooser.startIdCardCheck(cardType)
    }

    override fun showCardTypeSelection() {
        // The dialog appears only when the media permission is granted; a denial silently does
        // nothing.
        requestPermissions(PermissionType.MEDIA_CHOOSER) { granted ->
            if (!granted) return@requestPermissions
            dialogs.showListDialogByResource(
                title = 0,
                items = listOf(
                    PositionedItem(ActionItem(R.string.id_card_check_photo_camera) { presenter.confirmPhoto(true) }),
                    PositionedItem(ActionItem(R.string.id_card_check_photo_library) { presenter.confirmPhoto(false) })
                )
            )
        }
    }

    override fun showSubmitSuccessAlert() {
        AlertDialog.Builder(this)
            .setCancelable(false)
            .setTitle(R.string.id_card_check_complete_title)
            .setMessage(R.string.id_card_check_complete_message)
            .setPositiveButton(R.string.ok, null)
            .setOnDismissListener {
                setResult(Activity.RESULT_OK)
                finish()
            }
            .show()
    }

    override fun showBirthDateInput() {
        hideKeyboard()
    }

    private fun updateApplyButton() {
        val applyButton = layoutBinding.title
        val step = presenter.currentStep
        applyButton.setText(
            when (step) {
                SubmitStep.CardPhoto -> R.string.id_card_check_button_card_photo
                SubmitStep.CardType -> R.string.id_card_check_button_card_type
                SubmitStep.BirthDate -> R.string.id_card_check_button_birthdate
                else -> R.string.id_card_check_button_submit
            }
        )
        // Only the CardType and BirthDate steps can disable the button; CardPhoto and Confirm
        // always leave it enabled.
        applyButton.isEnabled = when (step) {
            SubmitStep.CardType -> presenter.cardType != null
            // The button is enabled only when a date is set and validate returns null, meaning no
            // error message. The checks use the 18..100 range, and 18 is also formatted into the
            // forbidden-age message.
            SubmitStep.BirthDate ->
                presenter.birthDate.calendar != null &&
                        presenter.birthDate.validate(
                            18..100,
                            getString(R.string.id_card_check_common_date_error_invalid),
                            getString(
                                R.string.id_card_check_birthdate_error_forbidden_age,
                                resources.getString(R.string.core_app_name),
                                (18).toString()
                            ),
                            getString(R.string.id_card_check_common_date_error_invalid)
                        ) == null
            else -> true
        }
    }

    private fun showBirthDateStep() {
        val date: CheckableDate = presenter.birthDate
        // Uses the same validation arguments as updateApplyButton, so the message shown here
        // matches the button's enabled state.
        dateView.showInfo(
            getString(R.string.id_card_check_birthdate_hint),
            date.calendar,
            date.validate(
                18..100,
                getString(R.string.id_card_check_common_date_error_invalid),
                getString(
                    R.string.id_card_check_birthdate_error_forbidden_age,
                    resources.getString(R.string.core_app_name),
                    (18).toString()
                ),
                getString(R.string.id_card_check_common_date_error_invalid)
            )
        )
    }

    private fun updateEditPhotoState() {
        // The hint image appears only when a card type is chosen and the presenter reports the
        // photo as confirmed; otherwise 0 is passed, for example before any type is selected.
        photoView.setCardHintImage(presenter.cardType?.hintImageRes?.takeIf { presenter.isPhotoConfirmed } ?: 0)
    }

    private fun showCardTypeStep() {
        // The placeholder title is shown while no type is chosen, and the second argument tells
        // the row whether a real value is set.
        cardTypeView.setValue(
            presenter.cardType?.titleRes ?: R.string.id_card_check_card_type_placeholder,
            presenter.cardType != null
        )
    }

    private fun showConfirmStep() {
        val date = presenter.birthDate.calendar
        // birthDateText is null when no date is set, so point 2 is drawn without a separator or
        // value; it combines a long-format date with the Japanese-era form.
        val birthDateText = date?.let {
            getString(
                R.string.id_card_check_photo_hint_date_format,
                DateFormat.getDateInstance(DateFormat.LONG).format(date.time),
                date.formatJapaneseDate().orEmpty()
            )
        }
        val type = presenter.cardType
        // Unlike the date, a missing card type gives an empty string rather than null, so point 1
        // still gets a separator.
        val cardTypeText = type?.let { getString(type.titleRes) }.orEmpty()
        val includedText = getString(R.string.id_card_check_photo_hint_included)
        val (title1, value1) = R.string.id_card_check_photo_hint_card_type to cardTypeText
        val (title2, value2) = R.string.id_card_check_photo_hint_birthdate to birthDateText
        val (title3, value3) = R.string.id_card_check_photo_hint_authority to includedText
        // On Confirm, drawing is turned off, the confirm header is shown and no footer is set (0).
        photoView.setDrawEnabled(false)
        photoView.setPhotoInfo(
            R.string.id_card_check_confirm_header,
            SpannableStringBuilder().appendPoint(resources, 1, title1, value1).append("\n")
                .appendPoint(resources, 2, title2, value2).append("\n")
                .appendPoint(resources, 3, title3, value3),
            0
        )
    }

    private fun showCardPhotoStep() {
        val exampleCardType = getString(CardType.DriverLicense.titleRes)
        val cardTypeText = getString(R.string.id_card_check_photo_hint_example, exampleCardType)
        val dateText = getString(
            R.string.id_card_check_photo_hint_example,
            DateFormat.getDateInstance(DateFormat.LONG).format(GregorianCalendar(1998, 1, 19).time)
        )
        val exampleAuthority = getString(R.string.id_card_check_photo_hint_authority_example)
        val authorityText = getString(R.string.id_card_check_photo_hint_example, exampleAuthority)
        val (title1, value1) = R.string.id_card_check_photo_hint_card_type to cardTypeText
        val (title2, value2) = R.string.id_card_check_photo_hint_birthdate to dateText
        val (title3, value3) = R.string.id_card_check_photo_hint_authority to authorityText

        // On the photo step, drawing is turned on, no header is shown (0) and the footer hint is
        // set, the reverse of Confirm.
        photoView.setDrawEnabled(true)
        photoView.setPhotoInfo(
            0,
            SpannableStringBuilder().appendPoint(resources, 1, title1, value1).append("\n")
                .appendPoint(resources, 2, title2, value2).append("\n")
                .appendPoint(resources, 3, title3, value3),
            R.string.id_card_check_photo_hint_footer
        )
    }

    override fun showImage(imageFilePath: String) {
        photoView.uploadImage(imageFilePath)
    }

    @Throws(FileNotFoundException::class)
    override fun getCombinedImageFile(imageFilePath: String, watermark: PhotoWatermarker): File {
        // Each call writes the combined image to a new temporary file from preferences3 and may
        // throw FileNotFoundException.
        return photoView.saveCardImage(preferences3.createTempFile2(), imageFilePath, watermark)
    }

    override fun clearImage() {
        photoView.clearDrawing()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so the picker can turn camera and gallery results into its onImagesGot
        // callback.
        mediaChooser.onActivityResult(requestCode, resultCode, data)
    }

    // Appends "(n) title" in bold and, if a value is given, a separator and the value in the highlight color.
    private fun SpannableStringBuilder.appendPoint(
        resources: Resources,
        number: Int,
        titleId: Int,
        value: String?
    ): SpannableStringBuilder {
        val boldSpan = StyleSpan(Typeface.BOLD)
        // The start is taken before appending, so the bold span covers the separator as well as
        // the title. For example, point 1 on an empty builder with value "X" becomes "(1) Title"
        // plus the separator in bold, then "X" in the highlight color.
        val titleStart = length
        append("($number) " + resources.getString(titleId))
        if (value != null) {
            append(resources.getString(R.string.point_title_separator))
        }
        setSpan(boldSpan, titleStart, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        if (value != null) {
            val colorSpan = ForegroundColorSpan(resources.getColorFromResources(R.color.text_highlight))
            // The value starts after the bold range, so the two spans never overlap.
            val valueStart = length
            append(value)
            setSpan(colorSpan, valueStart, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }
        return this
    }

    override fun onBackPressed() {
        // When the presenter handles back, such as by returning to an earlier step, the activity
        // is not closed.
        if (!presenter.onBack()) {
            super.onBackPressed()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // When the presenter handles the up press, the superclass is skipped and false is
        // returned, so the screen stays open.
        return if (!presenter.onBack()) {
            super.onSupportNavigateUp()
        } else {
            false
        }
    }
}
