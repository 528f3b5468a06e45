/*
 * Shows a user's profile as a paged list in which profile items, timeline items and native ads are
 * all rendered by one multi-binding adapter. Most of the logic sits in a presenter that is built
 * lazily from the Args (user ids, hideMenu) and from injected collaborators. The fragment
 * implements the view callbacks that the presenter calls back into, such as showItems, openPost
 * and dismiss. onCreate sets the presenter's loading flag and enables the menu. onViewCreated
 * starts the first load, and later pages arrive through onLoadNextPage.
 */
package jp.bralevio.android.core.profile

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import app.navigation.AppLog
import app.navigation.argsFromBundle
import app.navigation.attachArgs
import app.navigation.toRealmJson
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.ads.feed.NativeAdViewHolder
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.animation.ProfileFactory
import jp.bralevio.android.core.animation.TimelineFactory
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.BaseListFragment
import jp.bralevio.android.core.call.CallPresenter
import jp.bralevio.android.core.common.ActivityRequest
import jp.bralevio.android.core.common.PostActionsPresenter
import jp.bralevio.android.core.custom.PostPopup
import jp.bralevio.android.core.binding.RefreshListBinding
import jp.bralevio.android.core.idcardcheck.IdCardCheckPresenter
import jp.bralevio.android.core.model.Post
import jp.bralevio.android.core.post.PostDialog
import jp.bralevio.android.core.post.PostManager
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.onMenuItemClickDebounced
import kotlinx.parcelize.Parcelize
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class ProfileFragment : BaseListFragment(), DismissibleView {
    private val binding by bindingDelegate { inflater: LayoutInflater, group: ViewGroup? ->
        RefreshListBinding.inflate(
            inflater,
            group,
            false,
        )
    }
    /**
     * Read on first use from the arguments bundle, so it throws if the fragment was created
     * without attached Args.
     */
    private val args: Args by lazyNone { requireArguments().argsFromBundle<Args>() }
    private val repository: GenderSelectionStyle by inject { parametersOf(this) }
    private val nService: FeatureConfig by inject()
    private val callService: CallPresenter by inject { parametersOf(this) }
    private val idCardCheck: IdCardCheckPresenter by inject { parametersOf(this) }

    // Resolved under a qualifier named by the repository
    private val viewModel: ImageLoader by lazyNone { get(named(repository.imageLoaderComponentName)) { parametersOf(this) } }
    private val postService: PostManager by inject()
    private val commonView: PostActionsPresenter by inject { parametersOf(this, requireActivity(), false) }
    private val profileRepository: TimelineFactory by inject()
    /**
     * Built on first access, which is the setLoading call in onCreate. By then the activity is
     * attached, which the requireActivity calls here and in commonView's parameters need.
     */
    private val presenter: UserProfileView by lazyNone {
        UserProfilePresenter(
            this,
            get(),
            get(),
            get { parametersOf(this) },
            get { parametersOf(this, requireActivity()) },
            get(),
            get(),
            get(),
            get(),
            postService,
            args.hideMenu,
            args.userId,
            args.otherId,
            commonView,
            get(),
            callService,
            get(),
        )
    }
    private val menuIcons: ProfileFactory by inject()
    /**
     * Each lambda runs only when the adapter invokes it, so presenter, viewModel and navigator are
     * not resolved while the fragment is being constructed.
     */
    private val adapterFactory = MultiBindingAdapter({
        menuIcons.createProfileItems(
            repository,
            viewModel,
            nService,
            presenter,
        )
    }, {
        profileRepository.createTimelineItems(
            repository,
            viewModel,
            nService,
            presenter,
            commonView,
            get(),
            navigator,
            coreViewModel,
        )
    }, { NativeAdViewHolder(getAdLoader2()) })
    override fun getAdapter() = adapterFactory

    override fun showItems(items: List<Any>) {
        // Presenter results that arrive before the view exists or after it is destroyed are
        // dropped instead of touching a list that is not there.
        if (view == null) return
        getAdapter().items = items
    }

    override fun showDialog() {
        requireActivity().setTitle(StringRes.profileTitle)
    }

    override fun dismiss() {
        requireActivity().finish()
    }

    override fun goIdCardCheck() {
        idCardCheck.checkStatus(requireActivity())
    }

    override fun showPostMenu(post: Post, fromView: View) {
        if (view == null) return
        // Both popup callbacks pass true, so the popup can only set bookmark or like, never clear
        // it.
        PostPopup(
            requireContext(),
            get(),
            get(),
            viewModel,
            {
                presenter.setBookmarked(it, true)
            },
            {
                presenter.setLiked(it, true)
            }
        ).show(post, fromView)
    }

    override fun onLoadNextPage(page: Int) {
        presenter.loadItems(page)
    }

    override fun openPost(post: Post?) {
        // A null post is passed to the dialog as an empty JSON string.
        val fragment = PostDialog().attachArgs(PostDialog.Args(post?.toRealmJson() ?: ""))
        // Commit may fail after state is saved; the failure is only logged
        runCatching {
            childFragmentManager.beginTransaction()
                .add(fragment, PostDialog::class.java.name)
                .commitAllowingStateLoss()
        }.exceptionOrNull()?.let { error ->
            if (AppLog.logLevel >= 1) {
                Log.e(AppLog.getTag(fragment), AppLog.withThreadName("showAllowingStateLoss error $error"))
            }
        }
    }

    override fun onPostDeleted() {
        // Deleting a post reloads the list from page 0, which discards any pages already loaded.
        presenter.loadItems(0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only a successful in-app report changes the screen, replacing it with the empty
            // state; other request codes and cancelled results are ignored.
            ActivityRequest.IN_APP_REPORT.index -> if (resultCode == Activity.RESULT_OK) {
                presenter.showEmpty()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A non-null saved state means the fragment is being recreated, and that is passed to the
        // presenter as the loading flag.
        presenter.setLoading(savedInstanceState != null)
        // When hideMenu is true no options menu is created, so the profile menu click handler is
        // never reached.
        setHasOptionsMenu(!args.hideMenu)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Adds one item with the literal title "menu". It is always shown as an icon, and
        // debounced clicks go to the presenter.
        menu.add("menu").let {
            it.setIcon(menuIcons.createProfileBackground(requireContext()))
            it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            it.onMenuItemClickDebounced(presenter::onProfileMenuClick)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs on every view creation, including when returning from the back stack, so the list
        // is reloaded each time.
        presenter.onRefresh()
    }

    /**
     * Carried through the fragment arguments. Both ids may be null, and both are handed to the
     * presenter unchanged.
     */
    @Parcelize
    class Args(
        val userId: Long?,
        val otherId: Long?,
        val hideMenu: Boolean,
    ) : Parcelable
}
