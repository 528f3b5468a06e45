/*
 * Declares the actions on an editable image list: adding, removing, reordering, editing and
 * previewing images, picking new ones, handling back and redrawing.
 */
package jp.bralevio.android.core.post

import androidx.fragment.app.Fragment

interface ImageListPresenter {
    fun startEdit(image: ImageViewModel)
    fun addImagePaths(imagePaths: List<String>)
    fun removeImage(image: ImageViewModel)
    fun moveImage(startPosition: Int, positionAfter: Int)
    fun openPreview(image: ImageViewModel)
    fun onBackPressed()
    fun pickImages(fragment: Fragment)
    fun refresh()
}
