/*
 * Watches the external images table of the media store and passes the listener the file path of
 * each changed image whose path contains "screenshot" in any letter case. start registers one
 * content observer, each change notification queries the DATA column for the changed uri, and stop
 * unregisters the observer.
 */
package jp.bralevio.android.core.avatar

import android.content.Context
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore

/**
 * While started, reports each image added to the media store whose file path names a screenshot.
 */
class ScreenshotObserver(private val context: Context, private val listener: Listener) {

    interface Listener {
        fun onScreenshotTaken(path: String)
    }

    /**
     * A Handler on the main looper makes onChange, and so the listener, run on the main thread.
     */
    private val observer = object : ContentObserver(Handler(Looper.getMainLooper())) {
        override fun onChange(selfChange: Boolean, uri: Uri?) {
            // A null uri, or a query that returns no row or fails, ends here without any callback.
            val path = uri?.let(::queryPath) ?: return
            // The test covers the whole path, so a folder or a file name containing the word is
            // enough; for example, .../Pictures/Screenshots/a.png matches.
            if (path.contains("screenshot", ignoreCase = true)) {
                listener.onScreenshotTaken(path)
            }
        }
    }

    // Without read access to the media store there is no path, and nothing is reported.
    private fun queryPath(uri: Uri): String? = runCatching {
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use {
            if (it.moveToFirst()) it.getString(0) else null
        }
    }.getOrNull()

    fun start() {
        context.contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer)
    }

    fun stop() {
        context.contentResolver.unregisterContentObserver(observer)
    }
}
