/*
 * Presenter for a post list that owns the current posts, page number and extra leading items,
 * builds the displayed list and routes list clicks. showItems joins extra items, posts, an
 * optional promotion item and ads, wraps each Post with its neighbours in a PostBundle and sends
 * the list to the view. Delete and report pass a login gate, then the maintenance gate, then a
 * bottom sheet; the chosen post is stored in currentPost, which the sheet's action reads later.
 * Removal returns to the main thread, drops the post from posts and redraws.
 */
package jp.bralevio.android.core.common

import android.view.View
import app.date.Clock
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.ads.AdManager
import jp.bralevio.android.core.ads.feed.insertAds
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.animation.TimelineFactory
import jp.bralevio.android.core.base.PostListView
import jp.bralevio.android.core.chat.ChatLauncher
import jp.bralevio.android.core.chat2.IdCardCheckPolicy
import jp.bralevio.android.core.chat2.PostInteractor
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.maintenance.Feature
import jp.bralevio.android.core.maintenance.MaintenanceGate
import jp.bralevio.android.core.model.Post
import jp.bralevio.android.core.post.PostManager
import jp.bralevio.android.core.timeline.PostBundle

class PostActionsPresenter(
    private val view: PostListView,
    userInteractor: UserInteractor,
    private val appAnalytics: AnalyticsTracker,
    private val maintenance: MaintenanceGate,
    private val idCardCheckInteractor: IdCardCheckPolicy,
    private val chatStartPresenter: ChatLauncher,
    private val postInteractor: PostInteractor,
    private val adsManager: AdManager,
    private val postManager: PostManager,
    private val featureConfig: FeatureConfig,
    private val showInlineAd: Boolean,
    private val postViewConfig: TimelineFactory,
    private val corePreferences: CorePreferences,
) {

    var posts: List<Post> = emptyList()
    var pageNumber: Int = 1
    /**
     * Items placed before the posts on every rebuild; empty unless replaced.
     */
    var extraItemsProvider: () -> List<Any> = { emptyList() }

    /**
     * Gates the delete, report and reply flows; the lambda shows the account-required dialog.
     */
    private val actionGate = LoginGate(userInteractor) { view.dialogs.showAccountRequiredDialog(appAnalytics) }
    /**
     * Index for the promotion item; the size check allows add(9) to append when the list holds
     * exactly 9 items.
     */
    private val adPosition = 9
    /**
     * Set only when a gated action is allowed; deletePost and reportPost read it, so they act on
     * the post whose sheet was shown last.
     */
    var currentPost: Post? = null

    private fun runGatedPostAction(post: Post?, action: MenuAction, onAllowed: () -> Unit) {
        actionGate.runIfLoggedIn {
            maintenance.runUnlessBlocked(view, Feature.Post) {
                currentPost = post
                view.dialogs.showBottomSheetActions(mapOf(action to onAllowed))
            }
        }
    }

    private fun deletePost() {
        // Does nothing if no post was selected.
        val post = currentPost ?: return
        val disposable = postInteractor.removePost(post.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onPostRemoved(post) },
                { error: Throwable -> onRemoveError(error) }
            )
        view.addDisposable(disposable)
    }

    private fun onPostRemoved(post: Post) {
        appAnalytics.logEventName("post_delete")
        // Removes by equality; showItems rebuilds ads and bundles from the shorter list.
        posts = posts - post
        showItems()
    }

    private fun onRemoveError(error: Throwable) {
        view.showError(error)
    }

    private fun buildTimelineItems(): List<Any> {
        val items = (extraItemsProvider() + posts).toMutableList()
        // Uses a one-day window, 86,400,000 ms, measured from lastFirstPostPromoteLikeTimeMillis.
        val shouldShowInlineAd = Clock.hasElapsed(
            corePreferences.lastFirstPostPromoteLikeTimeMillis,
            TimeUnit.DAYS.toMillis(1)
        )
        // All five conditions must hold; any one false skips the promotion item.
        if (featureConfig.isFirstPostPromoteEnabled() &&
            items.size >= adPosition &&
            showInlineAd &&
            shouldShowInlineAd &&
            corePreferences.isFirstPostPromoteBannerEnabled
        ) {
            // A null style from the factory inserts nothing.
            postViewConfig.createTimelineStyle()?.let { items.add(adPosition, it) }
        }
        // Ads are inserted after the promotion item, so their positions count it; pageNumber is
        // passed along.
        return items.insertAds(adsManager, pageNumber)
    }

    private fun reportPost() {
        val post = currentPost ?: return
        val user = post.user ?: return
        appAnalytics.logEventName("post_report_sheet_report_click")
        view.navigator.openReportPost(user, post, ActivityRequest.IN_APP_REPORT)
    }

    fun showItems() {
        val postItems = buildTimelineItems()
        // Each Post takes its neighbours at index−1 and index+1 as parentPost and quotedPost, and
        // non-Post neighbours give null: if the build gives [extra, postA, postB], postA gets
        // parentPost null and quotedPost postB.
        val listItems = postItems.mapIndexed { index, item ->
            if (item is Post) PostBundle(
                post = item,
                parentPost = buildTimelineItems().getOrNull(index - 1) as? Post,
                quotedPost = buildTimelineItems().getOrNull(index + 1) as? Post
            ) else item
        }
        view.showItems(listItems)
    }

    fun onReplyClicked(post: Post?) {
        // A null post means a new compose rather than a reply, both for the event name and for
        // createPost or openPost.
        appAnalytics.logEventName(
            if (post != null)
                "post_reply_click"
            else
                "post_compose"
        )
        actionGate.runIfLoggedIn {
            maintenance.runUnlessBlocked(view, Feature.Post) {
                // The ID blocker is checked first, so it overrides both compose paths.
                if (idCardCheckInteractor.shouldShowIdBlocker()) {
                    view.dialogs.showIdCardCheckDialog { view.goIdCardCheck() }
                } else if (featureConfig.isNewPostComposeEnabled()) {
                    view.navigator.createPost(post)
                } else {
                    view.openPost(post)
                }
            }
        }
    }

    fun onLikeClicked(post: Post) {
        postManager.removeRequest(post)
    }

    fun onChatClicked(post: Post) {
        appAnalytics.logEventName("post_chat_click")
        // The click is logged even when the post has no user and no chat opens.
        val user = post.user ?: return
        chatStartPresenter.openChatRoom(user)
    }

    fun onDeleteClicked(post: Post) {
        // Deletion runs only if the user picks the remove action in the sheet.
        runGatedPostAction(post, MenuAction.POST_REMOVE) { deletePost() }
    }

    fun onReplyChipClicked(post: Post, fromView: View) {
        appAnalytics.logEventName("post_reply_chip_click")
        view.showPostMenu(post, fromView)
    }

    fun onReportClicked(post: Post) {
        appAnalytics.logEventName("post_report_click")
        runGatedPostAction(post, MenuAction.POST_REPORT) { reportPost() }
    }

    fun onShowConversation(post: Post) {
        postManager.sendPost(post, post.inReplyToPost, true)
    }
}
