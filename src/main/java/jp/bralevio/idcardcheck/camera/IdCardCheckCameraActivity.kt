/*
 * Shows a back-camera preview, takes one photo to a file path the caller supplies in Args, and
 * returns that path as its result. onCreate locks the screen to portrait, shows the hint for the
 * card type and starts camera setup. The provider arrives asynchronously, so imageCapture stays
 * null until bindCamera runs, and taps before then are ignored. A saved photo ends the activity
 * with RESULT_OK and the path under result_image_file_path, which the caller reads back with
 * parseResult.
 */
package jp.bralevio.idcardcheck.camera

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import android.util.Rational
import android.view.Surface
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.core.content.ContextCompat

import app.navigation.AppLog
import app.navigation.argsFromIntent
import app.verify.ui.CardType
import app.verify.ui.databinding.IdCardCheckCameraBinding

import com.google.common.util.concurrent.ListenableFuture

import java.io.File

import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setClickAction

class IdCardCheckCameraActivity : AppCompatActivity() {
    private val args by lazyNone { intent.argsFromIntent<Args>() }
    private lateinit var binding: IdCardCheckCameraBinding
    private var imageCapture: ImageCapture? = null

    /**
     * Parceled by hand: filePath first, then a 0/1 flag, then the CardType name only when the flag
     * is 1. createFromParcel must read in that same order; for example, a null cardType writes
     * just the path and 0.
     */
    class Args(
        val filePath: String,
        val cardType: CardType?,
    ) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(
            dest: Parcel,
            flags: Int,
        ) {
            dest.writeString(filePath)
            cardType.let {
                if (it == null) {
                    dest.writeInt(0)
                } else {
                    dest.writeInt(1)
                    // Restored with CardType.valueOf, so the written name must match a constant
                    // exactly.
                    dest.writeString(it.name)
                }
            }
        }

        companion object CREATOR : Parcelable.Creator<Args> {
            override fun createFromParcel(parcel: Parcel): Args {
                return Args(
                    parcel.readString()!!,
                    if (0 == parcel.readInt()) null else CardType.valueOf(parcel.readString()!!),
                )
            }

            override fun newArray(size: Int): Array<Args?> {
                return arrayOfNulls(size)
            }
        }
    }

    companion object ResultParser {
        fun parseResult(data: Intent): Uri? {
            // Returns null when the extra is absent; otherwise it returns a file Uri for the saved
            // photo path.
            return data.getStringExtra("result_image_file_path")?.let { Uri.fromFile(File(it)) }
        }
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = IdCardCheckCameraBinding.inflate(layoutInflater).apply {
            setContentView(root)
        }
        // Force to set orientation as portrait.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Reads args, so the launching intent must carry Args.
        updateHint()
        startCamera()

        binding.imageCamera.setClickAction(::onCaptureClick)
    }

    private fun updateHint() {
        // 0 means the card type has no hint image, and the text hint is then hidden.
        val hintRes = args.cardType?.hintImageRes ?: 0
        binding.textHint.visibility = if (hintRes != 0) View.VISIBLE else View.GONE
        binding.imageHint.setImageResource(hintRes)
    }

    private fun onCaptureClick() {
        // The local copy lets the null check smart-cast, which a mutable property would not allow.
        val imageCapture = imageCapture
        if (imageCapture == null) {
            if (AppLog.logLevel >= 2) {
                Log.d(AppLog.getTag(this), AppLog.withThreadName("ImageCapture not ready"))
            }
            return
        }

        // The photo is written straight to the caller's path, and the same File goes back in the
        // result.
        val file = File(args.filePath)
        val options = ImageCapture.OutputFileOptions
            .Builder(file)
            .setMetadata(ImageCapture.Metadata())
            .build()
        // Callbacks run on the main thread, where returnResult can call setResult and finish.
        imageCapture.takePicture(
            options,
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    returnResult(file)
                }

                // Only logs, at logLevel 1 or above; no result is set and the activity stays open.
                override fun onError(exception: ImageCaptureException) {
                    if (AppLog.logLevel >= 1) {
                        Log.e(AppLog.getTag(this), AppLog.withThreadName("Image save failed: ${exception.message}"))
                    }
                }
            },
        )
    }

    private fun returnResult(file: File) {
        val intent =
            Intent()
                .putExtra("result_image_file_path", file.absolutePath)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The listener runs once the provider is ready, so get() inside bindCamera returns without
        // blocking.
        cameraProviderFuture.addListener({
            bindCamera(cameraProviderFuture)
        }, ContextCompat.getMainExecutor(this))
    }

    private fun bindCamera(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        // The rotation 0 here is Surface.ROTATION_0, the same rotation used for capture, matching
        // the portrait lock.
        val preview =
            Preview.Builder()
                .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                .setTargetRotation(0)
                .build()
        val newImageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .setTargetRotation(Surface.ROTATION_0)
            .setTargetAspectRatio(AspectRatio.RATIO_4_3)
            .build()
        // Crops saved photos to a square; for example, a 4000x3000 capture keeps a 3000x3000
        // region.
        newImageCapture.setCropAspectRatio(Rational(1, 1))
        imageCapture = newImageCapture
        try {
            cameraProviderFuture.get().run {
                // Binding to this activity's lifecycle lets CameraX open and close the camera as
                // the activity starts and stops.
                bindToLifecycle(
                    this@IdCardCheckCameraActivity,
                    CameraSelector.DEFAULT_BACK_CAMERA,
                    preview,
                    imageCapture,
                )
            }
            // If binding throws, this line is skipped, which leaves the preview without a surface;
            // the failure is only logged, at level 1 or above.
            preview.setSurfaceProvider(binding.preview.surfaceProvider)
        } catch (e: Exception) {
            if (AppLog.logLevel >= 1) {
                Log.e(AppLog.getTag(this), AppLog.withThreadName("Binding failed: $e"))
            }
        }
    }
}
