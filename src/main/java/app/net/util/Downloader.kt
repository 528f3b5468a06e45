/*
 * Downloads a URL through HttpURLConnection on the IO scheduler and, in measureDownload, turns the
 * byte count and elapsed time into a speed. measureDownload starts its clock when called, not when
 * subscribed. It buffers the body in memory and computes kilobytes per second once the Completable
 * completes. Errors are logged and still passed downstream.
 */
package app.net.util

import android.util.Log
import app.date.Clock
import app.navigation.AppLog
import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.math.roundToLong

@Suppress("MemberVisibilityCanBePrivate")
object Downloader {
    fun measureDownload(url: String): Single<Long> {
        val startTime = Clock.currentMillis()
        val outputStream = ByteArrayOutputStream()
        return downloadUrl(url, outputStream)
            .subscribeOn(Schedulers.io())
            .toSingle {
                computeSpeedKbps(outputStream, startTime)
            }
            .doOnError { logError(it) }
    }

    /**
     * Integer division drops partial kilobytes: 2,500,000 bytes in 2,000 ms gives 2500 kb, and
     * 2500 / 2000 * 1000 = 1250 kB/s; a body under 1000 bytes yields 0.
     */
    private fun computeSpeedKbps(outputStream: ByteArrayOutputStream, startTime: Long): Long {
        val fileSizeKb = outputStream.size().toLong() / 1000
        // Clamping to 1 ms avoids dividing by zero when the clock has not advanced.
        val timeTakenMillis = (Clock.currentMillis() - startTime).coerceAtLeast(1)
        val kilobytePerSec = (fileSizeKb.toDouble() / timeTakenMillis * 1000).roundToLong()
        // Debug-level logging
        if (AppLog.logLevel >= 2) {
            Log.d(
                AppLog.getTag(this),
                AppLog.withThreadName("fileSize=$fileSizeKb kb takenTime=$timeTakenMillis millis")
            )
        }
        return kilobytePerSec
    }

    private fun logError(e: Throwable) {
        // Error-level logging
        if (AppLog.logLevel >= 1) {
            Log.e(AppLog.getTag(this), AppLog.withThreadName("error $e"))
        }
    }

    /**
     * Throws IOException for any final status other than 200, so 204 or 206 fail too; the
     * connection is disconnected on success and on failure.
     */
    private fun copyUrlTo(url: String, outputStream: OutputStream) {
        var connection: HttpURLConnection? = null
        try {
            connection = URL(url).openConnection() as HttpURLConnection
            connection.connect()
            if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                throw IOException("Server returned HTTP ${connection.responseCode} ${connection.responseMessage}")
            }

            // Both streams are closed after copying, including the caller's output stream.
            connection.inputStream.use { input ->
                outputStream.use { output ->
                    input.copyTo(output)
                }
            }
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * Nothing is fetched until the Completable is subscribed.
     */
    fun downloadUrl(url: String, outputStream: OutputStream): Completable {
        return Completable.fromAction { copyUrlTo(url, outputStream) }
            .subscribeOn(Schedulers.io())
    }
}
