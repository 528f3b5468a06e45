/*
 * Sets up the search item factory with the circular loader key and an empty-search drawable,
 * reporting it as always visible.
 */
package com.elvinix.partychat.imageconfig

import com.elvinix.partychat.R
import jp.bralevio.android.core.animation.SearchItemFactory

class SearchImageConfig : SearchItemFactory(
    "circle_image_loader",
    R.drawable.my_img_empty_search
) {
    private val visible = true

    override val isVisible: Boolean get() {
        return visible
    }
}
