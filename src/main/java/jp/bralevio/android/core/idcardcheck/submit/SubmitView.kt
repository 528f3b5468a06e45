/*
 * Declares what the submission presenter needs from its screen: redrawing steps, showing or
 * clearing the card photo, opening inputs and dialogs, and reporting success. The screen also
 * merges a photo with its watermark into one file.
 */
package jp.bralevio.android.core.idcardcheck.submit

import app.verify.ui.CardType
import app.verify.ui.PhotoWatermarker
import jp.bralevio.android.core.base.BaseView
import java.io.File
import java.io.FileNotFoundException

interface SubmitView : BaseView {
    fun updateStepView()
    fun showCardTypeSelection()
    fun showCardType(cardType: CardType)
    fun showImage(imagePath: String)
    fun clearImage()
    fun showBirthDateInput()

    fun chooseImageFromGallery()
    fun showSubmitSuccessAlert()
    /**
     * 画像とWatermarkを合成し、1枚の画像にして返す
     */
    @Throws(FileNotFoundException::class)
    fun getCombinedImageFile(imagePath: String, watermark: PhotoWatermarker): File
}
