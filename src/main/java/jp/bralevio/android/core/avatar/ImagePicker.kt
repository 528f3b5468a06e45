/*
 * Lets the user pick or capture images through a picker, a cropping screen or an ID-card camera,
 * and hands back local JPEG file paths through the onMediaFilePathsGot callback. A start method
 * launches the screen, and the host activity must forward its results to onActivityResult. That
 * method routes them by request code into processPickedUris, which may scan for QR codes first;
 * the images are then re-encoded into temp files. Flags set by the start methods persist between
 * calls and decide whether cropping and the QR scan happen.
 */
package jp.bralevio.android.core.avatar

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.Log
import app.navigation.AppLog
import app.navigation.DeviceInfo
import app.navigation.dialog.ActionItem
import app.media.imaging.QrDecoder
import app.media.imaging.decodeFile
import app.navigation.putArgsToIntent
import app.navigation.setCompletionReason
import app.verify.ui.CardType
import com.yalantis.ucrop.UCrop
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.R
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.common.ActivityRequest
import jp.bralevio.android.core.store.FileCache
import jp.bralevio.common.view.getColorFromContext
import jp.bralevio.idcardcheck.camera.IdCardCheckCameraActivity
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

class ImagePicker(
    private val activity: BaseActivity,
    private val fileStore: FileCache,
    private val device: DeviceInfo,
    private val appAnalytics: AnalyticsTracker,
    private val onMediaFilePathsGot: (ImagePickResult) -> Unit) {

    private val context: Context = activity

    /**
     * When true, non-empty results are scanned for QR codes before being returned.
     * startIdCardCheck clears it and startSingleImagePick sets it; startMultiImagePick leaves
     * whatever the previous call set, and it starts out true.
     */
    private var acceptingResults = true
    /**
     * Read only for GET_IMAGE results: when true, the first picked image goes to the crop screen
     * instead of straight to the callback. Only startSingleImagePick sets it.
     */
    private var cropAfterPick: Boolean = false


    /**
     * Width and height ratio passed to the crop screen, stored by startSingleImagePick; when null,
     * startCrop makes no withAspectRatio call.
     */
    private var aspectRatio: Pair<Float, Float>? = null
    /**
     * The default empty list is what the callback receives when the user cancels, a crop gives no
     * output, or a QR code is found.
     */
    class ImagePickResult(val imageFilePaths: List<String> = listOf())


    private fun processPickedUris(uris: List<Uri>) {

        /**
         * Empty input, and any result while acceptingResults is false (such as the ID-card photo),
         * skip the QR scan and go straight to setImageResult; an empty list then reaches the
         * callback as an empty result.
         */
        if (uris.isNotEmpty() && acceptingResults) {
            checkQrAndSetResult(uris)
        } else {
            setImageResult(uris)
        }
    }

    // Images containing a QR code are not returned; the user is told so instead
    private fun checkQrAndSetResult(uris: List<Uri>) {

        // Decodes each URI in order on an io thread, and a decode error counts as no QR for that
        // image. any stops at the first non-empty decode: with three images and a QR code in the
        // second, the third is never decoded.
        Observable.fromIterable(uris)
                .concatMapMaybe { uri ->
                    QrDecoder.decodeUriAsync(activity.contentResolver, uri).toMaybe().onErrorComplete()
                }
                .any { it.isNotEmpty() }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { foundQr ->
                    if (foundQr) {
                        // The whole batch is rejected, not only the image with the code; pressing
                        // the button delivers an empty result.
                        activity.dialogs.showListDialogByResource(
                                fullSize = false,
                                message = R.string.core_image_chooser_has_qr_dialog_message,
                                positiveButtonAction = ActionItem(R.string.common_gotit, ::setEmptyResult)
                        )
                    } else {
                        // This runs on the main thread, so the JPEG re-encoding in setImageResult
                        // runs there too.
                        setImageResult(uris)
                    }
                }
                .setCompletionReason()
    }


    /**
     * Writes the image into a new temp file from fileStore as a JPEG at quality 80 and returns
     * that file's path. Any exception is logged and gives null, which makes setImageResult leave
     * the URI out.
     */
    private fun getOptimizedImageFilePath(fileStore: FileCache, uri: Uri): String? {
        try {
            val cameraFile = fileStore.createTempFile2()
            val scheme = uri.scheme
            when (scheme) {
                // A URI without a scheme is treated as a plain file path; for a URI with no path,
                // path!! throws and the catch returns null.
                null, "file" -> {
                    cameraFile.outputStream().use { out ->
                        val bitmap = decodeFile(uri.path!!)
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
                    }
                }
                "content" -> {
                    // Content URIs have no usable file path, so the bytes are first copied through
                    // a read-only descriptor into a cache file and decoded from there. That file's
                    // name is fixed, so each call overwrites the previous copy.
                    val pfd = activity.contentResolver.openFileDescriptor(uri, "r")
                    val fd = pfd?.fileDescriptor
                    if (fd != null) {
                        val source = File(activity.cacheDir, "content_photo")
                        FileInputStream(fd).use { input ->
                            FileOutputStream(source).use { strm ->
                                input.copyTo(strm, 4096)
                            }
                        }
                        cameraFile.outputStream().use { out ->
                            val bitmap = decodeFile(source.absolutePath)
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out)
                        }
                    }
                }
            }
            val src = cameraFile.path
            return src
        } catch (e: Exception) {
            if (AppLog.logLevel >= 1) Log.e(AppLog.getTag(this), AppLog.withThreadName("getOptimizedImageFilePath $e"))
            return null
        }
    }

    private fun setEmptyResult() {
        onMediaFilePathsGot(ImagePickResult())
    }


    /**
     * Builds the path list in input order and leaves out URIs whose conversion returned null, so
     * the callback can get fewer paths than URIs, or none. With toOptimize false, the URI string
     * itself is passed on unconverted.
     */
    private fun setImageResult(uris: List<Uri>, toOptimize: Boolean = true) {


        val imageFilePaths = mutableListOf<String>()
        for (uri in uris) {
            val path = if (toOptimize) {
                getOptimizedImageFilePath(fileStore, uri)
            } else {
                uri.toString()
            }



            if (path != null) {
                imageFilePaths.add(path)
            }
        }

        onMediaFilePathsGot(ImagePickResult(imageFilePaths))

    }


    /**
     * Opens the crop screen, which writes into a new temp file; its outcome returns to
     * onActivityResult under UCrop.REQUEST_CROP and is then processed like a picked image.
     */
    fun startCrop(uri: Uri) {
        val options = UCrop.Options()
        val crop = UCrop.of(uri, Uri.fromFile(fileStore.createTempFile2()))
        options.setStatusBarColor(context.getColorFromContext(R.color.image_crop_status_bar))
        options.setToolbarWidgetColor(context.getColorFromContext(R.color.image_crop_toolbar_widget))
        options.setToolbarColor(context.getColorFromContext(R.color.image_crop_toolbar))
        options.setActiveControlsWidgetColor(context.getColorFromContext(R.color.image_crop_active_controls))
        options.setToolbarTitle(context.getString(R.string.image_crop_title))
        crop.withOptions(options)
        // Uses the ratio stored by the last startSingleImagePick call.
        aspectRatio?.let {
            crop.withAspectRatio(it.first, it.second)
        }


        crop.start(activity)
    }


    /**
     * Must receive the host activity's results. A non-OK result or null data gives an empty
     * result; an OK result with an unrecognised request code gives no callback at all.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == ActivityRequest.GET_IMAGE.index) {

                val uris = Matisse.obtainResult(data)

                // Only the first URI is cropped, which matches the one-image limit set in
                // startSingleImagePick.
                if (cropAfterPick) {
                    //  クロップ画面を開く
                    startCrop(uris.first())

                    // Each branch logs a different analytics event after starting its work.
                    appAnalytics.logEvent(AnalyticsEvent.vipAdsAlertCarouselAds())
                } else {
                    processPickedUris(uris)

                    appAnalytics.logEvent(AnalyticsEvent.vipAdsAlertBgm())
                }
            } else if (requestCode == ActivityRequest.GET_IMAGES.index) {
                if (resultCode == Activity.RESULT_OK) {
                    val uris = Matisse.obtainResult(data)
                    processPickedUris(uris)
                } else {
                    setEmptyResult()
                }
            } else if (requestCode == ActivityRequest.ID_CARD_CHECK_CAMERA.index) {
                if (resultCode == Activity.RESULT_OK) {
                    // If no URI can be parsed, the method returns without calling the callback, so
                    // the caller gets no result at all.
                    val uri = IdCardCheckCameraActivity.parseResult(data) ?: return
                    processPickedUris(listOf(uri))
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                // A crop that returns no output URI counts as an empty result.
                val resultUri = UCrop.getOutput(data)
                if (resultUri != null) {
                    processPickedUris(listOf(resultUri))
                } else {
                    setEmptyResult()
                }
            }
        } else {
            setEmptyResult()
        }
    }

    fun startIdCardCheck(cardType: CardType) {
        // Clearing the flag means the captured card photo is not scanned for QR codes.
        acceptingResults = false
        val intent = Intent(context, IdCardCheckCameraActivity::class.java)
                .putArgsToIntent(IdCardCheckCameraActivity.Args(fileStore.getCameraFile().absolutePath, cardType))
        activity.startActivityForResult(intent, ActivityRequest.ID_CARD_CHECK_CAMERA.index)
    }

    /**
     * Allows one image, with camera capture through fileStore.authority rather than public
     * storage; the GET_IMAGE result is cropped before it is returned.
     */
    fun startSingleImagePick(aspectRatio: Pair<Float, Float>?) {
        this.acceptingResults = true
        this.cropAfterPick = true
        this.aspectRatio = aspectRatio
        Matisse.from(activity)
                .choose(MimeType.ofImage())
                .showSingleMediaType(true)
                .theme(R.style.MyAppTheme)
                .countable(false)
                .maxSelectable(1)
                .thumbnailScale(0.85f)
                .originalEnable(false)
                .capture(true)
                .captureStrategy(CaptureStrategy(false, fileStore.authority))
                .imageEngine(PickerImageEngine())
                .forResult(ActivityRequest.GET_IMAGE.index)
    }

    /**
     * Changes neither acceptingResults nor cropAfterPick; GET_IMAGES results are never cropped,
     * and they are QR-scanned only while acceptingResults is still true.
     */
    fun startMultiImagePick(selectLimit: Int) {
        Matisse.from(activity)
                .choose(MimeType.ofImage())
                .showSingleMediaType(true)
                .theme(R.style.MyAppTheme)
                .countable(true)
                .maxSelectable(selectLimit)
                .thumbnailScale(0.85f)
                .originalEnable(false)
                .capture(true)
                .captureStrategy(CaptureStrategy(false, fileStore.authority))
                .imageEngine(PickerImageEngine())
                .forResult(ActivityRequest.GET_IMAGES.index)
    }

}
