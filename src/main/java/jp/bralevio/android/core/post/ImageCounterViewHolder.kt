/*
 * Shows an ImageCounterViewModel as a thumbnail decoded from its file path plus a count label, and
 * passes thumbnail taps to onClick once the holder is attached.
 */
package jp.bralevio.android.core.post

import android.annotation.SuppressLint
import app.media.imaging.decodeFile
import jp.bralevio.android.core.binding.IconLabelBinding
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone

internal class ImageCounterViewHolder(
    private val onClick: (ImageCounterViewModel) -> Unit
) : BindingHolder<ImageCounterViewModel>() {
    override val binding: IconLabelBinding by lazyNone { IconLabelBinding.inflate(inflater, parent, false) }

    @SuppressLint("SetTextI18n")
    override fun bindItem(item: ImageCounterViewModel) {
        binding.imageThumbnail.setImageBitmap(decodeFile(item.filePath))
        // The count gets a plus prefix: a count of 3 shows as "+3".
        binding.label.text = "+${item.count}"
    }

    override fun isForItem(item: Any): Boolean {
        return item is ImageCounterViewModel
    }

    override fun onAttached() {
        binding.imageThumbnail.setItemClickListener(onClick)
    }
}
