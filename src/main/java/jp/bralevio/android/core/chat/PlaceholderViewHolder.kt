/*
 * A row with one text view that showPlaceholder fills with a fixed placeholder string; it takes no
 * message data.
 */
package jp.bralevio.android.core.chat

import androidx.recyclerview.widget.RecyclerView
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.binding.FrameTextBinding2

class PlaceholderViewHolder(private val binding: FrameTextBinding2) : RecyclerView.ViewHolder(binding.root) {
    fun showPlaceholder() {
        binding.message.setText(StringRes.placeholderText)
    }
}
