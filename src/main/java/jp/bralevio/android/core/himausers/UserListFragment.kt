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
import jp.bralevio.android.core.databinding.CoreFragmentListBinding
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.lazyNone

import k.b.b.j.b_2

class UserListFragment : BaseListFragment(), UserListView {
    private val devicePresenter by lazy {
        k.b.a.a.a.a.a(this).c().i().g<GenderSelectionStyle>(GenderSelectionStyle::class, null, null)
    }
    private val imageLoader: ImageLoader by lazyNone {
        // This lookup reads devicePresenter.name, so devicePresenter is resolved first.
        k.b.a.a.a.a.a(this).c().i().g<ImageLoader>(ImageLoader::class, b_2.b(devicePresenter.name)) {
            k.b.b.i.b_2.b(this)
        }
    }
    /**
     * The presenter is created with the fragment, before its view exists.
     */
    private val presenter = UserPresenter(this, k.b.a.a.a.a.a(this).c().i().g<AppApi>(AppApi::class, null, null))
    override val binding by bindingDelegate { inflater, container ->
        CoreFragmentListBinding.inflate(inflater, container, false)
    }

    /**
     * Every holder shares one imageLoader and presenter. The imageLoader resolves when the first
     * holder is built.
     */
    private val adapter = MultiBindingAdapter {
        UserHolder(
            imageLoader,
            presenter
        )
    }

    override fun getAdapter(): MultiBindingAdapter = adapter

    override fun showItems(items: List<Any>) {
        getAdapter().setItems(items)
    }

    /**
     * The grid has three columns.
     */
    override fun createLayoutManager(): RecyclerView.LayoutManager =
        GridLayoutManager(context, 3)

    /**
     * Reloading from page 0 replaces the list, so the deleted entry drops out.
     */
    override fun onPostDeleted() {
        presenter.loadPage(0)
    }

    override fun onLoadNextPage(page: Int) {
        presenter.loadPage(page)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(StringRes.himaUsersTitle)
        // The first load happens here, since refresh is the same as loadPage(0).
        presenter.refresh()
    }
}
