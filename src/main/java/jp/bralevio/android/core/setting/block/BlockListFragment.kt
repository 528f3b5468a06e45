/*
 * Shows the blocked users as a paged, refreshable list in which each row can be slid open to
 * unblock that user. The fragment gives the base list its adapter, divider and empty view, and
 * passes page loads on to the presenter. The presenter calls back through showUsers with the full
 * list to display. Every row delegate the adapter creates shares one SlideLayoutGroup and the
 * presenter's unblock.
 */
package jp.bralevio.android.core.setting.block

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.animation.IconRes
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.BaseListFragment
import jp.bralevio.android.core.custom.ListEmptyView
import jp.bralevio.android.core.binding.RefreshListBinding
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.GridDividerDecoration
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.SlideLayoutGroup
import jp.bralevio.common.view.lazyNone
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

internal class BlockListFragment : BaseListFragment(), BlockListView {

    private val blockRepository: IconRes by inject()

    // The image loader is looked up by the qualifier name and bound to this fragment
    private val imageLoader: ImageLoader by lazyNone {
        get<ImageLoader>(named(blockRepository.imageLoaderComponentName)) {
            parametersOf(this@BlockListFragment)
        }
    }

    private val presenter = BlockPresenter(this, get(), get())
    private val slideHelper = SlideLayoutGroup()
    private val binding by bindingDelegate { inflater, parent ->
        RefreshListBinding.inflate(inflater, parent, false)
    }
    /**
     * The factory builds one BlockedUserDelegate per holder. Each delegate shares slideHelper and
     * calls presenter::unblock with its row's user when the slide action is tapped.
     */
    private val adapter = MultiBindingAdapter({
        BlockedUserDelegate(
            featureConfig = get(),
            imageLoader = imageLoader,
            slideHelper = slideHelper,
            onSlideActionClick = presenter::unblock
        )
    })

    override fun getAdapter(): MultiBindingAdapter = adapter

    override fun getItemDecorations(): List<RecyclerView.ItemDecoration> =
        listOf(
            GridDividerDecoration(
                color = ColorRes.divider,
                spacing = 1f
            )
        )
    /**
     * The empty state takes its image from the injected blockRepository's resId.
     */
    override fun getEmptyView(): View? =
        ListEmptyView(
            requireContext(),
            imageRes = blockRepository.resId,
            titleRes = StringRes.blockingEmptyTitle,
            descriptionRes = StringRes.blockingEmptyDescription
        )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        presenter.loadPage()
    }

    override fun onPostDeleted() {
        // Calls loadPage with no argument, so the page number is the default declared by
        // ListPresenter.
        presenter.loadPage()
    }

    override fun onLoadNextPage(page: Int) {
        presenter.loadPage(page)
    }

    override fun showUsers(users: List<User>) {
        // Results reach this method asynchronously on the main thread and can arrive after the
        // view is gone, in which case the update is dropped.
        if (view == null) return
        adapter.items = users
    }
}
