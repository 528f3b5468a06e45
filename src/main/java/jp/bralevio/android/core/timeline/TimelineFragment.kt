/*
 * Shows one timeline as a refreshable list whose rows are a count header holding group call posts,
 * timeline items from TimelineFactory, an indicator row and native ads. Args come from the
 * fragment arguments. The presenter is built lazily from them, with an optional conversation post
 * decoded from JSON, and pushes rows back through showItems and showGroupCallPosts. On view
 * creation the fragment starts watching login state and refreshes; paging, pull-to-refresh and
 * post deletions all go back to the presenter. The bulk-like menu item appears only while the
 * presenter has enabled it.
 */
package jp.bralevio.android.core.timeline

import android.os.Bundle
import android.os.Parcelable
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import app.navigation.argsFromBundle
import app.navigation.attachArgs
import app.navigation.gsonForRealm
import app.navigation.toRealmJson
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.ads.feed.NativeAdViewHolder
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.animation.TimelineFactory
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.BaseListFragment
import jp.bralevio.android.core.binding.RefreshListBinding
import jp.bralevio.android.core.call.CallsDialogFragment
import jp.bralevio.android.core.common.PostActionsPresenter
import jp.bralevio.android.core.common.createPostAdapter
import jp.bralevio.android.core.custom.PostPopup
import jp.bralevio.android.core.hima.CountHeader
import jp.bralevio.android.core.idcardcheck.IdCardCheckPresenter
import jp.bralevio.android.core.model.Post
import jp.bralevio.android.core.post.PostDialog
import jp.bralevio.android.core.timeline.badge.IndicatorAdapter
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.onMenuItemClickDebounced
import kotlinx.parcelize.Parcelize
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

/**
 * One timeline of the given type: the posts, and for All and Following the group calls above them.
 */
class TimelineFragment : BaseListFragment(), TimelineListView, CallsDialogFragment.Callbacks {
    private val binding: RefreshListBinding by bindingDelegate { inflater, parent ->
        RefreshListBinding.inflate(inflater, parent, false)
    }

    @Parcelize
    class Args(
        val type: TimelineType,
        val postJson: String? = null,
        val hashtag: String? = null,
    ) : Parcelable

    /**
     * requireArguments throws if the fragment was created without arguments, so the host must
     * attach Args first.
     */
    private val args: Args by lazyNone { requireArguments().argsFromBundle<Args>() }
    private val style: GenderSelectionStyle by inject { parametersOf(this) }
    /**
     * The loader is looked up by a name the style supplies, so which image loader is used depends
     * on the style bound to this fragment.
     */
    private val imageLoader: ImageLoader by lazyNone { get(named(style.imageLoaderComponentName)) { parametersOf(this) } }
    private val idCardCheck: IdCardCheckPresenter by inject { parametersOf(this) }
    /**
     * The last parameter is true only on the All timeline.
     */
    private val postPresenter: PostActionsPresenter by inject { parametersOf(this, requireActivity(), args.type == TimelineType.All) }
    /**
     * Built lazily, so the first use of presenter, from a row or a callback, builds it from args
     * and postPresenter; a null hashtag becomes an empty string.
     */
    private val presenter: TimelineView by lazyNone {
        // A null postJson means no conversation post; otherwise the JSON must parse as a Post, or
        // fromJson throws.
        val conversationPost = args.postJson?.let { gsonForRealm(false).fromJson(it, Post::class.java) }
        get { parametersOf(this, args.type, conversationPost, postPresenter, args.hashtag.orEmpty()) }
    }
    /**
     * Group call posts live in this separate adapter, nested inside the count header, and
     * showGroupCallPosts replaces its items.
     */
    private val groupCallAdapter: MultiBindingAdapter by lazyNone { createPostAdapter(imageLoader, presenter) }
    /**
     * Lambdas defer reading presenter, navigator and the ad loader until the adapter calls them.
     */
    private val adapter = MultiBindingAdapter(
        { CountHeader(presenter.getHeaderTitleRes(), groupCallAdapter) },
        {
            get<TimelineFactory>().createTimelineItems(
                style, imageLoader, get<FeatureConfig>(), presenter, postPresenter, get(), navigator, coreViewModel
            )
        },
        { IndicatorAdapter(navigator::firstPostHashTag) },
        { NativeAdViewHolder(getAdLoader2()) }
    )
    /**
     * onCreateOptionsMenu reads this flag; the presenter sets it through setBulkLikeButtonVisible.
     */
    private var bulkLikeVisible = false
    override fun getAdapter() = adapter

    /**
     * Paging from the base list goes straight to the presenter with the requested page.
     */
    override fun onLoadNextPage(page: Int) = presenter.loadItems(page)

    /**
     * A deleted post reloads the list from page 0 instead of removing one row.
     */
    override fun onPostDeleted() = presenter.loadItems(0)

    override fun showItems(items: List<Any>) {
        // Results that arrive after the view is gone are dropped.
        if (view == null) return
        adapter.items = items
    }

    // The calls dialog (navigator.showCalls) is shown on this fragment's child manager.
    override fun onRefresh() = presenter.onRefresh()

    override fun onJoinCall(post: Post) = presenter.onJoinCall(post)

    override fun showGroupCallPosts(items: List<Any>) {
        groupCallAdapter.items = items
    }

    override fun setRefreshing(isRefreshing: Boolean) {
        // Binds the current root on every call; does nothing once the view is gone.
        view?.let { RefreshListBinding.bind(it).refreshLayout.isRefreshing = isRefreshing }
    }

    override fun setBulkLikeButtonVisible(isVisible: Boolean) {
        // Stored before the menu is invalidated, since the rebuilt menu is created from this
        // field.
        bulkLikeVisible = isVisible
        // invalidateOptionsMenu makes onCreateOptionsMenu run again, which adds or leaves out the
        // bulk-like item.
        activity?.invalidateOptionsMenu()
    }

    override fun showPostMenu(post: Post, anchor: View) {
        if (view == null) return
        // Both popup actions pass true only, so they bookmark and like but never undo either.
        PostPopup(requireContext(), get(), get(), imageLoader, { presenter.setBookmarked(it, true) }, { presenter.setLiked(it, true) })
            .show(post, anchor)
    }

    override fun openPost(post: Post?) {
        // A null post still opens the dialog.
        val fragment = PostDialog().attachArgs(PostDialog.Args(post?.toRealmJson() ?: ""))
        // commitAllowingStateLoss avoids an exception when state has already been saved; the
        // dialog may then be missing after a restore.
        childFragmentManager.beginTransaction()
            .add(fragment, PostDialog::class.java.name)
            .commitAllowingStateLoss()
    }

    override fun goIdCardCheck() {
        idCardCheck.checkStatus(requireActivity())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (!bulkLikeVisible) return
        menu.add(StringRes.post_likes).let {
            it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            // Clicks are debounced, so rapid taps trigger the action once.
            it.onMenuItemClickDebounced(presenter::showLoading)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Login state is observed before the first refresh is requested.
        presenter.observeLoginState()
        presenter.onRefresh()
    }
}
