/*
 * Binds one hashtag row: the tag with a '#' prefix, and its post count formatted through a string
 * resource. The row click listener is set once, when the holder is attached.
 */
package jp.bralevio.android.core.hashtag

import android.annotation.SuppressLint
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.binding.RelativeTextBinding
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone

class HashtagViewHolder(
    private val onItemClick: (TagCount) -> Unit
) : BindingHolder<TagCount>() {

    override val binding by lazyNone {
        RelativeTextBinding.inflate(inflater, parent, false)
    }

    override fun isForItem(item: Any) = item is TagCount

    /**
     * The '#' prefix is joined in code and not taken from a string resource, so the lint warning
     * is suppressed.
     */
    @SuppressLint("SetTextI18n")
    override fun bindItem(item: TagCount) {
        binding.textTag.text = "#${item.tag}"
        binding.textCount.text = context.getString(StringRes.hashtagPostCount, item.count)
    }

    override fun onAttached() {
        binding.root.setItemClickListener(onItemClick)
    }
}
