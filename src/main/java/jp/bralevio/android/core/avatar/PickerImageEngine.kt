package jp.bralevio.android.core.avatar

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import app.common.core.imaging.UriImageLoader
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

/**
 * Every load goes through UriImageLoader with no error drawable. c is left empty, so nothing is
 * loaded into a SubsamplingScaleImageView.
 */
class PickerImageEngine : d.o.a.n.a {

    private fun loadImage(context: Context, view: ImageView, uri: Uri, placeholder: Drawable?, error: Drawable?, width: Int, height: Int) {
        UriImageLoader.forContext(context).loadUri(view, uri, placeholder, error, width, height)
    }

    override fun a(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri) {
        loadImage(context, imageView, uri, null, null, resizeX, resizeY)
    }

    override fun b(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri) {
        loadImage(context, imageView, uri, null, null, resizeX, resizeY)
    }

    override fun c(context: Context, resizeX: Int, resizeY: Int, imageView: SubsamplingScaleImageView, uri: Uri) {
    }

    /**
     * One resize value is used for both width and height, so these loads are square. d and e
     * behave the same.
     */
    override fun d(
        context: Context,
        resize: Int,
        placeholder: Drawable,
        imageView: ImageView,
        uri: Uri
    ) {
        loadImage(context, imageView, uri, placeholder, null, resize, resize)
    }

    override fun e(
        context: Context,
        resize: Int,
        placeholder: Drawable,
        imageView: ImageView,
        uri: Uri
    ) {
        loadImage(context, imageView, uri, placeholder, null, resize, resize)

    }
}
