/*
 * A paged dialog that lists conference-call posts decoded from a JSON argument, scrolls to a given
 * index and then calls insertAds. Each call row and ad row gets method references back into this
 * fragment, so profile taps, joins, menus and dismissal all run here. The post menu needs a login
 * and then offers removal if the current user is the call's first participant, or block and report
 * otherwise. Join and refresh events reach the parent fragment only when it implements Callbacks.
 */
package jp.bralevio.android.core.call

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import app.navigation.argsFromBundle
import app.navigation.gsonForRealm
import com.google.gson.JsonSyntaxException
import io.reactivex.android.schedulers.AndroidSchedulers
import jp.bralevio.android.core.ads.NativeAdItemDelegate
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.PagerFragment
import jp.bralevio.android.core.chat2.PostInteractor
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.ActivityRequest
import jp.bralevio.android.core.common.LoginGate
import jp.bralevio.android.core.common.MenuAction
import jp.bralevio.android.core.common.UserBlockPresenter
import jp.bralevio.android.core.model.Post
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.lazyNone
import kotlinx.android.parcel.Parcelize
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class CallsDialogFragment : PagerFragment() {
    private val analytics: AnalyticsTracker by inject()
    /**
     * Decoded lazily from the fragment arguments, so they must be set before first access or
     * requireArguments throws.
     */
    private val args: Args by lazyNone { requireArguments().argsFromBundle() }
    private val settings: GenderSelectionStyle by inject()
    private val account: UserInteractor by inject()
    private val postInteractor: PostInteractor by inject()

    // Asks the user to log in before the post menu can be shown.
    private val adGate = LoginGate(account) { dialogs.showAccountRequiredDialog(analytics) }
    private val userActions: UserBlockPresenter by inject { parametersOf(this) }

    // The loader variant is picked by the qualifier from the settings and bound to this fragment.
    private val imageLoader: ImageLoader by lazyNone {
        get<ImageLoader>(named(settings.imageLoaderComponentName)) { parametersOf(this) }
    }
    private val adsTracker: AnalyticsTracker by inject()

    /**
     * Call posts and native ads share one adapter, each kind with its own row factory.
     */
    override val adapter: MultiBindingAdapter = MultiBindingAdapter(
        { ConferenceCallViewHolder(imageLoader, ::dismiss, ::goProfile, ::joinCall, ::showMenu) },
        { NativeAdItemDelegate(::dismiss, ::showAdMenu) }
    )

    private fun goProfile(post: Post) {
        val user = post.user ?: return
        dismiss()
        navigator.openProfile(user.id)
    }

    /**
     * A parent that doesn't implement Callbacks gets no join event, but the dialog is dismissed
     * either way.
     */
    private fun joinCall(post: Post) {
        (parentFragment as? Callbacks)?.onJoinCall(post)
        dismiss()
    }

    private fun reportPost(post: Post) {
        val user = post.user ?: return
        dismiss()
        navigator.openReportPost(user, post, ActivityRequest.IN_APP_REPORT)
    }

    private fun showAdMenu() {
        adsTracker.logEvent(AnalyticsEvent.vipAdsAlertRewardAds())
        dialogs.showBottomSheetActions(
            mapOf(
                MenuAction.ADS_REMOVE to {
                    adsTracker.logEvent(AnalyticsEvent.vipAdsClickAlertRewardAds())
                    navigator.vip()
                }
            )
        )
    }

    private fun showMenu(post: Post) {
        // When the user isn't logged in, the gate shows the account-required dialog and the menu
        // is skipped.
        if (adGate.requireLogin().not()) return
        val conferenceCall = post.conferenceCall ?: return
        // The first participant counts as the call's owner: if their id equals the current user's
        // id, only POST_REMOVE is offered; any other user sees block and report.
        if (conferenceCall.conferenceCallUsers[0].id == account.requireCurrentUser.id) {
            dialogs.showBottomSheetActions(
                mapOf(
                    MenuAction.POST_REMOVE to { deletePost(post) }
                )
            )
        } else {
            dialogs.showBottomSheetActions(
                mapOf(
                    MenuAction.PROFILE_BLOCK to {
                        analytics.logEventName("user_report_sheet_block_click")
                        blockUser(post)
                    },
                    MenuAction.POST_REPORT to {
                        analytics.logEventName("post_report_sheet_report_click")
                        reportPost(post)
                    }
                )
            )
        }
    }

    private fun blockUser(post: Post) {
        val user = post.user ?: return
        // The row is removed only when the presenter invokes this callback, not when the dialog
        // opens.
        userActions.showBlockDialog(user, false) {
            removeItem(post)
        }
    }

    private fun deletePost(post: Post) {
        // The result is observed on the main thread because both handlers act on the UI, and the
        // subscription goes through addDisposable.
        addDisposable(postInteractor.removePost(post.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::onDeleteConfirmed, ::onDeleteFailed))
    }

    /**
     * The parent is asked to refresh, so its list can reflect the removed post before this dialog
     * closes.
     */
    private fun onDeleteConfirmed() {
        analytics.logEventName("post_delete")
        (parentFragment as? Callbacks)?.onRefresh()
        dismiss()
    }

    private fun onDeleteFailed(e: Throwable) {
        showError(e)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Malformed JSON yields null, which becomes an empty list below; other exceptions are not
        // caught here.
        val posts: Array<Post>? = try {
            gsonForRealm(false).fromJson(args.postsJson, Array<Post>::class.java)
        } catch (e: JsonSyntaxException) {
            null
        }

        adapter.items = posts?.toList() ?: listOf()
        // Scrolling comes after the items are set, so the position indexes the decoded list.
        scrollToItem(args.position)

        insertAds()
    }

    interface Callbacks {
        fun onRefresh()
        fun onJoinCall(post: Post)
    }

    /**
     * postsJson holds the serialized Post array, and position is the index in that array to show
     * first.
     */
    @Parcelize
    class Args(val postsJson: String, val position: Int) : Parcelable
}
