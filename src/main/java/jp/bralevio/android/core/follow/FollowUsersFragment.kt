/*
 * Shows a searchable, paged list of the users that one user follows, or of that user's followers,
 * as chosen by the fragment arguments. Args carries a flag for which list to show and the user as
 * a JSON string. A lazily built presenter parses that JSON and loads the data. The presenter
 * pushes each loaded list back through showUsers into the adapter, while paging, search and
 * deletion callbacks call the presenter's loadItems. Each row holder gets the presenter's methods
 * for its action button and its taps.
 */
package jp.bralevio.android.core.follow

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.navigation.argsFromBundle
import app.navigation.gsonForRealm
import com.google.gson.JsonSyntaxException
import jp.bralevio.android.core.R
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.BaseListFragment
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.items.UserHolder
import jp.bralevio.android.core.custom.ListEmptyView
import jp.bralevio.android.core.binding.RefreshListBinding
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.profile.UserFollowController
import jp.bralevio.common.view.GridDividerDecoration
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.lazyNone
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class FollowUsersFragment : BaseListFragment(), FollowUsersView {
    /**
     * The parcel holds the flag first and the JSON second, so createFromParcel must read in the
     * same order that writeToParcel writes.
     */
    class Args(val following: Boolean, val userJson: String?) : Parcelable {
        companion object CREATOR : Parcelable.Creator<Args> {
            override fun createFromParcel(parcel: Parcel): Args {
                // A non-zero int means true, which matches the 1 or 0 written for the flag.
                return Args(parcel.readInt() != 0, parcel.readString())
            }

            override fun newArray(size: Int): Array<Args?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(if (following) 1 else 0)
            out.writeString(userJson)
        }
    }

    private val viewModel: GenderSelectionStyle by inject()
    /**
     * Resolved on first use with a qualifier named by viewModel and with the fragment as a
     * parameter. That first use happens when the adapter builds a row holder.
     */
    private val repository: ImageLoader by lazyNone {
        get<ImageLoader>(named(viewModel.imageLoaderComponentName)) { parametersOf(this) }
    }
    private val args by lazyNone { requireArguments().argsFromBundle<Args>() }
    /**
     * Built on first access, so it reads the arguments only after they are attached. It keeps one
     * user instance for the fragment's lifetime.
     */
    private val presenter: FollowUsersPresenter by lazyNone {
        val userInteractor = get<UserInteractor>()
        val profile = get<UserFollowController>()
        val following = args.following
        val userJson = args.userJson
        // A malformed user JSON leaves the presenter without a user
        val user = if (userJson != null) {
            try {
                gsonForRealm(false).fromJson(userJson, User::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
        } else null

        FollowUsersPresenterImpl(
            this,
            userInteractor,
            profile,
            following,
            user
        )
    }
    private val binding by bindingDelegate { inflater, group ->
        RefreshListBinding.inflate(inflater, group, false)
    }
    /**
     * Each new row holder binds to presenter methods, so every row's button state, taps and follow
     * toggles go through the same presenter.
     */
    private val adapter: MultiBindingAdapter = MultiBindingAdapter({
        UserHolder(
            repository,
            getActionButtonType = presenter::getUserActionButtonType,
            onItemClick = presenter::onItemClick,
            onActionClick = presenter::onActionClick
        )
    })

    override fun getAdapter() = adapter

    override fun showUsers(items: List<User>) {
        adapter.items = items
    }

    override fun getEmptyView(): View {
        val following = args.following
        // Picks one of four messages. For example, following=true with another user's profile
        // gives the following_info string, and following=false with the current user's own profile
        // gives my_follower_info.
        val isMine = presenter.isMine()
        val resId = if (following && isMine) {
            R.string.follow_users_fragment_my_following_info
        } else if (following) {
            R.string.follow_users_fragment_following_info
        } else if (!following && isMine) {
            R.string.follow_users_fragment_my_follower_info
        } else R.string.follow_users_fragment_follower_info
        return ListEmptyView(requireContext(), null, resId, null)
    }

    override fun getItemDecorations(): List<RecyclerView.ItemDecoration> {
        return listOf(
            GridDividerDecoration(
                R.color.divider_color,
                1f
            )
        )
    }

    /**
     * The page number only matters for whether it is zero. Later pages are fetched through the
     * presenter's stored cursor.
     */
    override fun onLoadNextPage(page: Int) {
        presenter.loadItems(page)
    }

    /**
     * Reloading from page 0 clears the cursor and replaces the whole list.
     */
    override fun onPostDeleted() {
        presenter.loadItems()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(if (args.following) R.string.menu_my_following else R.string.menu_my_follower)
        // Each keyword change is stored on the presenter before reloading from page 0, so the
        // search results replace the current list rather than being appended to it.
        createSearchBar().configure(R.string.common_keyword, 20) {
            presenter.keyword = it
            presenter.loadItems()
        }
        // This first load starts the list from the beginning.
        presenter.loadItems()
    }
}
