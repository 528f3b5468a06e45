/*
 * Shows one chosen image, decoded from its file path, in a TripleIconBinding row with three tap
 * targets: the image, a remove button and an edit button. Each target passes the ImageViewModel to
 * its own callback, and the callbacks are registered on attach.
 */
package jp.bralevio.android.core.post

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.media.imaging.decodeFile
import jp.bralevio.android.core.binding.TripleIconBinding
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone

class ImageViewHolder(
    private val onImageViewClick: (ImageViewModel) -> Unit,
    private val onRemoveButtonClick: (ImageViewModel) -> Unit,
    private val onEditButtonClick: (ImageViewModel) -> Unit
) : BindingHolder<ImageViewModel>() {
    override val binding: TripleIconBinding by lazyNone { TripleIconBinding.inflate(inflater, parent, false) }

    override fun bindItem(item: ImageViewModel) {
        binding.imageView.setImageBitmap(decodeFile(item.filePath))
    }

    override fun isForItem(item: Any): Boolean {
        return item is ImageViewModel
    }

    override fun onAttached() {
        binding.root.apply {
            // The cast assumes the root sits in a RecyclerView. It forces the row to full width
            // and content height, whatever the inflated layout set.
            layoutParams = (layoutParams as RecyclerView.LayoutParams).also {
                it.width = ViewGroup.LayoutParams.MATCH_PARENT
                it.height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
        binding.imageView.setItemClickListener(onImageViewClick)
        binding.imageRemove.setItemClickListener(onRemoveButtonClick)
        binding.imageEdit.setItemClickListener(onEditButtonClick)
    }
}
