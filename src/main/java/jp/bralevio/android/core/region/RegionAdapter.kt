/*
 * Shows a mixed list where Language items become checkable rows and String items become padded
 * text headers. The view type picked for each position decides which holder onCreateViewHolder
 * builds, and onBindViewHolder casts the holder back based on the same item's type. A row's
 * checked state is asked of isRegionSelected on every bind, so the caller must rebind rows after
 * it changes its selection.
 */
package jp.bralevio.android.core.region

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import jp.bralevio.android.core.LayoutRes
import jp.bralevio.android.core.model.Language
import jp.bralevio.common.view.onClickDebounced
import jp.bralevio.common.view.viewDpToPx

/**
 * Items may only be Language or String; any other type fails when bound. Selection lives with the
 * caller and is read at bind time.
 */
class RegionAdapter(private val items: List<Any>
                    , private val isRegionSelected: (Language) -> Boolean
                    , private val onRegionClick: (Language) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val VIEW_TYPE_ITEM_REGION: Int = 1
        const val VIEW_TYPE_ITEM_HEADER: Int = 2
    }

    override fun getItemCount(): Int = items.size

    /**
     * Any non-Language becomes a header, but only a String header can be bound.
     */
    override fun getItemViewType(position: Int): Int {
        // For example, a list holding a String and then two Languages gives view types 2, 1, 1.
        return when (items[position]) {
            is Language -> VIEW_TYPE_ITEM_REGION
            else -> VIEW_TYPE_ITEM_HEADER
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (item) {
            is Language -> with(holder as CheckedItemHolder) {
                // nameRes is a string resource, resolved with the row's own context.
                checkedTextView.text = holder.itemView.context.getString(item.nameRes)
                checkedTextView.isChecked = isRegionSelected(item)
            }
            is String -> with(holder as TextItemHolder) {
                textView.text = item
            }
            else -> error("Unknown type")
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_ITEM_REGION -> {
                val inflater = LayoutInflater.from(parent.context)
                val view = inflater.inflate(LayoutRes.core_item_region, parent, false)
                return CheckedItemHolder(view).apply {
                    itemView.onClickDebounced {
                        // adapterPosition is NO_POSITION while the holder has no current item, so
                        // a late debounced click is ignored rather than indexing the list.
                        if (adapterPosition != RecyclerView.NO_POSITION) {
                            // Holders of this type only sit at Language positions.
                            onRegionClick(items[adapterPosition] as Language)
                        }
                    }
                }
            }
            VIEW_TYPE_ITEM_HEADER -> TextView(parent.context)
                    .apply {
                        // 16 dp on every side, converted to pixels; headers have no layout
                        // resource, only this padded TextView.
                        val padding: Int = viewDpToPx(16f)
                        setPadding(padding, padding, padding, padding)
                    }
                    .let { TextItemHolder(it) }
            else -> error("Unknown type")
        }
    }
}
