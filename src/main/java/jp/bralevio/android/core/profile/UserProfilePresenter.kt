/*
 * Drives a user profile screen: it resolves which user id to show, loads that user's profile and
 * post timeline through the interactors, and pushes the resulting list into postPresenter for
 * display. Loads start from onRefresh, from the login and logout subscriptions made in setLoading,
 * and from post-manager events. Page 0 fetches the profile first and then the timeline, while
 * later pages fetch only posts after lastPostId. The mutable user, currentUserId and lastPostId
 * fields are shared across these paths, and isLoading() decides which menu, badge, ad and reload
 * behaviour applies.
 */
package jp.bralevio.android.core.profile

import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.ads.AdManager
import jp.bralevio.android.core.ads.InterstitialAdCause
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.api.PostsResponse
import jp.bralevio.android.core.api.UserResponse
import jp.bralevio.android.core.call.CallPresenter
import jp.bralevio.android.core.chat.ChatLauncher
import jp.bralevio.android.core.common.ActivityRequest
import jp.bralevio.android.core.common.LoginGate
import jp.bralevio.android.core.common.MenuAction
import jp.bralevio.android.core.common.PostActionsPresenter
import jp.bralevio.android.core.common.UserBlockPresenter
import jp.bralevio.android.core.chat2.PostInteractor
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.maintenance.Feature
import jp.bralevio.android.core.maintenance.MaintenanceGate
import jp.bralevio.android.core.model.Post
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.post.PostManager
import jp.bralevio.android.core.post.PostManager.RequestAction

/**
 * currentUserId is mutable: refreshCurrentUserId replaces it with the stored id and onUserCleared
 * sets it to null, so the shown id can change over the presenter's lifetime.
 */
