/*
 * Wraps a Glide RequestManager bound to a context, fragment or activity and offers one-call loads
 * into ImageViews or into blocking Bitmaps. The Factory picks the lifecycle binding. Each
 * ImageView load builds a request from its model and threads it through the private apply helpers,
 * which add a placeholder, error image, size override or listener only when that argument is
 * non-null. It may then add a crop transformation and finally calls into(target). LoadCallbacks
 * lets callers observe completion through an ImageRequestListener that wraps the callbacks object
 * itself.
 */
package app.media.imaging

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.util.Log
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import app.navigation.AppLog
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

import java.io.File
import java.io.FileNotFoundException
import java.util.concurrent.ExecutionException

import jp.bralevio.common.view.getContextDrawable
import jp.bralevio.common.view.lazyNone

/**
 * The constructor is private, so the only way to get an instance is through Factory.
 */
class ImageLoader private constructor(
    private val requestManager: RequestManager
) {
    /**
     * Forwards Glide's failure and ready events to the callbacks and hands their Boolean back to
     * Glide; true tells Glide the event is consumed, so Glide does not apply the resource or error
     * to the target itself.
     */
    class ImageRequestListener(private val listener: LoadCallbacks) : RequestListener<Drawable> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            return listener.handleFailure()
        }

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            return listener.handleReady()
        }
    }

    open class LoadCallbacks {
        /**
         * The wrapped listener holds this instance, so its events reach whatever overrides a
         * subclass supplies.
         */
        private val lazyListener = lazyNone { ImageRequestListener(this) }
        val listener: ImageRequestListener get() = lazyListener.value

        /**
         * The defaults throw, so a subclass passed as callbacks must override both handlers, or
         * the first ready or failed event throws inside Glide's callback.
         */
        open fun handleFailure(): Boolean = throw NullPointerException()
        open fun handleReady(): Boolean = throw NullPointerException()
    }

    /**
     * Like the other apply helpers, this returns the builder untouched when the argument is null,
     * so every chain step stays optional.
     */
    private fun <T> applyPlaceholderId(
        builder: RequestBuilder<T>,
        context: Context,
        placeholderId: Int?
    ): RequestBuilder<T> {
        val front = if (placeholderId != null) {
            builder.placeholder(context.getContextDrawable(placeholderId))
        } else builder
        return front
    }

    private fun <T> applyPlaceholder(
        builder: RequestBuilder<T>,
        placeholderDrawable: Drawable?
    ): RequestBuilder<T> {
        val front = if (placeholderDrawable != null) {
            builder.placeholder(placeholderDrawable)
        } else builder
        return front
    }

    private fun applyListener(
        builder: RequestBuilder<Drawable>,
        callbacks: LoadCallbacks?
    ): RequestBuilder<Drawable> {
        val front = if (callbacks != null) {
            builder.listener(callbacks.listener)
        } else builder
        return front
    }

    private fun <T> applyErrorId(
        builder: RequestBuilder<T>,
        context: Context,
        errorId: Int?
    ): RequestBuilder<T> {
        val front = if (errorId != null) {
            builder.error(context.getContextDrawable(errorId))
        } else builder
        return front
    }

    private fun <T> applyError(
        builder: RequestBuilder<T>,
        errorDrawable: Drawable?
    ): RequestBuilder<T> {
        val front = if (errorDrawable != null) {
            builder.error(errorDrawable)
        } else builder
        return front
    }

    private fun <T> applyOverride(
        builder: RequestBuilder<T>,
        width: Int?,
        height: Int?
    ): RequestBuilder<T> {
        // Requires both dimensions; if only one is given, nothing is applied and Glide sizes the
        // load from the target.
        val front = if (width != null && height != null) {
            builder.override(width, height)
        } else builder
        return front
    }

    /**
     * Blocks the calling thread until the bitmap is ready; a load failure surfaces as an exception
     * from get().
     */
    fun loadBitmap(url: String): Bitmap {
        return requestManager.asBitmap().load(url).submit().get()
    }

    fun loadBitmapFromUrl(url: String, circleCrop: Boolean, size: Int): Bitmap? {
        val builder = requestManager.asBitmap().load(url)
        if (circleCrop) {
            builder.apply(RequestOptions.bitmapTransform(CircleCrop()))
        }
        return try {
            // Requests a size-by-size bitmap and waits for it. FileNotFoundException and
            // ExecutionException are logged when logLevel is at least 1 and turned into null; any
            // other exception propagates.
            val bitmap = builder.submit(size, size).get()
            bitmap
        } catch (e: FileNotFoundException) {
            if (AppLog.logLevel >= 1) Log.e(AppLog.getTag(this), AppLog.withThreadName("getBitmapFromUrl error $e"))
            null
        } catch(e: ExecutionException) {
            if (AppLog.logLevel >= 1) Log.e(AppLog.getTag(this), AppLog.withThreadName("getBitmapFromUrl error $e"))
            null
        }
    }

    /**
     * Adds the error image and then the placeholder, with no size override. The image is
     * center-cropped to the view's bounds and then clipped to a circle.
     */
    fun loadInto(target: ImageView, url: String?, errorId: Int? = null, placeholderId: Int? = null) {
        val builder = requestManager.load(url)
            .let { applyErrorId(it, target.context, errorId) }
            .let { applyPlaceholderId(it, target.context, placeholderId) }
        builder.transform(MultiTransformation(CenterCrop(), CircleCrop())).into(target)
    }

    /**
     * This path uses Drawables rather than resource ids, and the chain ends with a plain center
     * crop.
     */
    fun loadUri(target: ImageView, uri: Uri?, errorDrawable: Drawable?, placeholderDrawable: Drawable?, width: Int?, height: Int?) {
        val builder = requestManager.load(uri)
            .let { applyOverride(it, width, height) }
            .let { applyError(it, errorDrawable) }
            .let { applyPlaceholder(it, placeholderDrawable) }
        builder.centerCrop().into(target)
    }

    fun loadUrlWithListener(
        target: ImageView,
        url: String?,
        errorId: Int? = null,
        placeholderId: Int? = null,
        width: Int? = null,
        height: Int? = null,
        callbacks: LoadCallbacks? = null
    ) {
        // The listener is attached last and only when callbacks is given. No transformation is
        // added, so the image keeps whatever scaling the ImageView applies.
        val builder = requestManager.load(url)
            .let { applyOverride(it, width, height) }
            .let { applyErrorId(it, target.context, errorId) }
            .let { applyPlaceholderId(it, target.context, placeholderId) }
            .let { applyListener(it, callbacks) }
        builder.into(target)
    }

    fun loadFile(
        target: ImageView,
        file: File,
        radius: Int,
        errorId: Int?,
        placeholderId: Int?,
        width: Int?,
        height: Int?
    ) {
        // The image is center-cropped before RoundedCorners runs, so the rounded corners fall on
        // the cropped edges; radius is in pixels.
        val builder = requestManager.load(file)
            .let { applyErrorId(it, target.context, errorId) }
            .let { applyPlaceholderId(it, target.context, placeholderId) }
            .let { applyOverride(it, width, height) }
        builder.transform(MultiTransformation(CenterCrop(), RoundedCorners(radius))).into(target)
    }

    fun loadUrlTransformed(
        target: ImageView,
        url: String?,
        radius: Int,
        errorId: Int? = null,
        placeholderId: Int? = null,
        width: Int? = null,
        height: Int? = null
    ) {
        val builder = requestManager.load(url)
            .let { applyErrorId(it, target.context, errorId) }
            .let { applyPlaceholderId(it, target.context, placeholderId) }
            .let { applyOverride(it, width, height) }
        builder.transform(MultiTransformation(CenterCrop(), RoundedCorners(radius))).into(target)
    }

    /**
     * Cancels any pending request for the view, then empties it so a previous image does not stay
     * visible.
     */
    fun clear(imageView: ImageView) {
        requestManager.clear(imageView)
        imageView.setImageDrawable(null)
    }

    companion object Factory {

        fun forContext(context: Context): ImageLoader
            = ImageLoader(Glide.with(context))


        fun forFragment(fragment: Fragment): ImageLoader
            = ImageLoader(Glide.with(fragment))


        fun forActivity(activity: FragmentActivity): ImageLoader
            = ImageLoader(Glide.with(activity))


        /**
         * The order of checks matters: FragmentActivity is itself a Context, so checking Context
         * first would route an activity to forContext. A Fragment maps to forFragment; anything
         * else throws.
         */
        fun forLifetime(lifetime: Any): ImageLoader = when (lifetime) {
            is Fragment -> forFragment(lifetime)
            is FragmentActivity -> forActivity(lifetime)
            is Context -> forContext(lifetime)
            else -> throw IllegalArgumentException("Unknown lifetime $lifetime")
        }
    }
}
