/*
 * Drives a post timeline screen. loadItems picks a paging source by TimelineType, subscribes to it
 * on the main thread and hands the resulting list to postPresenter, which renders it together with
 * header and pending-request items. For Following and All, a separate strip of group call posts is
 * loaded alongside it and kept in the posts field, so clicks on the strip can open them by index.
 * latestPagingId carries the last loaded post id from one page to the next, and it is ignored when
 * page 0 is requested. onRefresh sets up the follow and post-request listeners and starts the
 * first load, and the other handlers turn user actions into navigation, bulk likes or group call
 * creation.
 */
package jp.bralevio.android.core.timeline

import app.call.CallController
import app.date.Clock
import app.lists.insertItemAt
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.R
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.call.CallPresenter
import jp.bralevio.android.core.call.ConferenceCallManager
import jp.bralevio.android.core.chat2.PostInteractor
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.LoginGate
import jp.bralevio.android.core.common.MenuAction
import jp.bralevio.android.core.common.PermissionType
import jp.bralevio.android.core.common.PostActionsPresenter
import jp.bralevio.android.core.common.UserBlockPresenter
import jp.bralevio.android.core.common.items.ClickableHolder
import jp.bralevio.android.core.hima.CountHeader
import jp.bralevio.android.core.hima.MoreItem
import jp.bralevio.android.core.maintenance.Feature
import jp.bralevio.android.core.maintenance.MaintenanceGate
import jp.bralevio.android.core.model.Post
import jp.bralevio.android.core.model.realm.ConferenceCall
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.post.PostManager
import jp.bralevio.android.core.profile.UserFollowController

/**
 * conversationPost is a var because loadConversation replaces it with the fetched post when the
 * given one has no conversation id.
 */
