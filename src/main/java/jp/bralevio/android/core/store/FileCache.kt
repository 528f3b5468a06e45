/*
 * Hands out fixed file locations for background music, camera captures and per-room images,
 * creating each parent directory on demand. It also creates temp files and deletes files in the
 * background. Music lives under the cache directory, while room images and pictures live under
 * app-private files.
 */
package jp.bralevio.android.core.store

import android.content.Context
import android.util.Log
import app.navigation.AppLog
import app.navigation.setCompletionReason
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.io.File

class FileCache(private val context: Context) {
	companion object {
	}

	private val fileProviderAuthority = context.packageName + ".fileprovider"
	val authority get() = fileProviderAuthority

	/**
	 * Makes sure a directory exists at f: a plain file at that path is deleted first so mkdirs can
	 * create the directory; logging happens only at log level 2 or above.
	 */
	private fun ensureDirectory(f: File): File {
		if (f.isFile) {
			if (AppLog.logLevel >= 2) {
				Log.d(AppLog.getTag(f), AppLog.withThreadName("file with same name exists, deleting: ${f.absolutePath}"))
			}
			f.delete()
		}
		if (!f.exists()) {
			if (AppLog.logLevel >= 2) {
				Log.d(AppLog.getTag(f), AppLog.withThreadName("directory doesn't exist, creating: ${f.absolutePath}"))
			}
			f.mkdirs()
		}
		return f
	}

	fun getBgmFile(bgmId: Long): File {
		return File(getBgmDirectory(), "${bgmId}.mp3")
	}

	/**
	 * Always the same name, so each capture reuses one path and overwrites the previous file.
	 */
	fun getCameraFile(): File {
		return File(getPicturesDirectory(), "camera.jpg")
	}

	private fun getBgmDirectory(): File {
		return ensureDirectory(File(context.cacheDir, "bgms"))
	}

	private fun getRoomDirectory(roomId: Long): File {
		return ensureDirectory(File(File(context.filesDir, "rooms"), roomId.toString()))
	}

	fun getRoomImageFile(roomId: Long, imageId: Long): File {
		return File(getRoomDirectory(roomId), "${imageId}.jpg")
	}

	private fun getPicturesDirectory(): File {
		return ensureDirectory(File(context.filesDir, "pictures"))
	}

	/**
	 * The name is tmp_ followed by a random part with no extension, inside the cache directory.
	 */
	fun createTempFile2(): File {
		return File.createTempFile("tmp_", "", context.cacheDir)
	}

	/**
	 * getRoomDirectory creates the directory if it is missing, just before it is deleted.
	 */
	fun deleteRoomFiles(roomId: Long) {
		deleteRecursively(getRoomDirectory(roomId))
	}

	/**
	 * Deletion runs on the IO scheduler and this returns at once, so callers cannot tell when it
	 * finishes; only the debug log marks completion.
	 */
	fun deleteRecursively(file: File) {
		Completable.fromCallable { file.deleteRecursively() }
				.subscribeOn(Schedulers.io())
				.subscribe {
					if (AppLog.logLevel >= 2) {
						Log.d(AppLog.getTag(this), AppLog.withThreadName("Deleted file recursively: ${file.absolutePath}"))
					}
				}
				.setCompletionReason()
	}
}
