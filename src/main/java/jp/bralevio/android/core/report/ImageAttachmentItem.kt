/*
 * Renders one image attachment slot as a square image view. An empty string item shows the style's
 * hint icon, tinted and enlarged, and any other string is loaded as a URL into a rounded image.
 * The view is created lazily and serves as the binding root, so bindItem can run against it
 * repeatedly. Background, scale type and the click callback are applied in onAttached.
 * ReportPresenterImpl pads its list to four slots with empty strings, so unfilled slots show the
 * hint.
 */
package jp.bralevio.android.core.report

import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import app.ui.drawable.ButtonStateDrawable
import app.ui.drawable.scaled
import app.ui.drawable.tinted
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.dpToPx
import jp.bralevio.common.view.getColorFromContext
import jp.bralevio.common.view.getContextDrawable
import jp.bralevio.common.view.lazyNone

class ImageAttachmentItem(
        private val viewConfig: GenderSelectionStyle,
        private val imageLoader: ImageLoader,
        private val onImageAttachmentClick: (String) -> Unit
) : BindingHolder<String>() {
    private val imageView: ImageView by lazyNone {
        SquareImageView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }
    override val binding = ViewBinding { imageView }

    override fun bindItem(item: String) {
        // An empty string marks an unfilled slot, so no load is attempted and the hint icon is
        // shown instead, scaled by 1.6.
        if (item.isEmpty()) {
            imageView.setImageDrawable(
                    context.getContextDrawable(viewConfig.hintRes).tinted(
                            context.getColorFromContext(ColorRes.attachment_placeholder_tint))
                            .scaled(1.6f))
        } else {
            // Corners are rounded by 5dp, converted to pixels for the current screen density.
            imageLoader.loadRoundImageFromUrl(
                    item,
                    context.dpToPx(5f),
                    imageView.layoutParams.width,
                    imageView.layoutParams.height,
                    imageView
            )
        }
    }

    override fun isForItem(item: Any): Boolean = item is String

    override fun onAttached() {
        super.onAttached()
        imageView.apply {
            background = ButtonStateDrawable(
                    resources,
                    ColorRes.attachment_background,
                    ColorRes.attachment_border,
                    strokeWidth = 1f,
                    cornerRadius = 5f
            )
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            setItemClickListener(onImageAttachmentClick)
        }
    }
}