class TimelinePresenter(
    private val view: TimelineListView,
    private val userInteractor: UserInteractor,
    private val postInteractor: PostInteractor,
    private val blockUserPresenter: UserBlockPresenter,
    private val appAnalytics: AnalyticsTracker,
    private val maintenance: MaintenanceGate,
    private val featureConfig: FeatureConfig,
    private val type: TimelineType,
    private var conversationPost: Post?,
    private val postPresenter: PostActionsPresenter,
    private val hashtag: String?,
    private val corePreferences: CorePreferences,
    private val globalCallPresenter: CallPresenter,
    private val profile: UserFollowController,
    private val postManager: PostManager,
    private val call: CallController,
    private val callManager: ConferenceCallManager
) : TimelineView {

    /**
     * The lambda given as showLoginAlert opens the account-required dialog and passes it the
     * analytics tracker.
     */
    private val loginGuard = LoginGate(userInteractor, showLoginAlert = { view.dialogs.showAccountRequiredDialog(appAnalytics) })

    companion object
    /**
     * Id of the last post on the most recent non-empty page. It is the cursor for the next page
     * and is skipped on refresh.
     */
    private var latestPagingId: Long? = null
    /**
     * Group call strip posts from the last loadTimeline result, after filtering. This list is
     * separate from postPresenter.posts, which holds the main timeline.
     */
    private var posts: List<Post> = emptyList()
    /**
     * Any login or logout event triggers a reload, so timelines that need an account fill or empty
     * to match.
     */
    override fun observeLoginState() {
        view.addDisposable(
            Observable
                .merge(
                    userInteractor.loginEvents,
                    userInteractor.logoutEvents
                )
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    loadItems()
                }
        )
    }

    override fun onTimelineTabClick() {
        // All maps to tab index 0, and every other type maps to 1.
        view.navigator.callTimeline(if (type == TimelineType.All) 0 else 1)
    }

    /**
     * Only the Following timeline depends on who is followed, so every other type ignores follow
     * changes.
     */
    fun onFollowingUpdated() {
        if (type == TimelineType.Following) {
            loadItems()
        }
    }

    /**
     * Page 0 means refresh: the cursor is dropped and the result replaces the list instead of
     * being appended. For example, page 0 requests with init null, while page 2 requests after
     * latestPagingId.
     */
    override fun loadItems(page: Int) {
        val refresh = page == 0
        // The special hashtag timeline is loaded once with a limit of 25 and never paged, so a
        // non-zero page returns before any request is made.
        val extendedLoad = hashtag == "初めての投稿"
        if (extendedLoad && !refresh) {
            return
        }
        val init = if (refresh) {
            null
        } else {
            latestPagingId
        }

        // single is null when no request applies: Following or CallFollowing without a login,
        // Conversation with no starting post, or Hashtag with no hashtag.
        val single =
            when (type) {
                TimelineType.Following -> {
                    postInteractor.getFollowingTimeline(init).takeIf { loginGuard.isLoggedIn() }
                }
                TimelineType.All -> {
                    postInteractor.getAllTimeline(init)
                }
                TimelineType.Conversation -> {
                    conversationPost?.let { loadConversation(it, page) }
                }
                TimelineType.Hashtag -> {
                    hashtag?.let { postInteractor.getHashtagTimeline(it, init, if (extendedLoad) 25 else null) }
                }
                TimelineType.CallAll -> {
                    postInteractor.getCallTimeline(init)
                }
                TimelineType.CallFollowing -> {
                    postInteractor.getFollowingCallTimeline(init).takeIf { loginGuard.isLoggedIn() }
                }
            }

        // The call strip is reloaded on every page load, not only on refresh.
        loadTimeline()
        if (single != null) {
            subscribePosts(single, refresh)
        } else {
            // With no request, the spinner is stopped here because subscribePosts and its
            // doFinally never run, and the list is shown empty.
            view.hideRefreshing()
            postPresenter.posts = emptyList()
            postPresenter.showItems()
        }
    }

    override fun onRefresh() {
        view.addDisposable(
            profile.followEvents
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    onFollowingUpdated()
                }
        )

        view.addDisposable(
            postManager.requestUpdates
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // A successful post request puts the new post at the top right away. Any other
                    // request action only re-renders the current list.
                    val echo = it is PostManager.RequestAction.Success
                    showPosts(
                        when {
                            echo -> listOf(it.post) + postPresenter.posts
                            else -> postPresenter.posts
                        }
                    )

                    // Unless reloads are disabled, a page 0 reload follows two seconds later and
                    // replaces the locally prepended post with server data.
                    if (echo && !featureConfig.isPostReloadDisabled()) {
                        view.addDisposable(Completable.timer(2, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe { loadItems(0) })
                    }
                }
        )

        // The refresh spinner is shown only for Hashtag timelines.
        view.setRefreshing(type == TimelineType.Hashtag)

        // The bulk-like button appears only on the special hashtag timeline and only while the
        // preference enables it. showLoading hides it after a successful bulk like.
        view.setBulkLikeButtonVisible(corePreferences.isFirstPostPromoteBannerEnabled && hashtag == "初めての投稿")

        loadItems()
    }

    override val currentUser: User? get() = userInteractor.currentUser

    /**
     * Builds an active conference call post with empty text for the current user and creates it on
     * the server. It then copies the returned conferenceCall onto the local post before requesting
     * the call. This is reached only from inside loginGuard.runIfLoggedIn.
     */
    private fun startGroupCall(video: Boolean) {
        val callType = if (video) "vdo" else "voice"
        val me = userInteractor.requireCurrentUser
        val call = ConferenceCall().apply {
            this.callType = callType
            this.active = true
        }
        val post = Post(text = "", postType = "call", user = me, conferenceCall = call)
        appAnalytics.logEventName("post_compose")
        view.addDisposable(
            postInteractor.createGroupCallPost(post)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    appAnalytics.logEventName(if (video) "post_video_group_call" else "post_voice_group_call")
                    post.conferenceCall = it.conferenceCall
                    globalCallPresenter.requestCall(post, false, false)
                }, {
                    view.showError(it)
                })
        )
    }

    /**
     * If the post has no conversationId, it is fetched again first, and the fetched copy replaces
     * conversationPost so later pages skip the fetch. If the resulting post has a conversation id,
     * that page of the conversation is loaded. Otherwise the result is the single post alone.
     */
    private fun loadConversation(startingPost: Post, page: Int): Single<List<Post>> {
        return when (startingPost.conversationId) {
            null -> postInteractor.getPost(startingPost.id).observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess {
                    conversationPost = it
                }
            else -> Single.just(startingPost)
        }.flatMap { post ->
            post.conversationId.let {
                if (it != null) {
                    postInteractor.getConversation(it, page)
                } else {
                    Single.just(listOf(post))
                }
            }
        }
    }

    /**
     * Opens the block dialog for the author of postPresenter.currentPost and then clears
     * currentPost. It does nothing when there is no current post or the post has no user.
     */
    override fun showEmpty() {
        val user = postPresenter.currentPost?.user ?: return
        blockUserPresenter.showBlockDialog(user, true, {})
        postPresenter.currentPost = null
    }

    /**
     * Logs the click with the liked flag. Then, unless posting is blocked by maintenance, it opens
     * the post's conversation. On the Conversation timeline it does not navigate again.
     */
    override fun setLiked(post: Post, liked: Boolean) {
        appAnalytics.logEvent(AnalyticsEvent.postClick(liked))
        maintenance.runUnlessBlocked(view, Feature.Post) {
            if (type != TimelineType.Conversation) {
                view.navigator.conversation(post.id)
            }
        }
    }

    override fun onQuickGroupCallActionClick() {
        loginGuard.runIfLoggedIn {
            if (maintenance.blockIfUnderMaintenance(view, Feature.Call)) {
                return@runIfLoggedIn
            }

            // The voice and video menu is offered only when no call session is initialized and
            // callManager allows a new call. Otherwise the unavailable message is shown. Each
            // option asks for its permission first and starts a call only if the permission is
            // granted.
            if (!call.session.isInitialized && callManager.canStartCall()) {
                view.dialogs.showBottomSheetActions(
                    mapOf(
                        MenuAction.GROUP_CALL_VOICE to {
                            view.requestPermissions(PermissionType.CALL_VOICE) { granted ->
                                if (granted) {
                                    startGroupCall(false)
                                }
                            }
                        },
                        MenuAction.GROUP_CALL_VIDEO to {
                            view.requestPermissions(PermissionType.CALL_VIDEO) { granted ->
                                if (granted) {
                                    startGroupCall(true)
                                }
                            }
                        }
                    )
                )

                return@runIfLoggedIn
            }

            view.dialogs.showErrorMessage(R.string.core_group_call_unavailable_message)
        }
    }

    fun showPosts(posts: List<Post>) {
        postPresenter.posts = posts
        postPresenter.showItems()
    }

    /**
     * Following gets the following-calls title, and every other type gets the all-calls title.
     */
    override fun getHeaderTitleRes(): Int = when (type) {
        TimelineType.Following -> R.string.core_timeline_following_group_calls
        else -> R.string.core_timeline_all_group_calls
    }

    /**
     * Logs the click and then opens the author's profile. For a post without a user, it returns
     * after logging.
     */
    override fun setBookmarked(post: Post, bookmarked: Boolean) {
        appAnalytics.logEvent(AnalyticsEvent.posterClick(bookmarked))
        view.navigator.openProfile(post.user?.id ?: return)
    }

    /**
     * Likes the first 25 posts in the current list that are not yet liked, in one request, or
     * completes at once if there are none. On success, each post in the list is marked liked, and
     * its count rises by one only if it was unliked. For example, an unliked post with 4 likes
     * shows 5, while an already liked post keeps its count. The time of the like is saved to
     * preferences.
     */
    override fun showLoading() {
        loginGuard.runIfLoggedIn {
            val likes = postPresenter.posts.let { posts ->
                val unlikedPostIds = posts.filter { !it.liked }.map { it.id }.take(25)
                if (unlikedPostIds.isNotEmpty()) {
                    postInteractor.bulkLikePosts(unlikedPostIds)
                } else {
                    Completable.complete()
                }
            }

            view.addDisposable(
                likes
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        view.setBulkLikeButtonVisible(false)
                        corePreferences.lastFirstPostPromoteLikeTimeMillis = Clock.currentMillis()
                        postPresenter.posts.forEach {
                            it.apply {
                                likesCount = likesCount + if (!liked) 1 else 0
                                liked = true
                            }
                        }
                        postPresenter.showItems()
                        view.dialogs.showErrorMessage(R.string.core_first_post_promote_liked_message)
                    }, {
                        view.showError(it)
                    })
            )
        }
    }

    override fun onGroupCallPostClick(post: Post) {
        // The index comes from the call strip list, not the main timeline, and a post not found
        // there is ignored.
        val index = posts.indexOf(post)
        if (index != -1) {
            view.navigator.showCalls(posts, index)
        }
    }

    // Joining from the calls dialog asks to confirm first.
    override fun onJoinCall(post: Post) = globalCallPresenter.requestCall(post, true, true)

    // Loads the group call posts shown above the Following and All timelines.
    private fun loadTimeline() {
        // Only Following and All have a call strip, so every other type returns without loading
        // one.
        val single = when (type) {
            TimelineType.Following -> postInteractor.getFollowingCallTimeline(limit = 10)
            TimelineType.All -> postInteractor.getCallTimeline(limit = 10)
            else -> return
        }
        // Errors turn into an empty list, so a failed strip load never shows an error.
        view.addDisposable(
            single.subscribeOn(Schedulers.io())
                .map {
                    filterCallPosts(it)
                }
                .onErrorReturn { emptyList() }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    posts = it
                    // A ClickItem is always placed first, and a MoreItem is added only when there
                    // is at least one call post. With no call posts, the strip holds just the
                    // ClickItem.
                    val items = it.insertItemAt(ClickableHolder.ClickItem(), 0)
                    view.showGroupCallPosts(
                        when {
                            it.isNotEmpty() ->
                                items.insertItemAt(MoreItem())

                            else -> items
                        }
                    )
                }
        )
    }

    private fun subscribePosts(single: Single<List<Post>>, refresh: Boolean) {
        view.addDisposable(
            single.observeOn(AndroidSchedulers.mainThread())
                .doFinally { view.hideRefreshing() }
                .subscribe({
                    // An empty page keeps the previous cursor, so the next request repeats that
                    // cursor instead of restarting from the top.
                    latestPagingId = it.lastOrNull()?.id ?: latestPagingId
                    val posts = reorderPostsForConversation(
                        when (type) {
                            // The All timeline drops any post with a nonzero reported count.
                            TimelineType.All -> it.filter { it.reportedCount == 0 }
                            else -> it
                        }
                    )
                    // This lambda is reinstalled on every load, and it reads postManager.requests
                    // each time it is invoked.
                    postPresenter.extraItemsProvider = { displayHeadersIfNecessary() + postManager.requests }
                    // A refresh replaces the list, and later pages append to it. Call posts are
                    // removed from the combined list when group calls are disabled.
                    postPresenter.posts = when (refresh) {
                        true -> posts
                        else -> postPresenter.posts + posts
                    }.let {
                        when (corePreferences.isGroupCallEnabled) {
                            true -> it
                            else -> it.filter { post -> post.postType != "call" }
                        }
                    }
                    postPresenter.showItems()
                }, {
                    view.showError(it)
                })
        )
    }

    /**
     * Adds one count header for All and Following when the preference enables it, and in that case
     * it also sets postPresenter.pageNumber to 2 each time it runs.
     */
    private fun displayHeadersIfNecessary(): List<Any> {
        return when {
            setOf(TimelineType.All, TimelineType.Following).contains(type) &&
                corePreferences.isGroupCallTimelineHeaderEnabled -> {
                postPresenter.pageNumber = 2
                listOf(CountHeader.Count(getHeaderTitleRes()))
            }
            else -> emptyList()
        }
    }

    private fun reorderPostsForConversation(posts: List<Post>): List<Post> {
        return when (shouldReorderPosts()) {
            // Each post pulls its reply chain in right after itself. The insertion-ordered set
            // keeps each post where it was first seen and drops repeats. For example, [C, A, B],
            // where C replies to B and B replies to A, becomes [C, B, A].
            true -> posts.fold(mutableSetOf<Post>()) { result, next ->
                result += getReplyChain(next, posts)
                result
            }.toList()
            else -> posts
        }
    }

    private fun filterCallPosts(posts: List<Post>): List<Post> {
        return posts.filter {
            // A post without a conferenceCall counts as inactive with zero participants and is
            // dropped. A post is kept only if it has a user and its call is active or has more
            // than one participant.
            val activeCall = it.conferenceCall?.active ?: false
            val participantCount = it.conferenceCall?.participantCount ?: 0
            it.user != null && (activeCall || participantCount > 1)
        }
    }

    // Follows the reply chain through at most three posts found in the given list.
    private fun getReplyChain(startingPost: Post, choices: List<Post>): List<Post> {
        var post: Post? = startingPost
        var ttl = 3
        val replyPosts = mutableListOf<Post>()
        // ttl is compared before it is decremented, which gives exactly three passes.
        while (post != null && ttl-- > 0) {
            // Posts are matched with equals. The chain stops at the first parent missing from the
            // list, so a reply whose parent was not loaded contributes only itself.
            val replyPost = choices.firstOrNull { it == post } ?: break
            replyPosts.add(replyPost)
            post = replyPost.inReplyToPost
        }
        return replyPosts
    }

    private fun shouldReorderPosts(): Boolean {
        // Conversation timelines are never reordered. Other timelines are reordered only when the
        // feature config enables it.
        return type != TimelineType.Conversation && featureConfig.isConversationReorderEnabled()
    }
}
