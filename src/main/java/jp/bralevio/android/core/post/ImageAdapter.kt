/*
 * Binds an ImageViewModel to an inflated three-control layout. Clicks on the image, remove and
 * edit controls go to the matching constructor callbacks, and each bind decodes the item's file
 * into a bitmap for the image view.
 */
package jp.bralevio.android.core.post

import jp.bralevio.android.core.binding.TripleIconBinding
import app.media.imaging.decodeFile
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone

class ImageAdapter(
    private val onImageViewClick: (ImageViewModel) -> Unit,
    private val onRemoveButtonClick: (ImageViewModel) -> Unit,
    private val onEditButtonClick: (ImageViewModel) -> Unit
) : BindingHolder<ImageViewModel>() {
    override val binding by lazyNone { TripleIconBinding.inflate(inflater, parent, false) }

    override fun isForItem(item: Any): Boolean = item is ImageViewModel

    override fun onAttached() {
        binding.apply {
            imageView.setItemClickListener(onImageViewClick)
            imageRemove.setItemClickListener(onRemoveButtonClick)
            imageEdit.setItemClickListener(onEditButtonClick)
        }
    }

    override fun bindItem(item: ImageViewModel) {
        // The file is decoded synchronously on every bind, because the bitmap is returned
        // directly.
        binding.imageView.setImageBitmap(decodeFile(item.filePath))
    }
}
