/*
 * Shows an empty-list placeholder with an image, a title and a description, filled once from
 * resource ids at construction.
 */
package jp.bralevio.android.core.custom

import android.annotation.SuppressLint
import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import jp.bralevio.android.core.IdRes
import jp.bralevio.android.core.LayoutRes

/**
 * The view has only this custom constructor, so it must be built in code and cannot be inflated
 * from XML.
 */
@SuppressLint("ViewConstructor")
class ListEmptyView(
    context: Context,
    imageRes: Int?,
    titleRes: Int?,
    descriptionRes: Int?
) : FrameLayout(context) {

    init {
        inflate(context, LayoutRes.listEmptyView, this)
        val emptyImage = findViewById<ImageView>(IdRes.emptyImage)
        val emptyTitle = findViewById<TextView>(IdRes.emptyTitle)
        val emptyDescription = findViewById<TextView>(IdRes.emptyDescription)

        // A null id leaves that view as the layout defines it.
        imageRes?.let { emptyImage.setImageResource(it) }
        titleRes?.let { emptyTitle.text = context.getString(it) }
        descriptionRes?.let { emptyDescription.text = context.getString(it) }
    }
}
