/*
 * Lists users in a three-column grid by acting as the view for UserPresenter. The presenter
 * fetches pages and pushes the whole accumulated list back through showItems, which replaces the
 * adapter's items. The base class's next-page and post-deleted callbacks are forwarded to
 * presenter.loadPage. The first load starts from onViewCreated via refresh.
 */
package jp.bralevio.android.core.himausers

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.BaseListFragment
import jp.bralevio.android.core.binding.RefreshListBinding
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.lazyNone

import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class UserListFragment : BaseListFragment(), UserListView {
    private val devicePresenter by lazy {
        get<GenderSelectionStyle>()
    }
    private val imageLoader: ImageLoader by lazyNone {
        // The image loader is looked up by a Koin qualifier named by the GenderSelectionStyle,
        // with this fragment passed as a parameter. It is resolved only when the first holder uses
        // it.
        get<ImageLoader>(named(devicePresenter.imageLoaderComponentName)) {
            parametersOf(this)
        }
    }
    /**
     * Created when the fragment is constructed, holding this fragment as its view.
     */
    private val presenter = UserPresenter(this, get<AppApi>())
    private val binding by bindingDelegate { inflater, container ->
        RefreshListBinding.inflate(inflater, container, false)
    }

    /**
     * Each holder the adapter builds shares the same image loader and uses the presenter as its
     * click listener.
     */
    private val adapter = MultiBindingAdapter({
        UserHolder(
            imageLoader,
            presenter
        )
    })

    override fun getAdapter(): MultiBindingAdapter = adapter

    override fun showItems(items: List<Any>) {
        getAdapter().items = items
    }

    override fun createLayoutManager(): RecyclerView.LayoutManager =
        GridLayoutManager(context, 3)

    override fun onPostDeleted() {
        // Page 0 makes the presenter drop the cursor and the accumulated list, so everything
        // reloads from the start.
        presenter.loadPage(0)
    }

    override fun onLoadNextPage(page: Int) {
        presenter.loadPage(page)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(StringRes.himaUsersTitle)
        presenter.refresh()
    }
}
