/*
 * Shows a header cell that spans the full row in a staggered grid and hosts a horizontal nested
 * list driven by the given adapter, with the title shown in its empty text. All setup happens once
 * in onAttached, so bindItem has nothing to do per item.
 */
package jp.bralevio.android.core.hima

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import jp.bralevio.android.core.binding.ListBinding
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.resourcesDpToPx

/**
 * Matches only Count items with this same title, so headers for different titles get separate
 * holders.
 */
class CountHeader(
    private val titleRes: Int,
    private val recyclerAdapter: MultiBindingAdapter
) : BindingHolder<CountHeader.Count>() {
    class Count(val titleRes: Int)

    /**
     * Inflated lazily on first access, without attaching to the parent, since the RecyclerView
     * adds the view itself.
     */
    override val binding: ListBinding by lazyNone {
        ListBinding.inflate(inflater, parent, false)
    }

    override fun isForItem(item: Any): Boolean = (item as? Count)?.titleRes == titleRes

    override fun onAttached() = with(binding) {
        val layoutParams = root.layoutParams
        // Only staggered grids get the full-span flag and the 4 dp bottom margin; other layout
        // params are left as they are.
        if (layoutParams is StaggeredGridLayoutManager.LayoutParams) {
            layoutParams.isFullSpan = true
            layoutParams.bottomMargin = resources.resourcesDpToPx(4f)
        }

        // The nested list shares the adapter passed in, so whoever owns that adapter fills this
        // row.
        recyclerList.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = recyclerAdapter
        }

        emptyText.setText(titleRes)
    }

    /**
     * Left empty on purpose: Count carries only the title, which onAttached already applied.
     */
    override fun bindItem(item: Count) = Unit
}
