/*
 * Declares what the multi-step ID card submission screen asks of its presenter: step navigation,
 * image and photo-confirmation input, and the card data collected so far.
 */
package jp.bralevio.android.core.idcardcheck.submit

import app.date.CheckableDate
import app.verify.ui.CardType

interface SubmitPresenter {
    val currentStep: SubmitStep
    fun showCardTypeDialog()
    fun onNext()
    fun onBack(): Boolean
    fun onImageSelected(imageFilePath: String)
    fun confirmPhoto(confirmed: Boolean)

    val cardType: CardType?
    var birthDate: CheckableDate
    val isPhotoConfirmed: Boolean
}
