/*
 * List screen base built on a RefreshListBinding. onViewCreated binds the view, then
 * setUpRecyclerView fits the subclass's adapter, layout manager, decorations and empty view into
 * the list, refresh layout and empty container. The endless scroll listener drives paging through
 * onLoadNextPage. A pull to refresh resets that listener and then calls onPostDeleted. An adapter
 * observer toggles the empty view on full data changes. The ad selector reports its first loaded
 * ad through onFirstAdLoaded, which redraws the list only while a view exists.
 */
package jp.bralevio.android.core.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.bralevio.ads.adloader.AdSelector
import jp.bralevio.ads.adloader.FiveAdLayoutFactory
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.DrawableRes
import jp.bralevio.android.core.binding.EditLayoutBinding
import jp.bralevio.android.core.binding.RefreshListBinding
import jp.bralevio.android.core.custom.EndlessScrollListener
import jp.bralevio.common.view.SearchBar
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.viewDpToPx
import org.koin.android.ext.android.get
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.parameter.parametersOf

/**
 * ヘッダ、リフレッシュ、空リスト画面付き。
 * RecyclerViewが子View
 */
abstract class BaseListFragment : BaseFragment(),
    ListFragmentView {
    /**
     * Set in onViewCreated and cleared in onDestroyView; the !! in createSearchBar and
     * setUpRecyclerView needs a live view.
     */
    private var binding2: RefreshListBinding? = null
    /**
     * Fixed at true; subclasses change the behaviour by overriding isSwipeEnabled instead.
     */
    private val swipeEnabled: Boolean = true
    /**
     * Built on first use. Its creation reads rewardAdLoader, which goes to
     * requireActivity(), so the fragment must be attached.
     */
    private val adSelector: AdSelector by lazyNone {
        // Besides the native loader, it gets a FiveAdLayoutFactory resolved with the host
        // activity, a null, a provider of the showing percentage, and the first-ad callback.
        AdSelector(
            rewardAdLoader,
            get<FiveAdLayoutFactory>(
                parameters = BaseListActivityParams(
                    this
                )
            ),
            null,
            BaseListPreferenceCheck(
                this
            ),
            BaseListFirstAdLoadedRef(
                this
            )
        )
    }

    protected abstract fun getAdapter(): RecyclerView.Adapter<*>

    protected fun getAdLoader2(): AdSelector = adSelector

    /**
     * 次ページを読み込べき時の処理。
     */
    protected abstract fun onLoadNextPage(page: Int)

    protected open fun getItemDecorations(): List<RecyclerView.ItemDecoration> = emptyList()

    /**
     * Uses activity, which is null when detached; LinearLayoutManager lays out vertically by
     * default.
     */
    protected open fun createLayoutManager(): RecyclerView.LayoutManager =
        LinearLayoutManager(activity)

    /**
     * Invoked from the swipe-refresh listener after the endless scroll listener has been reset.
     */
    protected abstract fun onPostDeleted()

    override fun hideRefreshing() {
        binding2?.refreshLayout?.isRefreshing = false
    }

    protected open fun getEmptyView(): View? = null

    /**
     * The host must be a BaseActivity. The call flattens the action bar's elevation and inflates
     * the bar with no parent before adding it full width to the header. It needs binding2, so call
     * it after onViewCreated; each call adds another bar.
     */
    protected fun createSearchBar(): SearchBar = with(requireActivity() as BaseActivity) {
        supportActionBar?.elevation = 0f
        val bindingSearch =
            EditLayoutBinding.inflate(LayoutInflater.from(requireContext()))
        bindingSearch.root.setBackgroundResource(DrawableRes.searchBackground)
        binding2!!.header.addView(
            bindingSearch.root,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        SearchBar(bindingSearch.editSearch, bindingSearch.imageSearchClear)
    }

    protected fun hideEmptyView() {
        // INVISIBLE keeps the container's layout space, unlike GONE.
        binding2?.emptyLayout?.visibility = View.INVISIBLE
    }

    protected open fun isSwipeEnabled(): Boolean = swipeEnabled

    /**
     * Each run builds a new layout manager and scroll listener from the overridable factories.
     */
    protected fun setUpRecyclerView() {
        val layoutManager = createLayoutManager()
        val endlessScrollListener =
            EndlessScrollListener(layoutManager) { onLoadNextPage(it) }
        with(binding2!!) {
            with(list) {
                // Tells RecyclerView that adapter content changes do not alter the list's own
                // size.
                setHasFixedSize(true)
                setLayoutManager(layoutManager)
                adapter = this@BaseListFragment.getAdapter()
                addOnScrollListener(endlessScrollListener)
                // Leaves 64dp of space below the last item; with clipToPadding off, rows still
                // draw into that padding while scrolling.
                setPadding(0, 0, 0, viewDpToPx(64f))
                clipToPadding = false
                // 重複を避けるため
                while (itemDecorationCount > 0) {
                    removeItemDecorationAt(0)
                }
                getItemDecorations().forEach { addItemDecoration(it) }
            }
            refreshLayout.run {
                isEnabled = isSwipeEnabled()
                setColorSchemeResources(ColorRes.refreshScheme)
                // The spinner travels from 50dp above the top edge to 10dp below it, with no
                // scale-in effect.
                setProgressViewOffset(false, -viewDpToPx(50f), viewDpToPx(10f))
                setOnRefreshListener {
                    endlessScrollListener.reset()
                    this@BaseListFragment.onPostDeleted()
                }
            }
            // Cleared first so the empty view is not added twice when setup repeats.
            emptyLayout.removeAllViews()
            getEmptyView()?.let { emptyLayout.addView(it) }
        }
        // Only onChanged is overridden, so only whole-set notifications such as
        // notifyDataSetChanged toggle the empty view; range inserts and removals do not.
        getAdapter().registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                // For example, an adapter that reports 0 items after notifyDataSetChanged shows
                // the empty layout, and one that reports 3 hides it.
                if (getAdapter().getItemCount() == 0) {
                    showEmptyView()
                } else {
                    hideEmptyView()
                }
            }
        })
    }

    protected fun showEmptyView() {
        binding2?.emptyLayout?.visibility = View.VISIBLE
    }

    override fun scrollToTop() {
        binding2?.list?.scrollToPosition(0)
    }

    /**
     * The ad callback can arrive when no view exists; the guard then skips the redraw.
     * notifyDataSetChanged also re-runs the empty-view check.
     */
    private fun onFirstAdLoaded() {
        if (view == null) {
            return
        }
        getAdapter().notifyDataSetChanged()
    }

    override fun onDestroyView() {
        // The super call runs first, so BaseFragment disposes subscriptions while binding2 is
        // still set.
        super.onDestroyView()
        this.binding2 = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The root view must contain RefreshListBinding's views; bind fails if a required id is
        // missing.
        val binding2 = RefreshListBinding.bind(view)
        this.binding2 = binding2
        setUpRecyclerView()
    }

    /**
     * Defers requireActivity() until Koin actually builds the factory's parameters.
     */
    private class BaseListActivityParams(private val fragment: BaseListFragment) : ParametersDefinition {
        override fun invoke() = parametersOf(fragment.requireActivity())
    }

    /**
     * Reads fiveAdsShowingPercent from preferences anew on every invoke.
     */
    private class BaseListPreferenceCheck(private val fragment: BaseListFragment) : () -> Int {
        override fun invoke(): Int = fragment.get<CorePreferences>().fiveAdsShowingPercent
    }

    private class BaseListFirstAdLoadedRef(
        private val baseListFragment: BaseListFragment
    ) : () -> Unit {
        override fun invoke() {
            baseListFragment.onFirstAdLoaded()
        }
    }
}
