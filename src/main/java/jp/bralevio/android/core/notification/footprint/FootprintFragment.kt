/*
 * Hosts the footprint list screen. It builds a FootprintListPresenter from the fragment arguments
 * and injected services, feeds the presenter's rows into a multi-type adapter, and forwards paging
 * and post-deletion reloads back to the presenter. Rows can be footprints, image-text rows or
 * native ads, and each has its own holder factory. Loading starts in onViewCreated, after the base
 * list fragment has set up its view.
 */
package jp.bralevio.android.core.notification.footprint

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.navigation.argsFromBundle
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.ads.feed.NativeAdViewHolder
import jp.bralevio.android.core.animation.FootprintFeedFactory
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.BaseListFragment
import jp.bralevio.android.core.common.items.ImageTextHolder
import jp.bralevio.android.core.custom.ListEmptyView
import jp.bralevio.android.core.binding.RefreshListBinding
import jp.bralevio.common.view.GridDividerDecoration
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.lazyNone
import kotlinx.android.parcel.Parcelize
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class FootprintFragment : BaseListFragment(), FootprintView {

    /**
     * The holder factories are lambdas, so store, viewModel and presenter, declared below, are
     * only resolved when a holder is first created, not while the fragment is constructed.
     */
    private val adapter = MultiBindingAdapter(
        { store.createFootprintFeed(viewModel, presenter) },
        ::ImageTextHolder,
        { NativeAdViewHolder(getAdLoader2()) }
    )

    override fun getAdapter() = adapter

    // The image loader is looked up under the qualifier the feed factory provides.
    private val viewModel: ImageLoader by lazyNone {
        get<ImageLoader>(named(store.imageLoaderComponentName)) { parametersOf(this) }
    }

    private val presenter: FootprintPresenter by lazyNone {
        // The Args flag becomes the presenter's isSelf switch, which chooses between the delete
        // action and the follow action; requireArguments throws if the fragment has no arguments.
        val flag = requireArguments().argsFromBundle<Args>()
            .flag

        FootprintListPresenter(
            this,
            get(),
            get(),
            get(),
            get(),
            flag,
            get()
        )
    }

    private val store: FootprintFeedFactory by inject()

    private val binding by bindingDelegate { inflater, group ->
        RefreshListBinding.inflate(inflater, group, false)
    }

    override fun getEmptyView(): View {
        return ListEmptyView(
            requireContext(),
            store.iconResId,
            StringRes.footprintEmptyMessage,
            null
        )
    }

    override fun getItemDecorations(): List<RecyclerView.ItemDecoration> {
        return listOf(
            GridDividerDecoration(ColorRes.divider, 1f, 10f, 10f)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.loadInitial()
    }

    override fun onLoadNextPage(page: Int) {
        presenter.loadItems(page)
    }

    /**
     * Reloads from the first page, since loadItems defaults to page 0, which replaces the current
     * list.
     */
    override fun onPostDeleted() {
        presenter.loadItems()
    }

    override fun showItems(items: List<Any>) {
        adapter.items = items
    }

    @Parcelize
    class Args(
        val flag: Boolean
    ): Parcelable
}
