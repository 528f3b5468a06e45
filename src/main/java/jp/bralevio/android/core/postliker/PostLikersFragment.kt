/*
 * Shows the users who liked one post as a paged, refreshable list. The post id comes from the
 * fragment arguments and goes to a lazily built PostLikersPresenter. The fragment calls that
 * presenter when the view is created, when the next page is requested and after a post is deleted.
 * The presenter sends results back through showUsers into the adapter, and each UserHolder row
 * hands clicks and follow-button state back to the same presenter.
 */
package jp.bralevio.android.core.postliker

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.navigation.argsFromBundle
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.BaseListFragment
import jp.bralevio.android.core.binding.RefreshListBinding
import jp.bralevio.android.core.common.items.UserHolder
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.GridDividerDecoration
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.lazyNone
import kotlinx.parcelize.Parcelize
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import kotlin.LazyThreadSafetyMode.SYNCHRONIZED

class PostLikersFragment : BaseListFragment(), PostLikersView {

    @Parcelize class Args(val postId: Long) : Parcelable

    /**
     * The resolved GenderSelectionStyle supplies the qualifier name that picks which ImageLoader
     * definition Koin returns below.
     */
    private val presenterLazy: GenderSelectionStyle by lazy(SYNCHRONIZED) { get<GenderSelectionStyle>() }
    private val modelLazy: ImageLoader by lazyNone {
        // parametersOf(this) passes this fragment to the ImageLoader definition.
        get<ImageLoader>(named(presenterLazy.imageLoaderComponentName)) { parametersOf(this) }
    }

    override fun getAdapter(): MultiBindingAdapter = adapter
    /**
     * Lazy because requireArguments throws if the fragment has no arguments, so it is only read on
     * first use.
     */
    private val argsLazy: Args by lazyNone { requireArguments().argsFromBundle<Args>() }
    private val actionsLazy: PostLikersActions by lazyNone {
        PostLikersPresenter(
                view = this,
                userInteractor = get(),
                postInteractor = get(),
                profile = get(),
                postId = argsLazy.postId
        )
    }

    private val binding by bindingDelegate { inflater, group -> RefreshListBinding.inflate(inflater, group, false) }
    /**
     * modelLazy and actionsLazy are first touched only when this factory lambda runs.
     */
    private val adapter = MultiBindingAdapter({
        UserHolder(
                imageLoader = modelLazy,
                getActionButtonType = actionsLazy::getUserActionButtonType,
                onItemClick = actionsLazy::onItemClick,
                onActionClick = actionsLazy::onActionClick
        )
    })

    override fun showUsers(items: List<User>) {
        // Replaces the whole list; the presenter always passes its accumulated list, so pages are
        // appended there, not here.
        getAdapter().items = items
    }

    override fun getItemDecorations(): List<RecyclerView.ItemDecoration> {
        return listOf(GridDividerDecoration(ColorRes.list_divider, 1f))
    }

    /**
     * The page number is passed on unchanged; the presenter treats 0 as a restart.
     */
    override fun onLoadNextPage(page: Int) {
        actionsLazy.loadItems(page)
    }
    override fun onPostDeleted() {
        // The default page 0 clears the cursor and replaces the list rather than appending.
        actionsLazy.loadItems()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(StringRes.post_likes)
        // The initial load uses page 0, so it always starts from the first likers.
        actionsLazy.loadItems()
    }
}
