/*
 * Wraps a row whose root view must be a CheckedTextView; any other view fails the cast when
 * constructed.
 */
package jp.bralevio.android.core.region

import android.view.View
import android.widget.CheckedTextView
import androidx.recyclerview.widget.RecyclerView

internal class CheckedItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val checkedTextView: CheckedTextView = itemView as CheckedTextView
}
