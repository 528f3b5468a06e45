package app.media.imaging

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix

import androidx.exifinterface.media.ExifInterface

import jp.bralevio.common.view.Size

import kotlin.math.roundToInt

/**
 * Sampled down only when requiredSize is given. Only EXIF 90, 180 and 270 rotations are undone;
 * other orientations, mirrored ones included, are returned as decoded.
 */
fun decodeFile(path: String, requiredSize: Size? = null): Bitmap {
    // Decode just bounds of the image to know its size
    val options = BitmapFactory.Options()
    options.inJustDecodeBounds = true
    BitmapFactory.decodeFile(path, options)
    // A value of -1 means the header could not be read.
    if (options.outWidth == -1 || options.outHeight == -1) {
        throw IllegalArgumentException("Decoding image $path fails")
    }

    // Calculate inSampleSize to keep the decoded bitmap close to the required
    val bitmap = if (requiredSize != null) {
        val imageSize = Size(options.outWidth, options.outHeight)
        options.inSampleSize = imageSize.calculateInSampleSize(requiredSize)
        // The same options object is reused, so this must be reset or the decode would return no
        // pixels.
        options.inJustDecodeBounds = false
        BitmapFactory.decodeFile(path, options)
    } else {
        BitmapFactory.decodeFile(path)
    }

    // Rotate the bitmap if needed
    val exif = ExifInterface(path)
    val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
    return when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> rotateBitmap(bitmap, 90F)
        ExifInterface.ORIENTATION_ROTATE_180 -> rotateBitmap(bitmap, 180F)
        ExifInterface.ORIENTATION_ROTATE_270 -> rotateBitmap(bitmap, 270F)
        else -> bitmap
    }
}

/**
 * Example: 4000x3000 with 1000x1000 required gives ratios 3 and 4 and starts at 3. 12,000,000 / 9
 * is about 1,333,333, within 2,000,000, so the result stays 3. A panorama of 8000x1000 starts at
 * 1, and the pixel loop raises it to 2.
 */
fun Size.calculateInSampleSize(requiredSize: Size): Int {
    // Raw height and width of image
    val h = height
    val w = width

    var inSampleSize = 1
    if (h > requiredSize.height || w > requiredSize.width) {
        // roundToInt can round down, so a ratio of 1.4 gives 1 and leaves the image larger than
        // required.
        val halfHeight = (h.toFloat() / requiredSize.height).roundToInt()
        val halfWidth = (w.toFloat() / requiredSize.width).roundToInt()
        // Start from the smaller of the rounded height and width ratios.
        inSampleSize = minOf(halfHeight, halfWidth)

        // This offers some additional logic in case the image has a strange
        // aspect ratio. For example, a panorama may have a much larger
        // width than height. In these cases the total pixels might still
        // end up being too large to fit into memory. So we see if the size
        // is still too large by sampling upwards again
        val totalPixels = w * h
        // Anything more than 2x the requested pixels we'll sample down further
        val totalReqPixels = requiredSize.width * requiredSize.height * 2
        while (totalPixels.toFloat() / (inSampleSize * inSampleSize) > totalReqPixels) {
            inSampleSize++
        }
    }
    return inSampleSize
}

private fun rotateBitmap(bitmap: Bitmap, angle: Float): Bitmap {
    val matrix = Matrix()
    matrix.postRotate(angle)
    // Returns a new, filtered bitmap. The input bitmap is left as it is.
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}
