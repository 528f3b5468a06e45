/*
 * Declares the image-loading operations the avatar code calls: round images from a URL or file
 * with a fallback resource id, a resource id chosen by gender, and cancelling a view's load.
 */
package jp.bralevio.android.core.avatar

import android.widget.ImageView
import java.io.File
import jp.bralevio.android.core.model.Gender
import jp.bralevio.android.core.model.realm.User

interface ImageLoader {

    fun loadRoundImageFromUrl(imageUrl: String, defaultImageId: Int, width: Int?, height: Int?, view: ImageView)

    fun loadRoundImageFromFile(file: File, defaultImageId: Int, width: Int? = null, height: Int? = null, view: ImageView)

    fun getImageResId(gender: Gender): Int

    fun cancelLoad(view: ImageView)

    fun loadProfileImage(user: User?, view: ImageView, fixSize: Boolean = false)

    /**
     * The overloads take a nullable User or a nullable URL and Gender; both default fixSize to
     * false.
     */
    fun loadProfileImage(url: String?, gender: Gender?, view: ImageView, fixSize: Boolean = false)
}
