/*
 * Shows the signed-in user's activity feed as a paged, refreshable list with native ads mixed in.
 * The presenter is built with this fragment as its view and starts loading in three cases: on each
 * resume, after a post is deleted, and when the base list asks for the next page. It answers
 * through showActivities, which replaces the adapter items. Refresh observation starts in
 * onViewCreated. Rows are created by the adapter, which picks an ActivityViewHolder or a
 * NativeAdViewHolder for each item.
 */
package jp.bralevio.android.core.activitylist

import android.os.Bundle
import android.view.View
import jp.bralevio.android.core.ads.feed.NativeAdViewHolder
import jp.bralevio.android.core.ads.feed.insertAds
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.BaseListFragment
import jp.bralevio.android.core.custom.ListEmptyView
import jp.bralevio.android.core.binding.RefreshListBinding
import jp.bralevio.android.core.idcardcheck.IdCardCheckPresenter
import jp.bralevio.android.core.model.Activity
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.lazyNone
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class ActivityListFragment : BaseListFragment(), ActivityListView {

    private val binding by bindingDelegate { inflater, parent ->
        RefreshListBinding.inflate(inflater, parent, false)
    }
    /**
     * Built when the fragment is constructed, so presenter callbacks can arrive while no view
     * exists.
     */
    private val presenter = ActivityListPresenter(this, get(), get(), get())

    private val idCheckHandler: IdCardCheckPresenter by inject {
        parametersOf(this)
    }

    private val adapter = MultiBindingAdapter({
        ActivityViewHolder(
            imageLoader = imageLoader,
            onItemIconClick = presenter::onReplyActivityClicked,
            onItemClick = presenter::onActivityClicked
        )
    }, {
        NativeAdViewHolder(getAdLoader2())
    })

    override fun getEmptyView(): View =
        ListEmptyView(requireContext(), viewModel.placeholderRes, viewModel.fallbackRes, null)

    /**
     * Kept lazy because it reads viewModel, whose delegate is declared below and is not set yet
     * while this property is being initialised. It resolves on first use, when the adapter creates
     * its first activity row.
     */
    private val imageLoader: ImageLoader by lazyNone {
        get<ImageLoader>(named(viewModel.imageLoaderComponentName)) { parametersOf(this) }
    }

    private val viewModel: ImageLoaderConfig by inject()

    override fun onResume() {
        super.onResume()
        // Reloading on every resume keeps the list current after the user returns from another
        // screen.
        presenter.loadActivities()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.observeRefresh()
    }

    override fun showIdCheck() {
        idCheckHandler.checkStatus(requireActivity())
    }

    override fun showActivities(items: List<Activity>) {
        // Drops results that arrive before the view is created or after it is destroyed.
        if (view == null) return

        // The interval value of 8 is passed to insertAds, which places the ads among the
        // activities.
        adapter.items = items.insertAds(get(), interval = 8)
    }

    override fun onPostDeleted() {
        presenter.loadActivities()
    }

    override fun getAdapter() = adapter

    override fun onLoadNextPage(pageNumber: Int) = presenter.loadActivities(pageNumber)
}