class UserProfilePresenter(
    private val view: @JvmSuppressWildcards DismissibleView,
    private val userInteractor: UserInteractor,
    private val postInteractor: PostInteractor,
    private val blockUserPresenter: UserBlockPresenter,
    private val chatStartPresenter: ChatLauncher,
    private val corePreferences: CorePreferences,
    private val appAnalytics: AnalyticsTracker,
    private val maintenance: MaintenanceGate,
    private val profile: UserFollowController,
    private val postManager: PostManager,
    private val isFixedUser: @JvmSuppressWildcards Boolean,
    private var currentUserId: @JvmSuppressWildcards Long?,
    private var chatReferenceId: @JvmSuppressWildcards Long?,
    private val postPresenter: PostActionsPresenter,
    private val adsManager: @JvmSuppressWildcards AdManager,
    private val globalCallPresenter: CallPresenter,
    private val featureConfig: FeatureConfig

) : UserProfileView {

    /**
     * Set from the page-0 profile response, from userInteractor.currentUser on login, and cleared
     * on logout or when there is no id; null until the first of these.
     */
    private var user: User? = null
    /**
     * Paging cursor: id of the last post in the most recent non-empty page, passed to
     * getUserTimeline for the next page.
     */
    private var lastPostId: Long? = null
    /**
     * True only after setLoading(false) for a non-fixed user; cleared after the next profile load,
     * so the open event is logged at most once per such call.
     */
    private var shouldLogOpen = false
    /**
     * The lambda given to the gate shows the account-required dialog; the gated actions below pass
     * their work to runIfLoggedIn.
     */
    private val sheetPresenter = LoginGate(userInteractor) { view.dialogs.showAccountRequiredDialog(
        appAnalytics
    ) }

    init {
        // The provider lambda reads user each time it runs, so the header reflects the latest
        // load; postManager.requests follow it only while isLoading() is true.
        postPresenter.extraItemsProvider = { val requests: List<Post>? = if (isLoading()) postManager.requests else null; listOf(UserHolder(user)) + (requests ?: emptyList<Post>()) }
    }

    override val currentUser: User?
        get() = userInteractor.currentUser

    override fun onProfileIconClick() {
        // A null user or a blank icon URL makes the click do nothing.
        val url = user?.profileIcon.orEmpty()
        if (url.isBlank()) return
        sheetPresenter.runIfLoggedIn {
            appAnalytics.logEventName("user_icon_open")
            view.navigator.imageViewer(listOf(url))
        }
    }

    override fun onProfileMenuClick() {
        // When isLoading() is true the menu opens settings; otherwise it offers block and report
        // actions.
        if (isLoading()) {
            view.navigator.settings()
        } else {
            appAnalytics.logEventName("action_more")
            view.dialogs.showBottomSheetActions(mapOf(
                MenuAction.PROFILE_BLOCK to ::onBlockUserClick,
                MenuAction.PROFILE_REPORT to ::onReportUserClick
            ))
        }
    }

    override fun onProfileChatButtonClick() {
        appAnalytics.logEventName("user_chat_click")
        // The click is logged even before a user has loaded, but the chat opens only once user is
        // set.
        val user = user ?: return
        chatStartPresenter.openChatRoom(user, chatReferenceId)
    }

    override fun onProfileBadgeClick() {
        if (isLoading()) {
            view.goIdCardCheck()
        } else {
            view.dialogs.showNoticeDialog()
        }
    }

    override fun onProfileSettingClick() {
        // GoProfileSettingsAction is itself a `() -> Unit`, so it is handed to the gate directly.
        sheetPresenter.runIfLoggedIn(GoProfileSettingsAction(view.navigator))
    }

    override fun setBookmarked(post: @JvmSuppressWildcards Post, loading: @JvmSuppressWildcards Boolean) {
        appAnalytics.logEvent(AnalyticsEvent.posterClick(loading))
        // Opens the author's profile unless it is the one already shown: with currentUserId 5, a
        // post by 5 returns and a post by 7 opens 7. With no currentUserId any author opens; a
        // post without a user id returns.
        val userId = post.user?.id?.takeIf { currentUserId == null || it != currentUserId } ?: return
        view.navigator.openProfile(userId)
    }

    override fun setLiked(post: @JvmSuppressWildcards Post, liking: @JvmSuppressWildcards Boolean) {
        appAnalytics.logEvent(AnalyticsEvent.postClick(liking))
        // The conversation is opened through maintenance.runUnlessBlocked for Feature.Post.
        maintenance.runUnlessBlocked(view, Feature.Post) {
            view.navigator.conversation(post.id)
        }
    }

    /**
     * Shows the block dialog with isBlocked true for a loaded user; the trailing let turns the
     * result into Unit, and a null user does nothing.
     */
    override fun showEmpty() = user?.let { setUserBlocked(it, true) }.let { Unit }

    /**
     * Example: currentUserId 5 and stored id 5 gives true; null gives false unless isFixedUser.
     */
    override fun isLoading() = isFixedUser || (currentUserId != null && currentUserId == corePreferences.currentUserId)
    override fun setLoading(isLoading: @JvmSuppressWildcards Boolean) {
        shouldLogOpen = !isLoading && !isFixedUser
        // Login and logout events are observed on the main thread because their handlers change
        // user and reload items.
        view.addDisposable(userInteractor.loginEvents
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onCurrentUserChanged() })
        view.addDisposable(userInteractor.logoutEvents
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onUserCleared() })
    }

    override fun onRefresh() {
        // Post creation events from postManager are merged into the list by onPostManagerEvent.
        view.addDisposable(postManager.requestUpdates
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(this::onPostManagerEvent))
        if (!isFixedUser) {
            view.showDialog()
        }
        loadItems()
        // An interstitial cause is recorded only when isLoading() is false.
        if (!isLoading()) {
            adsManager.recordInterstitialCause(view, InterstitialAdCause.PROFILE_VISIT)
        }
    }

    override fun loadItems(page: @JvmSuppressWildcards Int) {
        // Refreshing first means a login or logout since the last load changes which id is fetched
        // while isLoading() holds.
        refreshCurrentUserId()
        // With no id, the list is cleared down to the extra items and refreshing stops; no request
        // is made.
        val userId = currentUserId ?: run {
            user = null
            postPresenter.posts = emptyList()
            view.hideRefreshing()
            postPresenter.showItems()
            return
        }
        // Page 0 stores the profile on the main thread via onUserLoaded, then switches to io for
        // the first timeline page; other pages fetch only posts after lastPostId.
        val source = if (page == 0) {
            userInteractor.getUserProfile(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(this::onUserLoaded)
                .observeOn(Schedulers.io())
                .flatMap { loadTimelineForUser(userId, it) }
                .map(this::getPostsFromResponse)
        } else {
            postInteractor.getUserTimeline(userId, lastPostId)
                .map(this::getPostsFromUserResponse)
        }
        // doFinally hides the refresh indicator after both success and error.
        view.addDisposable(source
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { onLoadFinished() }
            .subscribe({ onPostsLoaded(page, it) }, { onLoadError(it) }))
    }

    /**
     * The user response is not used; the call only chains the timeline request after the profile
     * load.
     */
    private fun loadTimelineForUser(userId: Long, user: UserResponse) =
        postInteractor.getUserTimeline(userId)

    private fun onPostsLoaded(page: Int, posts: List<Post>) {
        // An empty later page keeps the previous cursor; page 0 always resets it.
        if (page == 0 || posts.isNotEmpty()) {
            lastPostId = posts.lastOrNull()?.id
        }
        // Page 0 replaces the list and later pages append; e.g. 20 shown plus 10 from page 1 gives
        // 30 before filtering.
        var result = if (page == 0) posts else (postPresenter.posts + posts)
        // Filtering runs after merging, so "call" posts are also dropped from items already shown.
        if (!corePreferences.isGroupCallEnabled) {
            result = result.filter { it.postType != "call" }
        }
        postPresenter.posts = result
        postPresenter.showItems()
    }

    private fun onLoadError(error: Throwable) {
        view.showError(error)
    }

    private fun onLoadFinished() = view.hideRefreshing()

    private fun onUserLoaded(response: UserResponse) {
        user = response.user
        logProfileOpenEventIfNecessary()
    }

    private fun logProfileOpenEventIfNecessary() {
        if (shouldLogOpen) {
            appAnalytics.logEvent(AnalyticsEvent.userProfileOpen(user))
        }
        // Cleared whether or not it was set, so only the first load after setLoading can log the
        // event.
        shouldLogOpen = false
    }

    private fun setUserBlocked(user: User, isBlocked: Boolean) {
        // The callback given to the block dialog dismisses the view.
        sheetPresenter.runIfLoggedIn { blockUserPresenter.showBlockDialog(user, isBlocked) { view.dismiss() } }
    }

    private fun onBlockUserClick() {
        // The menu path passes isBlocked false, unlike showEmpty, which passes true.
        val user = user ?: return
        appAnalytics.logEventName("user_report_sheet_block_click")
        setUserBlocked(user, false)
    }

    private fun onReportUserClick() {
        appAnalytics.logEventName("user_report_sheet_report_click")
        sheetPresenter.runIfLoggedIn {
            user?.let { view.navigator.openReportUser(it, ActivityRequest.IN_APP_REPORT) }
        }
    }

    private fun onCurrentUserChanged() {
        if (isLoading()) {
            // The user is taken from userInteractor at once, then loadItems refreshes the id and
            // reloads.
            user = userInteractor.currentUser
            loadItems()
        }
    }

    private fun onUserCleared() {
        if (isLoading()) {
            // For a non-fixed user, loadItems then keeps the id null and shows an empty list; for
            // a fixed user, refreshCurrentUserId reads the stored id again.
            currentUserId = null
            user = null
            loadItems()
        }
    }

    /**
     * Both mappers return the same posts list from the response.
     */
    private fun getPostsFromResponse(response: PostsResponse) = response.posts
    private fun getPostsFromUserResponse(response: PostsResponse) = response.posts

    fun showPosts(posts: List<Post>) {
        // Incoming posts are applied only while isLoading() holds and are ignored otherwise.
        if (isLoading()) {
            postPresenter.posts = posts
            postPresenter.showItems()
        }
    }

    private fun onPostManagerEvent(action: RequestAction) {
        // A Success action puts its post at the top; any other action re-shows the current list
        // unchanged.
        val isNewPost = action is RequestAction.Success
        val posts = if (isNewPost) {
            listOf(action.post) + postPresenter.posts
        } else {
            postPresenter.posts
        }
        showPosts(posts)
        if (isNewPost && !featureConfig.isRealtimePostEnabled) {
            // Reloads the first page once more after a new post has been created
            val disposable = Completable.timer(2, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { loadItems() }
            view.addDisposable(disposable)
        }
    }

    private fun refreshCurrentUserId() {
        // Outside isLoading() the id passed to the constructor is kept.
        if (!isLoading()) {
            return
        }
        // A stored id of 0 becomes null, so loadItems takes its no-id branch and clears the list.
        currentUserId = corePreferences.currentUserId.takeIf { it != 0L }
    }
}
