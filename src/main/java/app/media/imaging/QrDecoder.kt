/*
 * Extracts QR text from a Bitmap, or from an image behind a content Uri, with the work wrapped in
 * RxJava Singles. The Uri path first downsamples the image through readScaledBitmap and then joins
 * the Bitmap path. That path copies the pixels into a luminance source and runs QRCodeReader,
 * retrying once on inverted luminance.
 */
package app.media.imaging

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri

import com.google.zxing.BinaryBitmap
import com.google.zxing.LuminanceSource
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

import io.reactivex.Single

object QrDecoder {

    /**
     * runCatching catches any failure of the first pass and retries on the inverted image, which
     * covers light-on-dark codes. If the retry also fails, its exception propagates and the Single
     * emits an error.
     */
    private fun decodeWithFallback(src: LuminanceSource): String {
        val reader = QRCodeReader()
        return runCatching {
            reader.decode(BinaryBitmap(HybridBinarizer(src))).text
        }.getOrElse {
            reader.decode(BinaryBitmap(HybridBinarizer(src.invert()))).text
        }
    }

    private fun decodeBitmapText(bmp: Bitmap): String {
        val wh = bmp.width * bmp.height
        val pixels = IntArray(wh)
        // Copies ARGB pixels row by row, with a stride equal to the width, into an array of width
        // times height entries.
        bmp.getPixels(pixels, 0, bmp.width, 0, 0, bmp.width, bmp.height)
        val lum = RGBLuminanceSource(bmp.width, bmp.height, pixels)
        return decodeWithFallback(lum)
    }

    fun decodeBitmapAsync(bmp: Bitmap): Single<String> {
        // fromCallable defers decoding until subscription, so it runs on whatever scheduler the
        // subscriber uses.
        return Single.fromCallable { decodeBitmapText(bmp) }
    }

    private fun loadScaledBitmap(contentResolver: ContentResolver, uri: Uri): Bitmap {
        val size = 500
        return readScaledBitmap(contentResolver, uri, size)
    }

    fun decodeUriAsync(contentResolver: ContentResolver, uri: Uri): Single<String> {
        return Single.fromCallable { loadScaledBitmap(contentResolver, uri) }
            .flatMap(::bitmapToSingle)
    }

    private fun bitmapToSingle(it: Bitmap): Single<String> = decodeBitmapAsync(it)


    private fun readScaledBitmap(resolver: ContentResolver, uri: Uri, size: Int): Bitmap {
        val opt1 = BitmapFactory.Options()
        opt1.inJustDecodeBounds = true
        // This first pass reads only the dimensions and consumes the stream, so the Uri is opened
        // again below for the real decode.
        resolver.openInputStream(uri).use { input ->
            BitmapFactory.decodeStream(input, null, opt1)
        }
        // Scale down if needed.
        var w = opt1.outWidth
        var h = opt1.outHeight
        var scale = 1
        // Halves the size while both halves stay at least size. For a 3000x2000 image with size
        // 500, this gives 1500x1000 (scale 2), then 750x500 (scale 4), then stops because 375 is
        // below 500.
        while (true) {
            if (w / 2 < size) break
            if (h / 2 < size) break
            w /= 2
            h /= 2
            scale *= 2
        }
        val opt2 = BitmapFactory.Options()
        opt2.inSampleSize = scale
        // !! turns a failed decode into an exception, which the Single reports as an error.
        return resolver.openInputStream(uri).use { input ->
            BitmapFactory.decodeStream(input, null, opt2)!!
        }
    }
}
