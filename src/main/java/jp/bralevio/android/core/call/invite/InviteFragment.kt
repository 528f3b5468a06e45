/*
 * Shows the current user's followings as a searchable, paged list for inviting people into the
 * call. The fragment owns the list binding, adapter and search bar, and forwards user events to
 * InvitePresenter. The presenter fetches pages and pushes the filtered list back through
 * showUsers. Each row's button state and both click handlers are presenter method references.
 */
package jp.bralevio.android.core.call.invite

import android.os.Bundle
import android.view.View
import app.call.CallController
import jp.bralevio.android.core.R
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.BaseListFragment
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.items.UserHolder
import jp.bralevio.android.core.custom.ListEmptyView
import jp.bralevio.android.core.binding.RefreshListBinding
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.lazyNone
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class InviteFragment : BaseListFragment(), InviteView {

    private val binding by bindingDelegate { inflater, container ->
        RefreshListBinding.inflate(inflater, container, false)
    }

    private val viewModel: GenderSelectionStyle by inject()

    // Resolved by the qualifier the style provides, with this fragment as parameter
    private val itemBinder: ImageLoader by lazyNone {
        get<ImageLoader>(named(viewModel.imageLoaderComponentName)) { parametersOf(this) }
    }
    /**
     * Created on first use; the presenter keeps this fragment as its view and registers its
     * subscriptions through addDisposable.
     */
    private val presenter: InvitePresenter by lazyNone {
        InvitePresenter(
            this,
            get<UserInteractor>(),
            get<AppApi>(),
            get<CallController>()
        )
    }
    /**
     * The lambda builds a UserHolder, and it reads presenter and itemBinder only when called, so
     * neither is created while this field is initialised.
     */
    private val adapter: MultiBindingAdapter = MultiBindingAdapter({
        UserHolder(
            itemBinder,
            getActionButtonType = presenter::getUserActionButtonType,
            onItemClick = presenter::onUserClick,
            onActionClick = presenter::onUserActionClick
        )
    })

    override fun getAdapter() = adapter

    override fun showUsers(items: List<User>) {
        adapter.items = items
    }

    override fun getEmptyView() = ListEmptyView(requireContext(), null, R.string.call_invite_empty, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireActivity().setTitle(getString(R.string.call_invite_title))

        // The query is stored before loadPage runs because loadPage reads searchQuery when it
        // builds the request.
        createSearchBar().configure(R.string.call_invite_search_hint, 20, { query ->
            presenter.searchQuery = query
            presenter.loadPage()
        })

        presenter.loadPage()
    }

    /**
     * Pages other than zero are appended to the list, and the presenter ignores them once the last
     * page has been seen.
     */
    override fun onLoadNextPage(page: Int) = presenter.loadPage(page)

    override fun onPostDeleted() = presenter.loadPage()
}
