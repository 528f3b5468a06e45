/*
 * Uploads a batch of local image files through presigned URLs, adding JPEG thumbnails for requests
 * whose type defines a size. uploadForms fixes one timestamp and builds remote names, then decodes
 * and writes the thumbnails on the IO scheduler. It then asks AppApi for one presigned URL per
 * name and sends every body to its URL concurrently through FileUploadApi. The emitted list holds
 * only the main files' names in input order, never the thumbnail names.
 */
package jp.bralevio.android.core.chat2

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import app.date.Clock
import app.net.util.stringToRequestBody

import okhttp3.RequestBody

import java.io.FileOutputStream
import java.util.Calendar

import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.api.FileUploadApi
import jp.bralevio.android.core.api.PresignedUrlsResponse
import jp.bralevio.android.core.profile.UploadRequest
import jp.bralevio.android.core.store.FileCache

/**
 * Uploads photos, plus thumbnails for forms whose type has a thumbnail size, via presigned URLs.
 */
class PhotoUploader(
    private val appApi: AppApi,
    private val fileUploadApi: FileUploadApi,
    private val fileStore: FileCache,
) {
    /**
     * Made once per instance, so every name from this uploader shares the token; the timestamp and
     * index keep the names apart.
     */
    private val uploadId = randomAlphanumeric(16)

    fun uploadForms(forms: List<UploadRequest>): Single<List<String>> {
        val timeNow = Calendar.getInstance().apply { timeInMillis = Clock.currentMillis() }
        // Names are built before the thumbnails, so their order follows forms, and this list is
        // what the Single emits.
        val uploadFileNames = forms.mapIndexed { index, form ->
            form.type.path.buildUploadFileName(timeNow, index)
        }
        val thumbnails = generateThumbnails(forms, timeNow)

        return thumbnails
            .flatMapCompletable { t -> uploadFormsAndThumbnails(forms, uploadFileNames, t) }
            .toSingleDefault(uploadFileNames)
    }

    private fun uploadFormsAndThumbnails(
        forms: List<UploadRequest>,
        uploadFileNames: List<String>,
        thumbnails: List<Thumbnail>,
    ): Completable {
        // Main files come first and thumbnails after, with names appended in the same order, so
        // each body and its name share an index.
        val requestBodies = forms.map(UploadRequest::filePath) + thumbnails.map(Thumbnail::filePath)
        val uploadFileNames = uploadFileNames + thumbnails.map(Thumbnail::uploadFileName)

        return requestBodies.map(String::stringToRequestBody).uploadFiles2(uploadFileNames)
    }

    private fun generateThumbnails(
        forms: List<UploadRequest>,
        timeNow: Calendar,
    ): Single<List<Thumbnail>> = Single
        .fromCallable { forms.createThumbnails(timeNow) }
        .subscribeOn(Schedulers.io())

    /**
     * The index counts only forms that have a size, so thumbnail names are numbered from 0 among
     * those forms, not by position in the full list.
     */
    private fun List<UploadRequest>.createThumbnails(time: Calendar): List<Thumbnail> = filter { it.type.size != null }
        .mapIndexed { index, form ->
        val size = checkNotNull(form.type.size)
        val thumbnailBitmap = BitmapFactory.decodeFile(form.filePath).let {
            // OPTIONS_RECYCLE_INPUT lets the full-size decoded bitmap be released once the scaled
            // copy exists.
            ThumbnailUtils.extractThumbnail(
                it,
                size.width,
                size.height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT,
            )
        }

        val file = fileStore.createTempFile2()
        // Written at JPEG quality 100 to a temp file; its path is what is uploaded later.
        FileOutputStream(file).use { thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }

        val uploadFileName = form.type.path.buildUploadFileName(time, index, prefix = "thumb_")

        Thumbnail(file.absolutePath, uploadFileName)
    }

    /**
     * Calendar months are zero-based, hence the +1; the result is
     * path/year/month/day/[prefix]uploadId_millis_index.jpg, with month and day not zero-padded.
     */
    private fun String.buildUploadFileName(
        calendar: Calendar,
        index: Int,
        prefix: String = "",
    ): String = arrayOf(
        this,
        calendar[Calendar.YEAR],
        calendar[Calendar.MONTH] + 1,
        calendar[Calendar.DAY_OF_MONTH],
        "$prefix${uploadId}_${calendar.timeInMillis}_${index}.jpg",
    ).joinToString("/")

    private fun randomAlphanumeric(length: Int): String {
        val chars = ('a'..'z') + ('A'..'Z') + ('0'..'9')
        return (0 until length).map { chars.random() }.joinToString("")
    }

    private fun List<RequestBody>.uploadFiles2(
        fileNames: List<String>,
    ): Completable {
        // Bodies and names must pair one to one; an empty batch completes without asking for URLs.
        require(size == fileNames.size)
        if (isEmpty()) return Completable.complete()

        return appApi
            .getFileUploadPresignedUrls(fileNames)
            .subscribeOn(Schedulers.io())
            .map(PresignedUrlsResponse::presignedUrls)
            .flatMapCompletable { presignedUrls -> uploadToPresignedUrls(presignedUrls) }
    }

    private fun List<RequestBody>.uploadToPresignedUrls(
        presignedUrls: List<PresignedUrlsResponse.PresignedUrl>,
    ): Completable {
        // zip pairs the i-th body with the i-th URL, so the URLs must come back in the order the
        // names were requested; merge runs all uploads concurrently and fails if any one fails.
        require(size == presignedUrls.size)

        return zip(presignedUrls) { r, presignedUrl ->
            fileUploadApi
                .uploadFile(presignedUrl.url, r)
                .subscribeOn(Schedulers.io())
        }.let(Completable::merge)
    }

    private class Thumbnail(val filePath: String, val uploadFileName: String)
}
