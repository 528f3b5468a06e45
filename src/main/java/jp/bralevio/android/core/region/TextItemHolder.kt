/*
 * Wraps a header row whose root view must be a TextView; any other view fails the cast when
 * constructed.
 */
package jp.bralevio.android.core.region

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

internal class TextItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val textView: TextView = itemView as TextView
}
