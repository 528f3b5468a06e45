/*
 * Shows follow requests as a refreshable, paged list and sends every user action to a presenter it
 * builds from itself and three injected collaborators. The presenter calls back into showUsers,
 * which replaces the adapter's items. Paging callbacks and post deletion trigger
 * presenter.loadPage, and each item's accept, reject, follow and open-profile clicks go to the
 * matching presenter method.
 */
package jp.bralevio.android.core.followrequest

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import jp.bralevio.android.core.R
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.BaseListFragment
import jp.bralevio.android.core.common.items.UserHolder
import jp.bralevio.android.core.custom.ListEmptyView
import jp.bralevio.android.core.binding.RefreshListBinding
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.GridDividerDecoration
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.lazyNone
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class FollowRequestsFragment : BaseListFragment(), FollowRequestsView {

    private val sharedViewModel: GenderSelectionStyle by inject()
    // Resolved with a qualifier named after the injected style
    private val listViewModel: ImageLoader by lazyNone { get<ImageLoader>(named(sharedViewModel.imageLoaderComponentName)) { parametersOf(this) } }
    /**
     * Built during construction with this fragment as its view, so the presenter exists before any
     * view callback runs.
     */
    private val presenter = FollowRequestsPresenter(this, get(), get(), get())
    private val binding by bindingDelegate { inflater, group -> RefreshListBinding.inflate(inflater, group, false) }
    /**
     * Each row holder takes the presenter's item filter and button-type lookup, so both are
     * computed from the presenter's accept and reject flags at bind time.
     */
    private val adapter = MultiBindingAdapter({
        UserHolder(listViewModel, presenter.createItemFilter(), presenter::getUserActionButtonType, presenter::onItemClick, onActionClick = presenter::onActionClick, onAcceptClick = presenter::onAcceptClick, onRejectClick = presenter::onRejectClick)
    })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Starts loading as soon as the view exists.
        presenter.loadPage()
    }

    override fun getEmptyView(): View {
        return ListEmptyView(requireContext(), null, R.string.follow_requests_empty, null)
    }

    override fun showUsers(users: List<User>) {
        // Responses can arrive after the view has been torn down, so results are dropped when
        // there is no view to show them in.
        if (view == null) return
        adapter.items = users
    }

    override fun getAdapter(): MultiBindingAdapter = adapter

    override fun getItemDecorations(): List<RecyclerView.ItemDecoration> = listOf(GridDividerDecoration(R.color.divider, 1.0f))

    override fun onLoadNextPage(page: Int) {
        presenter.loadPage(page)
    }

    /**
     * Reloads through the same no-argument call used on first display.
     */
    override fun onPostDeleted() {
        presenter.loadPage()
    }
}
