/*
 * Drives a RecyclerView from a list of mixed items and a set of BindingHolder factories. An item's
 * view type is the index of the first holder whose isForItem accepts it, and that index also picks
 * the factory for new holders. One holder per factory is built up front and used for type lookup
 * and item ids. Assigning items triggers a full data set change. Attach, detach and recycle
 * callbacks go to the BindingHolder kept inside each view holder.
 */
package jp.bralevio.common.view

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

open class MultiBindingAdapter(private vararg val holderGetters: () -> BindingHolder<*>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The order of the getters sets priority when more than one holder accepts an item.
     */
    private val holders by lazyNone { holderGetters.map { it() } }

    private val itemsObservable = ItemsObservable(listOf(), this)

    var items by itemsObservable

    /**
     * The cast holds for view holders made by this adapter's onCreateViewHolder.
     */
    fun getBindingHolder(holder: RecyclerView.ViewHolder) =
        (holder as BindingViewHolder).bindingHolder

    override fun getItemCount() = items.size

    override fun getItemId(position: Int) =
        if (hasStableIds())
            /**
             * The item's type picks the prototype holder that computes its id. The base getItemId
             * returns NO_ID unless it is overridden.
             */
            holders[getItemViewType(position)].getItemId(items[position])
        else
            super.getItemId(position)

    override fun getItemViewType(position: Int) =
        items[position].let { item ->
            holders.indexOfFirst { it.isForItem(item) }.also {
                if (it < 0)
                    // An item that no holder accepts throws IllegalStateException instead of
                    // returning -1.
                    error("Failed to find binding holder, position=$position item=$item")
            }
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        getBindingHolder(holder).bind(items[position])
    }

    // The first view of a type uses the prototype holder; once it is attached, new holders are created.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        holders[viewType].let { holder ->
            (if (holder.isAttached) holderGetters[viewType]() else holder).also {
                it.attach(parent)
            }.let { bindingHolder ->
                BindingViewHolder(bindingHolder).apply {
                    // This back-reference lets the BindingHolder reach its own ViewHolder.
                    bindingHolder.holder = this
                }
            }
        }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        getBindingHolder(holder).onViewAttached()
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        getBindingHolder(holder).onViewDetached()
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        getBindingHolder(holder).onViewRecycled()
    }

    private class BindingViewHolder(val bindingHolder: BindingHolder<*>) :
        RecyclerView.ViewHolder(bindingHolder.binding.root)

    private class ItemsObservable(
        value: List<Any>,
        private val adapter: MultiBindingAdapter
    ) : ObservableProperty<List<Any>>(value) {
        override fun afterChange(property: KProperty<*>, oldValue: List<Any>, newValue: List<Any>) {
            // This runs on every assignment, even of an equal list, and rebinds all rows.
            adapter.notifyDataSetChanged()
        }
    }
}
