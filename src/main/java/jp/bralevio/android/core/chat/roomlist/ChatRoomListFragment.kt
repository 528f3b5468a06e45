/*
 * Shows the chat room list and hands every user action to the injected presenter, which calls back
 * through the ChatRoomListView methods. The presenter refreshes once on creation, and items are
 * reloaded on each resume, on paging and after a deletion. Results arrive in showRooms, which
 * replaces the adapter's items and then toggles the empty view. The adapter, image loader and
 * presenter are all created lazily.
 */
package jp.bralevio.android.core.chat.roomlist

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.animation.AvatarIconRes
import jp.bralevio.android.core.animation.CallButtonStyler
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.BaseListFragment
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.PermissionType
import jp.bralevio.android.core.custom.ListEmptyView
import jp.bralevio.android.core.binding.RefreshListBinding
import jp.bralevio.android.core.model.realm.ChatRoom
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.GridDividerDecoration
import jp.bralevio.common.view.lazyNone
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

internal class ChatRoomListFragment : BaseListFragment(), ChatRoomListView {

    private val cache by inject<AvatarIconRes>()

    private val repository by inject<CallButtonStyler>()

    private val featureConfig by inject<FeatureConfig>()

    private val settings by inject<UserInteractor>()

    /**
     * The presenter gets this fragment as its view through parametersOf, so its calls land in
     * showRooms, showUser and showMessage.
     */
    private val presenter by inject<ChatRoomListPresenter> { parametersOf(this) }

    // Resolved with a qualifier supplied by the injected resource holder
    private val imageLoader by lazyNone {
        get<ImageLoader>(named(cache.imageLoaderComponentName)) { parametersOf(this@ChatRoomListFragment) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs once per fragment instance, while onResume reloads items each time the
        // fragment returns to the foreground.
        presenter.onRefresh()
    }

    override fun onResume() {
        super.onResume()
        presenter.loadItems()
    }

    /**
     * The adapter is built on first access. Its lambdas forward row actions to the presenter, and
     * opening a chat calls requireContext, so it must only fire while the fragment is attached.
     */
    private val roomAdapter by lazyNone {
        ChatRoomAdapter(
            get(), repository, imageLoader, getAdLoader2(),
            presenter::onRoomSelected,
            { presenter.openChat(requireContext(), it.id) },
            presenter::openProfile,
            presenter::onDeleteRoom,
            presenter::onMatchCallRequested
        ).apply {
            // This seeds the adapter with the stored user, and showUser replaces it later.
            currentUser = settings.currentUser
        }
    }

    private fun updateEmptyState() {
        // Items can mix rooms with other entries, so a list holding no ChatRoom still counts as
        // empty and shows the empty view.
        if (roomAdapter.items.any { it is ChatRoom }) {
            hideEmptyView()
        } else {
            showEmptyView()
        }
    }

    override fun hideLoading() {
        // presenter.onAdLoaded runs only when CALL_VOICE is granted; a denial returns without
        // calling it.
        requestPermissions(PermissionType.CALL_VOICE) {
            if (!it) return@requestPermissions
            presenter.onAdLoaded()
        }
    }

    override fun showMessage(messageId: Int) {
        AlertDialog.Builder(requireContext())
            .setMessage(messageId)
            .setPositiveButton(StringRes.ok, null)
            .show()

    }

    override fun showRooms(items: List<Any>) {
        // Results that arrive after the view is destroyed are dropped instead of touching the
        // adapter.
        if (view == null) return
        roomAdapter.items = items
        updateEmptyState()
    }

    override fun getEmptyView(): View? =
        ListEmptyView(
            requireContext(),
            cache.resId,
            StringRes.chatRoomListEmptyTitle,
            StringRes.chatRoomListEmptyMessage
        )

    override fun getItemDecorations(): List<RecyclerView.ItemDecoration> =
        listOf(object : GridDividerDecoration(ColorRes.divider, 1f, 10f, 10f) {
            // The first position gets no divider while the header is enabled
            override fun hasDivider(position: Int): Boolean =
                !(featureConfig.isHeaderEnabled && position == 0) && super.hasDivider(position)
        })

    override fun onLoadNextPage(page: Int) {
        // The page number comes from the base class's paging, while the calls with no argument use
        // the presenter's default.
        presenter.loadItems(page)
    }

    private val binding by bindingDelegate { inflater, group ->
        RefreshListBinding.inflate(inflater, group, false)
    }

    override fun showUser(user: User?) {
        roomAdapter.currentUser = user
    }

    override fun getAdapter() = roomAdapter

    override fun onPostDeleted() {
        // After a deletion the whole list is reloaded.
        presenter.loadItems()
    }

}
