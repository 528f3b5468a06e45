package jp.bralevio.android.core.avatar

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import app.media.imaging.ImageLoader
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.zhihu.matisse.engine.ImageEngine

/**
 * Every load goes through ImageLoader with no error drawable. The zoomable loadImage is left empty, so nothing is
 * loaded into a SubsamplingScaleImageView.
 */
class PickerImageEngine : ImageEngine {

    private fun loadImage(context: Context, view: ImageView, uri: Uri, placeholder: Drawable?, error: Drawable?, width: Int, height: Int) {
        ImageLoader.forContext(context).loadUri(view, uri, error, placeholder, width, height)
    }

    override fun loadImage(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri) {
        loadImage(context, imageView, uri, null, null, resizeX, resizeY)
    }

    override fun loadGifImage(context: Context, resizeX: Int, resizeY: Int, imageView: ImageView, uri: Uri) {
        loadImage(context, imageView, uri, null, null, resizeX, resizeY)
    }

    override fun loadImage(context: Context, resizeX: Int, resizeY: Int, imageView: SubsamplingScaleImageView, uri: Uri) {
    }

    /**
     * One resize value is used for both width and height, so these loads are square.
     * loadThumbnail and loadGifThumbnail behave the same.
     */
    override fun loadThumbnail(
        context: Context,
        resize: Int,
        placeholder: Drawable,
        imageView: ImageView,
        uri: Uri
    ) {
        loadImage(context, imageView, uri, placeholder, null, resize, resize)
    }

    override fun loadGifThumbnail(
        context: Context,
        resize: Int,
        placeholder: Drawable,
        imageView: ImageView,
        uri: Uri
    ) {
        loadImage(context, imageView, uri, placeholder, null, resize, resize)

    }
}
