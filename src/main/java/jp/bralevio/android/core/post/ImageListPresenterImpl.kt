/*
 * Keeps the ordered list of chosen images, capped at nine, and pushes it to an ImageListView after
 * most changes. Picking checks media permission and free slots before starting a picker.
 * addImagePaths then either appends the results or, when startEdit recorded an index, swaps the
 * edited image into that slot. Going back, and any removal that leaves four or fewer images, hands
 * the list out through returnImages.
 */
package jp.bralevio.android.core.post

import androidx.fragment.app.Fragment
import jp.bralevio.android.core.R
import jp.bralevio.android.core.common.PermissionType

class ImageListPresenterImpl(
    private val view: ImageListView,
    private var viewModels: List<ImageViewModel>
) : ImageListPresenter {
    /**
     * Set by startEdit and used once by applyImages. If indexOf finds no match it is -1, and then
     * no slot matches and nothing is appended either.
     */
    private var pendingEditIndex: Int? = null
    private val canAddMore: Boolean
        get() = viewModels.size < 9

    private fun refreshView() {
        view.showImages(viewModels)
        view.setAddEnabled(canAddMore)
    }

    private fun applyImages(addedImages: List<ImageViewModel>) {
        addedImages.also { images ->
            if (images.isNotEmpty()) {
                // When an edit is pending, only images[0] is used and any extra images are
                // dropped, so the list size does not change.
                pendingEditIndex?.also { index ->
                    this.viewModels = this.viewModels.mapIndexed { i: Int, imageViewModel: ImageViewModel ->
                        if (i == index) {
                            images[0]
                        } else {
                            imageViewModel
                        }
                    }
                    refreshView()
                } ?: run {
                    this.viewModels += images
                    refreshView()
                }
            }
        }
        // Cleared even when addedImages is empty, so an empty result also ends the pending edit.
        pendingEditIndex = null
    }

    override fun refresh() {
        refreshView()
    }

    /**
     * The view is not refreshed here. Example: moving from 0 to 2 in [a,b,c] removes a, giving
     * [b,c], then inserts it at 2, giving [b,c,a].
     */
    override fun moveImage(startPosition: Int, positionAfter: Int) {
        viewModels.toMutableList().also {
            it.add(positionAfter, it.removeAt(startPosition))
        }.also {
            viewModels = it
        }
    }

    override fun addImagePaths(imagePaths: List<String>) {
        imagePaths.map {
            ImageViewModel(it)
        }.let {
            applyImages(it)
        }
        view.hideProgressDialog()
    }

    override fun startEdit(image: ImageViewModel) {
        pendingEditIndex = viewModels.indexOf(image)
        view.openEditor(image.filePath)
    }

    override fun removeImage(image: ImageViewModel) {
        viewModels -= image

        view.showImages(viewModels)
        view.setAddEnabled(canAddMore)

        if (viewModels.size <= 4) {
            view.returnImages(viewModels)
        }
    }

    override fun openPreview(image: ImageViewModel) {
        view.navigator.imageViewer(
            viewModels.map(ImageViewModel::filePath),
            viewModels.indexOf(image)
        )
    }

    override fun onBackPressed() {
        view.returnImages(viewModels)
    }

    override fun pickImages(fragment: Fragment) {
        // Worked out before the permission request, so the callback uses the count at call time;
        // with 7 images it is 2.
        val remainingSlot = 9 - viewModels.size
        view.requestPermissions(PermissionType.MEDIA_CHOOSER) { granted ->
            if (!granted) {
                return@requestPermissions
            }
            if (remainingSlot > 0) {
                view.showProgress(view.getString(R.string.progress_loading))
                view.startMultiImagePick(remainingSlot)
            } else {
                view.dialogs.showMessage(view.getString(R.string.image_limit_reached, 9))
            }
        }
    }

    companion object
}
