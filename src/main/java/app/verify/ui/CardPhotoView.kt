/*
 * Combines a photo ImageView with a DrawView overlay the user draws strokes on, an undo button, a
 * hint image and three info labels. Every touch on the draw view is forwarded to it, and the undo
 * button's visibility is recomputed after each finger lift, each undo and each enable change.
 * saveCardImage decodes the photo file again, paints the strokes onto it scaled from view size to
 * bitmap size, optionally adds a watermark, and writes the result as JPEG to the given cache file.
 */
package app.verify.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.media.imaging.ImageLoader
import app.navigation.setCompletionReason
import com.jakewharton.rxbinding3.view.touches
import jp.bralevio.common.view.DrawView
import jp.bralevio.common.view.getColorFromContext
import jp.bralevio.common.view.getContextString
import jp.bralevio.common.view.setClickAction
import java.io.File
import java.io.FileOutputStream

class CardPhotoView(private val textPhotoInfoHeader: TextView,
                    private val textPhotoInfoFooter: TextView,
                    private val textPhotoInfo: TextView,
                    private val imageUndo: View,
                    private val imagePhoto: ImageView,
                    private val drawView: DrawView,
                    private val imageCardHint: ImageView,
                    private val imageLoader: ImageLoader) {

    init {

        val context = drawView.context
        drawView.setStrokeStyle(8f, context.getColorFromContext(R.color.pen_color))

        // The true handler consumes every touch. doOnNext runs before the filter, so move and down
        // events still reach the drawing, and only ACTION_UP goes on to refresh the undo button.
        val touchEventsDisposable =
                drawView.touches { true }
                        .doOnNext { this.dispatchTouch(it) }
                        .filter { this.isTouchUp(it) }
                        .map { this.toUnit(it) }
                        .subscribe { this.onTouchDone(it) }

        touchEventsDisposable.setCompletionReason()

        imageUndo.setClickAction {

            drawView.undo()
            refreshUndoVisibility()
        }

        // Starts with undo hidden unless drawing is already enabled and strokes exist.
        updateUndoVisibility()
    }

    private fun dispatchTouch(it: MotionEvent) {

        drawView.onTouchEvent(it)
    }

    private fun isTouchUp(it: MotionEvent): Boolean {

        return it.action == MotionEvent.ACTION_UP
    }

    private fun toUnit(it: MotionEvent) {
    }

    private fun onTouchDone(it: Unit) {

        updateUndoVisibility()
    }

    private fun refreshUndoVisibility() {

        updateUndoVisibility()
    }

    private fun updateUndoVisibility() {

        // Undo is shown only while drawing is enabled and at least one stroke exists.
        imageUndo.visibility = if (drawView.isEnabled && drawView.hasStrokes) View.VISIBLE else View.GONE
    }

    fun clearDrawing() {

        drawView.clear()
    }

    fun saveCardImage(tmpCacheFile: File,
                      imageFilePath: String,
                      watermarker: PhotoWatermarker?): File {

        val width = imagePhoto.width
        val height = imagePhoto.height

        // Canvas can only draw on a mutable bitmap, so the decoded bitmap must be mutable for the
        // strokes to be painted onto it.
        val options = BitmapFactory.Options().apply { inMutable = true }
        val sourceBitmap = BitmapFactory.decodeFile(imageFilePath, options)
        var outputBitmap = sourceBitmap

        // If the image view has not been laid out (zero width or height), strokes and watermark
        // are skipped and the photo is saved unchanged.
        if (width > 0 && height > 0) {

            val canvas = Canvas(sourceBitmap)

            // The scaling maps view coordinates onto bitmap pixels. For example, a 3000 px wide
            // bitmap shown in a 1000 px wide view gives scaleX 3, so a stroke at x=100 lands at
            // x=300.
            val scaleX = sourceBitmap.width.toFloat() / width
            val scaleY = sourceBitmap.height.toFloat() / height
            canvas.scale(scaleX, scaleY)

            drawView.drawStrokes(canvas)

            watermarker?.also {

                // Add watermark

                val watermarkedBitmap = it.addWatermark(sourceBitmap)

                if (watermarkedBitmap != null) {

                    // The source is recycled only when a watermarked copy replaces it; otherwise
                    // the source itself is compressed below.
                    sourceBitmap.recycle()
                    outputBitmap = watermarkedBitmap
                }
            }
        }

        FileOutputStream(tmpCacheFile).use {

            // Quality is 85. use closes the stream even if compress throws.
            outputBitmap.compress(Bitmap.CompressFormat.JPEG, 85, it)
        }

        return tmpCacheFile
    }

    fun uploadImage(imageFilePath: String) {

        imageLoader.loadInto(imagePhoto, imageFilePath)
    }

    fun setDrawEnabled(enabled: Boolean) {

        // Disabling drawing hides the undo button at once.
        drawView.isEnabled = enabled
        updateUndoVisibility()
    }

    fun setCardHintImage(@DrawableRes imageRes: Int) {

        imageCardHint.setImageResource(imageRes)
    }

    fun setPhotoInfo(@StringRes headerRes: Int,
                     text: CharSequence,
                     @StringRes footerRes: Int) {

        val context = textPhotoInfoHeader.context

        val headerText = context.getContextString(headerRes)
        // A null string lookup leaves the label empty.
        textPhotoInfoHeader.text = headerText ?: ""

        val footerText = context.getContextString(footerRes)
        textPhotoInfoFooter.text = footerText ?: ""

        textPhotoInfo.text = text
    }
}
