/*
 * Screen contract driven by the image list presenter: it shows images, toggles adding, opens the
 * editor or a limited multi-pick, and hands back the final list.
 */
package jp.bralevio.android.core.post

import jp.bralevio.android.core.base.BaseView
import jp.bralevio.android.core.base.ListFragmentView

interface ImageListView : ListFragmentView, BaseView {
    fun showImages(images: List<ImageViewModel>)
    fun openEditor(file: String)
    fun returnImages(images: List<ImageViewModel>)
    fun setAddEnabled(isEnabled: Boolean)
    fun startMultiImagePick(selectLimit: Int)
}
