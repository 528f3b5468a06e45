/*
 * Adapts the avatar loader contract onto a general image loader passed in at construction. File
 * and URL loads pass straight through to it with their placeholder and optional size. Profile
 * loads first map a gender to one of three icon resources, then hand that icon as the placeholder
 * to the subclass's loadImage.
 */
package jp.bralevio.android.core.base

import android.widget.ImageView
import app.media.imaging.ImageLoader
import jp.bralevio.android.core.avatar.ImageLoader as AvatarLoader
import jp.bralevio.android.core.model.Gender
import jp.bralevio.android.core.model.realm.User
import java.io.File

abstract class AbstractImageLoader(
    defaultImageLoader: ImageLoader,
    private val maleIconRes: Int,
    private val femaleIconRes: Int,
    private val defaultIconRes: Int
) : AvatarLoader {
    protected val imageLoader: ImageLoader = defaultImageLoader

    override fun loadRoundImageFromFile(file: File, placeHolderRes: Int, width: Int?, height: Int?, imageView: ImageView) {
        // Width and height may be null and are forwarded unchanged, together with two null
        // arguments in between.
        imageLoader.loadFile(imageView, file, placeHolderRes, null, null, width, height)
    }

    /**
     * Only MALE and FEMALE get their own icons; NONE and every other value fall through to
     * defaultIconRes.
     */
    override fun getImageResId(gender: Gender): Int =
        when (gender) {
            Gender.MALE -> maleIconRes
            Gender.FEMALE -> femaleIconRes
            else -> defaultIconRes
        }

    override fun cancelLoad(imageView: ImageView) {
        imageLoader.clear(imageView)
    }

    /**
     * A null user or a missing gender falls back to Gender.NONE's code. That code resolves through
     * getImageResId like any other.
     */
    override fun loadProfileImage(user: User?, imageView: ImageView, circular: Boolean) {
        loadImage(
            user?.profileIconThumbnail,
            getImageResId(Gender.fromCode(user?.gender ?: Gender.NONE.code)),
            circular,
            imageView
        )
    }

    override fun loadProfileImage(url: String?, gender: Gender?, imageView: ImageView, circular: Boolean) {
        // A null gender becomes Gender.NONE, which getImageResId maps to defaultIconRes, so
        // loadProfileImage(url, null, view, true) shows defaultIconRes as the placeholder.
        loadImage(
            url,
            getImageResId(gender ?: Gender.NONE),
            circular,
            imageView
        )
    }

    override fun loadRoundImageFromUrl(url: String, placeHolderRes: Int, width: Int?, height: Int?, imageView: ImageView) {
        // Unlike the file variant, this goes through loadUrlTransformed rather than a plain load.
        imageLoader.loadUrlTransformed(imageView, url, placeHolderRes, null, null, width, height)
    }

    /**
     * Both loadProfileImage overloads end here, with the gender icon as placeholder; the subclass
     * decides how a null url is handled and what circular cropping means.
     */
    protected abstract fun loadImage(
        url: String?,
        placeHolderRes: Int,
        isCircular: Boolean,
        imageView: ImageView
    )
}
