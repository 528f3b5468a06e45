/*
 * Wraps one view binding for one row type in a RecyclerView. The adapter calls attach with the
 * parent before the binding is used. From then on, context, resources and inflater are read lazily
 * from that parent. Each bind call stores the item as currentItem and then passes it to bindItem.
 * The click helpers read currentItem when the click fires, so they report whichever item was bound
 * last.
 */
package jp.bralevio.common.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

abstract class BindingHolder<T : Any> {
    lateinit var holder: RecyclerView.ViewHolder

    /**
     * These lazies read parent, which is lateinit, so using context, resources or inflater before
     * attach throws.
     */
    private val contextLazy = lazyNone { parent.context }
    private val resourcesLazy = lazyNone { parent.resources }
    private val inflaterLazy = lazyNone { LayoutInflater.from(context) }

    protected val context get() = contextLazy.value

    protected lateinit var parent: ViewGroup
    protected open fun onAttached() {}

    open fun onViewAttached() {}
    open fun onViewDetached() {}
    open fun onViewRecycled() {}
    protected val resources get() = resourcesLazy.value
    val isAttached get() = ::parent.isInitialized

    protected val inflater get() = inflaterLazy.value

    protected lateinit var currentItem: T
        private set

    abstract val binding: ViewBinding

    abstract fun isForItem(item: Any): Boolean

    open fun getItemId(item: Any) =
        RecyclerView.NO_ID

    protected fun View.setItemClickListener(action: (T) -> Unit) {
        setOnClickListener { action(currentItem) }
    }

    protected fun View.setItemLongClickListener(action: (T) -> Boolean) {
        setOnLongClickListener { action(currentItem) }
    }

    protected abstract fun bindItem(item: T)

    fun bind(item: Any) {
        @Suppress("UNCHECKED_CAST")
        currentItem = item as T
        bindItem(item)
    }

    fun attach(parent: ViewGroup) {
        this.parent = parent
        onAttached()
    }
}
