/*
 * Returns a copy of a bitmap with a white strip added below it holding two text lines. The first
 * line is the app name and auuid, and the second is the photo size, the secret and "camera" or
 * "album", joined by pipes.
 */
package app.verify.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.TextPaint

class PhotoWatermarker(
        appName: String,
        auuid: String,
        photoSize: Long,
        secret: String,
        isPhotoTakenWithCamera: Boolean) {

    private val headerText = "$appName|$auuid"

    private val footerText = buildString {

        val source = if (isPhotoTakenWithCamera) "camera" else "album"

        append(photoSize)
        append("|")
        append(secret)
        append("|")
        append(source)
    }

    fun addWatermark(bitmap: Bitmap): Bitmap {

        val width = bitmap.width
        val height = bitmap.height

        val paint = TextPaint()
        paint.isAntiAlias = true
        paint.color = Color.BLACK
        paint.textSize = 16.0f

        val textHeight = (paint.descent() - paint.ascent()).toInt()

        // The height grows by two text lines plus 24 px of padding. If textHeight is 19, the strip
        // adds 62 rows.
        val outputBitmap = Bitmap.createBitmap(width, height + textHeight * 2 + 24, bitmap.config)

        val canvas = Canvas(outputBitmap)
        // The fill makes the new strip white instead of transparent.
        canvas.drawColor(Color.WHITE)
        canvas.drawBitmap(bitmap, 0f, 0f, null)

        // Subtracting ascent moves the baseline so the top of the header sits 8 px below the
        // photo. The footer sits one text line plus 8 px lower.
        val headerY = 8 + height.toFloat() - paint.ascent()
        val footerY = headerY + 8 + textHeight

        canvas.drawText(headerText, 16f, headerY, paint)
        canvas.drawText(footerText, 16f, footerY, paint)

        return outputBitmap
    }
}
