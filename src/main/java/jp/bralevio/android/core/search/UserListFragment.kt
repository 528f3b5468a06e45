/*
 * Shows a refreshable user list that the ListActions presenter fills, through one of two adapters.
 * The presenter, the HimaPresenter item factory, the SearchItemFactory and the ImageLoader are
 * resolved lazily from Koin. The presenter receives this fragment and the item factory. Adapter,
 * layout manager and decorations are each chosen by calling isGridLayout() at the time of use.
 * showUsers fills a separate adapter handed to the count headers, and showItems fills the chosen
 * list adapter. The first load starts from onViewCreated.
 */
package jp.bralevio.android.core.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.ads.feed.NativeAdViewHolder
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.animation.SearchItemFactory
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.BaseListFragment
import jp.bralevio.android.core.common.createHimaAdapter
import jp.bralevio.android.core.custom.ListEmptyView
import jp.bralevio.android.core.binding.RefreshListBinding
import jp.bralevio.android.core.hima.CountHeader
import jp.bralevio.android.core.hima.HimaPresenter
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.GridDividerDecoration
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.SpacingItemDecoration
import jp.bralevio.common.view.lazyNone
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class UserListFragment : BaseListFragment(), UserListView {

    private val binding: RefreshListBinding by bindingDelegate { inflater, parent ->
        RefreshListBinding.inflate(inflater, parent, false)
    }

    private val searchItemFactory: SearchItemFactory by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<SearchItemFactory>()
    }

    private val imageLoader: ImageLoader by lazyNone {
        // Qualified by the factory's name, so the loader matches the search item style; this
        // fragment is passed as a parameter.
        get<ImageLoader>(named(searchItemFactory.name)) { parametersOf(this) }
    }

    private val itemFactory: HimaPresenter by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        get<HimaPresenter>(parameters = { parametersOf(this) })
    }

    private val presenter: ListActions by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        // Resolving the presenter also resolves itemFactory, which it receives along with this
        // fragment.
        get<ListActions>(parameters = { parametersOf(this, itemFactory) })
    }

    /**
     * Both adapters build a count header, a user view and a native ad holder. They differ only in
     * createDetailView versus createSimpleView. The lambdas run when holders are created, so
     * presenter and Koin lookups happen then.
     */
    private val userAdapter =
        MultiBindingAdapter({ CountHeader(presenter.getHeaderTitleRes(), viewAdapter) },
            {
                searchItemFactory.createDetailView(
                    get<GenderSelectionStyle>(),
                    imageLoader,
                    get<FeatureConfig>(), presenter
                )
            },
            { NativeAdViewHolder(getAdLoader2()) })

    private val listAdapter =
        MultiBindingAdapter({ CountHeader(presenter.getHeaderTitleRes(), viewAdapter) },
            {
                searchItemFactory.createSimpleView(
                    imageLoader,
                    get<FeatureConfig>(), presenter
                )
            },
            { NativeAdViewHolder(getAdLoader2()) })

    private val linearLayoutManager: LinearLayoutManager by lazyNone { LinearLayoutManager(context) }

    private val gridLayoutManager: GridLayoutManager by lazyNone {
        GridLayoutManager(context, searchItemFactory.type).apply {
            setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                override fun getSpanSize(position: Int): Int {
                    // Users take one span, and headers, ads or positions past the end take the
                    // full row of searchItemFactory.type spans. With type 3, a header fills its
                    // row and three users share the next.
                    return if (getAdapter().items.getOrNull(position) is User) 1 else searchItemFactory.type
                }
            })
        }
    }

    private val spacingDecoration = object : SpacingItemDecoration(10f) {
        // Spacing after an item applies only if the base check passes and that item is a count
        // entry.
        override fun hasItemAfter(position: Int): Boolean {
            return super.hasItemAfter(position) &&
                getAdapter().items.getOrNull(position) is CountHeader.Count
        }
    }

    private val userDecoration = object : GridDividerDecoration(ColorRes.divider, 1f) {
        override fun hasDivider(position: Int): Boolean {
            // Dividers are drawn only at user cells, not at headers or ads.
            return super.hasDivider(position) &&
                getAdapter().items.getOrNull(position) is User
        }
    }

    /**
     * Passed into each CountHeader and filled by showUsers.
     */
    private val viewAdapter: MultiBindingAdapter by lazyNone {
        createHimaAdapter(
            requireContext(),
            imageLoader,
            itemFactory
        )
    }

    override fun showUsers(items: List<Any>) {
        viewAdapter.items = items
    }

    override fun showItems(items: List<Any>) {
        // getAdapter() is evaluated on each call, so items go to whichever adapter isGridLayout()
        // selects now.
        getAdapter().items = items
    }

    override fun getEmptyView() =
        ListEmptyView(requireContext(), searchItemFactory.count, StringRes.emptyUserList, null)

    override fun getItemDecorations(): List<RecyclerView.ItemDecoration> =
        if (presenter.isGridLayout())
            listOf<RecyclerView.ItemDecoration>(spacingDecoration, userDecoration)
        else listOf(spacingDecoration)

    override fun createLayoutManager(): RecyclerView.LayoutManager =
        if (presenter.isGridLayout()) linearLayoutManager else gridLayoutManager

    override fun onLoadNextPage(page: Int) = presenter.loadItems(page)

    override fun onPostDeleted() {
        presenter.loadItems()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results reach the presenter, and then only their request code.
        if (resultCode == Activity.RESULT_OK)
            presenter.handleActivityResult(requestCode)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.refresh()
    }

    override fun getAdapter(): MultiBindingAdapter =
        if (presenter.isGridLayout()) userAdapter else listAdapter

}
