/*
 * Drives a four-step ID card submission wizard for a SubmitView: card type, card photo, birth
 * date, then confirm. Navigation calls move currentStep through a fixed list and ask the view to
 * redraw. The card type, birth date, chosen image path and photo confirmation are held here as the
 * user moves on. On the confirm step, submit chains server calls on an IO thread: request the
 * check, fetch a server timestamp, watermark and upload the photo, create a checking activity and
 * refresh the saved status. Preferences and the view are then updated on the main thread.
 */
package jp.bralevio.android.core.idcardcheck.submit

import app.date.CheckableDate
import app.date.Clock
import app.navigation.dialog.ActionItem
import app.navigation.dialog.PositionedItem
import app.text.md5
import app.verify.ui.CardType
import app.verify.ui.CardTypeSelector
import app.verify.ui.IdentityRepository
import app.verify.ui.PhotoWatermarker
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.R
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.api.IdCardCheckRequestResponse
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.idcardcheck.api.response.IdCardCheckStatusResponse
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

class SubmitPresenterImpl(
    private val view: SubmitView,
    private val config: AppConfig,
    private val corePreferences: CorePreferences,
    private val userIdentityChecker: IdentityRepository,
    private val api: AppApi,
    private val userInteractor: UserInteractor,
    private val appAnalytics: AnalyticsTracker
) : SubmitPresenter {

    /**
     * Order matters, because both step moves go by index: CardType=0, CardPhoto=1, BirthDate=2,
     * Confirm=3.
     */
    private val steps = listOf(SubmitStep.CardType, SubmitStep.CardPhoto, SubmitStep.BirthDate, SubmitStep.Confirm)
    override var currentStep = steps.first()
        private set
    /**
     * These are the card types offered by the selection dialog; StudentCard is never offered.
     */
    val cardTypes = CardType.values().filter { it != CardType.StudentCard }

    /**
     * Every assignment, even of the same value, triggers updateStepView.
     */
    override var cardType by Delegates.observable<CardType?>(null) { _, _, _ ->
        view.updateStepView()
    }
    /**
     * Starts as an empty date; submit requires its calendar to be non-null.
     */
    override var birthDate: CheckableDate by Delegates.observable(CheckableDate("", "", "")) { _, _, _ ->
        view.updateStepView()
    }

    private var imagePath: String? = null

    private var photoConfirmed: Boolean = false
    override val isPhotoConfirmed: Boolean
        get() = photoConfirmed

    override fun showCardTypeDialog() {
        // start() drives the dialogs; the callbacks show list dialogs through the view and store
        // the picked type in cardType.
        object : CardTypeSelector(cardTypes) {

            override fun setupSteps(title: Int, message: Int, itemYes: PositionedItem, itemNo: PositionedItem, actionItem: ActionItem) {
                val items = listOf(itemYes, itemNo)
                view.dialogs.showListDialogByResource(title = title, message = message, negativeButtonAction = actionItem, items = items)
            }

            override fun showCardTypeList(items: List<ActionItem>) {
                view.dialogs.showListDialogByResource(title = 0, items = items)
            }

            override fun selectCardType(cardType: CardType) {
                // The qualified assignment targets the presenter's property, so its observer
                // redraws the step view.
                this@SubmitPresenterImpl.cardType = cardType
            }

        }.start()
    }

    override fun confirmPhoto(confirmed: Boolean) {
        appAnalytics.logEventName("id_check_confirm_photo")
        photoConfirmed = confirmed
        // A confirmed photo needs cardType already set, or checkNotNull throws. An unconfirmed one
        // leads to a prompt to pick another image from the gallery.
        if (isPhotoConfirmed) {
            view.showCardType(checkNotNull(cardType))
        } else {
            view.dialogs.showListDialogByResource(
                    message = R.string.id_check_select_image_message,
                    negativeButtonAction = ActionItem(R.string.id_check_choose_from_gallery, view::chooseImageFromGallery)
            )
        }
    }


    override fun onImageSelected(imageFilePath: String) {
        // An image that arrives before a card type is chosen is ignored, and the step does not
        // advance.
        if (cardType != null) {
            imagePath = imageFilePath
            view.showImage(imageFilePath)
            moveToNextStep()
        }
    }


    override fun onNext() {
        when (currentStep) {
            SubmitStep.CardPhoto -> moveToNextStep()
            // This only asks the view to show the selection. Moving on happens through
            // onImageSelected, which calls moveToNextStep from the current step.
            SubmitStep.CardType -> view.showCardTypeSelection()
            SubmitStep.BirthDate -> {
                view.showBirthDateInput()
                moveToNextStep()
            }
            SubmitStep.Confirm -> submit()
        }
    }

    /**
     * Undoes the state of the current step before stepping back. Returns false on the first step,
     * so the caller knows the back press was not handled.
     */
    override fun onBack(): Boolean {
        when (currentStep) {
            SubmitStep.CardPhoto -> {
                imagePath = null
                view.clearImage()
            }
            // Going back from BirthDate re-shows the stored image; imagePath must be set or
            // checkNotNull throws.
            SubmitStep.BirthDate -> view.showImage(checkNotNull(imagePath))
            else -> Unit
        }
        return moveToPreviousStep()
    }

    private fun moveToNextStep() {
        // At Confirm, 3 + 1 = 4 gives null from getOrNull, so the step and view stay unchanged.
        val next = steps.indexOf(currentStep) + 1
        val nextStep = steps.getOrNull(next)
        if (nextStep != null) {
            currentStep = nextStep
            view.updateStepView()
        }
    }

    private fun moveToPreviousStep(): Boolean {
        // At CardType, 0 - 1 = -1 gives null, so the step is kept and false is returned.
        val prev = steps.indexOf(currentStep) - 1
        val prevStep = steps.getOrNull(prev)
        if (prevStep != null) {
            currentStep = prevStep
            view.updateStepView()
        }
        return prevStep != null
    }

    private fun submit() {
        // These checks run before the progress dialog appears, so a missing value throws
        // IllegalStateException from onNext and no request is sent.
        val birthDate = checkNotNull(birthDate.calendar?.time)
        val cardType = checkNotNull(cardType)
        val userUuid = checkNotNull(userInteractor.currentUser?.uuid)
        val originalImageFilePath = checkNotNull(imagePath)

        view.showProgress(view.requireContext().getString(R.string.common_loading))


        // The server time from getTimestamp goes into the watermark. doFinally hides the progress
        // dialog on both success and error.
        val disposable = api.requestIdCardCheck(required = false)
                .andThen(api.getTimestamp())
                .map { result ->
                    buildWatermarkedImage(userUuid, originalImageFilePath, result.time)
                }
                .flatMap { file -> submitIdCard(cardType, birthDate, file, userUuid) }
                .flatMapCompletable { requestCheckingActivity(it) }
                // The check status is not updated without this delay
                .delay(500, TimeUnit.MILLISECONDS)
                .andThen(userInteractor.getAndSaveIdCardCheckStatus())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally { hideProgress() }
                .subscribe(this::onSubmitSuccess, this::onSubmitError)

        // The disposable is handed to the view so the chain can be disposed along with it.
        view.addDisposable(disposable)
    }

    /**
     * Runs on the IO thread inside map. The watermark carries the app name, auuid, server time, an
     * MD5 of app name, configured key, user UUID and time, and the photo-confirmed flag. A
     * FileNotFoundException from the view ends in onSubmitError.
     */
    private fun buildWatermarkedImage(userUuid: String, originalImageFilePath: String, time: Long): File {
        val appName = config.idCheckAppName
        val watermark = PhotoWatermarker(
                appName,
                userIdentityChecker.auuid,
                time,
                "$appName${config.idCheckSecretKey}$userUuid$time".md5(),
                isPhotoConfirmed)
        return view.getCombinedImageFile(originalImageFilePath, watermark)
    }

    private fun submitIdCard(cardType: CardType, birthDate: Date, cardImage: File, userUuid: String) =
            userIdentityChecker.submitIdCardCheck(cardType, birthDate, cardImage, userUuid)

    /**
     * The status response is not read; it only sequences the activity creation after the upload.
     */
    private fun requestCheckingActivity(it: IdCardCheckStatusResponse) =
            api.createIdCardCheckingActivity()


    private fun hideProgress() {
        view.hideProgressDialog()
    }

    /**
     * Runs on the main thread with the status fetched by getAndSaveIdCardCheckStatus; the result
     * itself is not read here.
     */
    private fun onSubmitSuccess(result: IdCardCheckRequestResponse) {
        corePreferences.lastIdCardCheckSubmitTime = Clock.currentMillis()
        corePreferences.idCardCheckSubmittedCount += 1
        view.showSubmitSuccessAlert()
    }

    private fun onSubmitError(error: Throwable) {
        view.showError(error)
    }
}
