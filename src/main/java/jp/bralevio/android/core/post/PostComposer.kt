/*
 * Drives a post composer screen by keeping the attached media, an optional call type and the
 * hashtag under the cursor. It turns user actions into a text or image post, a group call post, or
 * view updates. Text changes pass through onInputChanged into the hashtag candidate, and every
 * assignment of the candidate feeds a one-second debounce that loads recommended tags. Each text
 * change or refresh request clears the shown tags. Assigning mediaItems re-renders the media strip
 * and buttons, and onViewAttached must run first because it sets up these subscriptions.
 */
package jp.bralevio.android.core.post

import androidx.appcompat.app.AppCompatActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.api.ConferenceCallResponse
import jp.bralevio.android.core.api.PostTagsResponse
import jp.bralevio.android.core.call.CallPresenter
import jp.bralevio.android.core.common.ActivityRequest
import jp.bralevio.android.core.common.BanWordFilter
import jp.bralevio.android.core.common.PermissionType
import jp.bralevio.android.core.chat2.PostInteractor
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.maintenance.Feature
import jp.bralevio.android.core.maintenance.MaintenanceGate
import jp.bralevio.android.core.model.Post
import jp.bralevio.android.core.model.realm.ConferenceCall
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.R
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.hashtag.TagCount
import app.call.CallController
import app.date.Clock
import app.text.HashtagCandidate as Hashtag
import app.text.findTokens
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates

class PostComposer(
    private val view: PostView,
    private val postManager: PostManager,
    private val postInteractor: PostInteractor,
    private val appAnalytics: AnalyticsTracker,
    private val banWordChecker: BanWordFilter,
    private val post: Post?,
    private val api: AppApi,
    private val featureConfig: FeatureConfig,
    private val userInteractor: UserInteractor,
    private val globalCallPresenter: CallPresenter,
    private val call: CallController,
    private val maintenance: MaintenanceGate
) {
    /**
     * Holds the index of the media item last tapped. While it is set, the next addMedia replaces
     * that item instead of appending, and addMedia always clears it.
     */
    private var selectedImageIndex: Int? = null

    /**
     * Holds the call type, "vdo" or "voice", or null for a plain post. When it is non-null, send
     * starts a group call instead of posting.
     */
    private var mediaType: String? = null

    /**
     * Emits on each assignment of recentHashtagCandidate, and observeInputs debounces it before
     * loading tags.
     */
    private val debounceTrigger = PublishSubject.create<Unit>()

    /**
     * Merged with text changes in observeInputs, so each emission clears the shown tags.
     */
    private val hashtagRefreshTrigger = PublishSubject.create<Unit>()

    private var mediaItems: List<MediaViewModel> = emptyList()
        set(value) {
            // Every assignment, even of an equal list, re-renders media and button visibility.
            field = value
            renderMedia()
        }

    /**
     * Delegates.observable runs the callback on every assignment, even with an unchanged value. As
     * a result, each text change with hashtags enabled restarts the debounce window.
     */
    private var recentHashtagCandidate: Hashtag? by Delegates.observable<Hashtag?>(null) { _, _, _ ->
        debounceTrigger.onNext(Unit)
    }

    fun onViewAttached() {
        observeInputs()
        view.removeAt(view.getText().length)

        // The flag is whether a parent post was given. The text reads "to: " with nothing after it
        // when the post or its nickname is null.
        view.showError(post != null, "to: ${post?.user?.nickname ?: ""}")
    }

    fun onSendClick() {
        when {
            // If a call type is chosen while a call session is initialized, only a dialog is
            // shown. startGroupCall repeats this check with a different message.
            mediaType != null && call.session.isInitialized -> view.dialogs.showListDialogByResource(
                message = R.string.call_start_error_during_call
            )
            mediaType != null -> startGroupCall(mediaType!!)
            else -> {
                // Only image items give paths. The first nine fill the nine attachment slots in
                // order, and any beyond nine are not sent.
                val imagePaths = mediaItems.mapNotNull { (it as? ImageViewModel)?.filePath }

                val post = Post(
                    id = Post.negate(Clock.currentMillis()),
                    text = view.getText(),
                    postType = if (imagePaths.isNotEmpty()) "image" else null,
                    attachmentThumbnail = imagePaths.getOrNull(0),
                    attachment_2Thumbnail = imagePaths.getOrNull(1),
                    attachment_3Thumbnail = imagePaths.getOrNull(2),
                    attachment_4Thumbnail = imagePaths.getOrNull(3),
                    attachment_5Thumbnail = imagePaths.getOrNull(4),
                    attachment_6Thumbnail = imagePaths.getOrNull(5),
                    attachment_7Thumbnail = imagePaths.getOrNull(6),
                    attachment_8Thumbnail = imagePaths.getOrNull(7),
                    attachment_9Thumbnail = imagePaths.getOrNull(8)
                )

                // The event is logged before canPost, so it is recorded even when posting is
                // refused.
                appAnalytics.logEvent(AnalyticsEvent.postSend())

                if (canPost()) {
                    postManager.sendPost(post, this.post)
                    view.close()
                }
            }
        }
    }

    /**
     * Replaces the candidate token with the chosen tag and adds a space only when the token ends
     * the text. For example, "hi #ca" with token "#ca" at 3 and tag "cat" becomes "hi #cat ".
     * Nothing happens when there is no candidate.
     */
    fun onHashtagSelected(tag: TagCount) {
        recentHashtagCandidate?.apply {
            val s = view.getText()
            view.setText(s.replaceRange(
                startIndex = indexInTweet,
                endIndex = indexInTweet + token.length,
                replacement = "#${tag.tag}" + if (s.endsWith(token)) " " else ""
            ))
        }
    }

    private fun startGroupCall(callType: String) {
        if (maintenance.blockIfUnderMaintenance(view, Feature.Call)) return

        if (call.session.isInitialized) {
            view.dialogs.showErrorMessage(R.string.call_start_error_during_call)
        } else {
            val sender = userInteractor.currentUser
            val body = view.getText()
            val conferenceCall = ConferenceCall().apply {
                this.callType = callType
                active = true
            }
            // The post carries the typed text, the current user and a new active conference call
            // of the chosen type.
            val callRequestPost = Post(
                text = body,
                postType = "call",
                user = sender,
                conferenceCall = conferenceCall
            )

            appAnalytics.logEventName("post_compose")

            view.addDisposable(
                postInteractor.createGroupCallPost(callRequestPost)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        { onGroupCallCreated(callType, callRequestPost, it) },
                        { onGroupCallError(it) }
                    )
            )
        }
    }

    private fun onGroupCallCreated(callType: String, requestPost: Post, response: ConferenceCallResponse) {
        appAnalytics.logEventName(
            if (callType == "vdo") "post_video_group_call" else "post_voice_group_call"
        )

        // The server's conference call replaces the locally built one before the post goes to the
        // call presenter.
        requestPost.conferenceCall = response.conferenceCall

        view.close()
        globalCallPresenter.requestCall(requestPost, false, true)
    }

    private fun onGroupCallError(e: Throwable) {
        view.showError(e)
    }

    private fun onRecommendedTagsLoaded(requestCandidate: Hashtag, response: PostTagsResponse) {
        // Ignore responses for a hashtag candidate that is no longer the current one.

        if (requestCandidate == recentHashtagCandidate) {
            view.showHashtags(response.tags)
        }
    }

    /**
     * Requests tags for the candidate with '#' removed, so "#ca" queries "ca". The request runs on
     * io and is handled on main with the candidate captured at request time. With no candidate,
     * the list is emptied without a request.
     */
    private fun loadRecommendedTags() {
        recentHashtagCandidate?.apply {
            view.addDisposable(
                api.getRecommendedPostTags(token.replace("#", ""))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { onRecommendedTagsLoaded(this, it) }
            )
        } ?: view.showHashtags(listOf())
    }

    private fun observeInputs() {
        // debounce emits only after one full second with no new candidate assignment, then moves
        // to the main thread.
        view.addDisposable(
            debounceTrigger
                .debounce(1L, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { onDebounced() }
        )

        // doOnNext runs onInputChanged before the subscriber clears the tags. Each keystroke
        // therefore hides suggestions and may schedule a reload one second later.
        view.addDisposable(
            Observable.merge(
                view.getTextChanges()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext { onInputChanged(it) },

                hashtagRefreshTrigger
            )
                .subscribe { clearRecommendedTags() }
        )
    }

    private fun clearRecommendedTags() {
        view.showHashtags(listOf())
    }

    private fun onInputChanged(s: String) {
        updateButtons()

        view.removeAt(view.getText().length)

        // While the feature is disabled, the candidate keeps its last value and no tags are
        // loaded.
        if (featureConfig.isEnabled()) {
            updateHashtagCandidate(view.getText())

            recentHashtagCandidate?.also {
                view.moveItem(it.indexInTweet, it.indexInTweet + it.token.length)
            }
        }
    }

    /**
     * Picks the hashtag in [text] that encloses the current selection.
     */
    private fun updateHashtagCandidate(text: String) {
        // A token matches when the selection start lies after its first character and the
        // selection end lies within it. For "hi #ca" (token at 3, length 3), a cursor at 6 matches
        // and a cursor at 3 does not. If nothing matches, the candidate becomes null.
        val selection = view.getRange()
        recentHashtagCandidate = text.findTokens().firstOrNull {
            it.indexInTweet < selection.first && selection.second <= it.indexInTweet + it.token.length
        }
    }

    private fun onDebounced() {
        loadRecommendedTags()
    }

    fun onCallButtonClick(isVideo: Boolean) {
        if (mediaItems.isNotEmpty()) return

        val permissions = if (isVideo) PermissionType.CALL_VIDEO else PermissionType.CALL_VOICE

        view.requestPermissions(permissions) {
            if (it) {
                val selectedType = if (isVideo) "vdo" else "voice"

                // If the call type is already selected, deselect it

                mediaType = if (mediaType == selectedType) null else selectedType

                updateButtons()
            }
        }
    }

    fun onViewSelectedImagesClick() {
        view.navigator.showSelectedImages(
            mediaItems.filterIsInstance<ImageViewModel>(),
            ActivityRequest.POST_SHOW_SELECTED_IMAGES
        )
    }

    fun onImageClick(image: ImageViewModel) {
        // indexOf gives -1 for an item not in the list. addMedia then replaces nothing and drops
        // the picked images.
        selectedImageIndex = mediaItems.indexOf(image)
        view.openImageFile(image.filePath)
    }

    fun onRemoveImage(image: ImageViewModel) {
        mediaItems = mediaItems - image
    }

    fun onOpenImageViewer(image: ImageViewModel) {
        // Passes the paths of all media items, not only images, and starts at the tapped item's
        // index.
        view.navigator.imageViewer(
                mediaItems.map { it.filePath },
                mediaItems.indexOf(image)
        )
    }

    fun onImagesPicked(imageFilePaths: List<String>) {
        addMedia(imageFilePaths.map(::ImageViewModel))

        view.hideProgressDialog()
    }

    fun onMediaChooserClick(activity: AppCompatActivity) {
        if (mediaType != null) return

        // Counts the remaining image slots before the permission prompt. With 7 images attached,
        // at most 2 more can be picked.
        val maxImages = 9 - countImages()
        val hasFewFollowers = userInteractor.requireCurrentUser.followersCount < 10

        view.requestPermissions(PermissionType.MEDIA_CHOOSER) { permGranted ->
            if (permGranted) {
                when {
                    // The follower check comes before the slot check, so a user under 10 followers
                    // sees the limit message even with slots left.
                    hasFewFollowers -> onMediaChooserResultLimit()
                    maxImages <= 0 -> onMediaChooserResultUnlimited()
                    else -> {
                        view.showProgress(view.getString(R.string.image_resize))

                        view.startMultiImagePick(maxImages)
                    }
                }
            }
        }
    }

    /**
     * Logs the event and shows the message for users with too few followers.
     */
    private fun onMediaChooserResultLimit() {
        appAnalytics.logEvent(AnalyticsEvent.postAttachImageBlocked())
        view.dialogs.showMessage(view.getString(R.string.post_image_follower_limit, 10))
    }

    /**
     * Shows the message that no more images can be added.
     */
    private fun onMediaChooserResultUnlimited() {
        view.dialogs.showMessage(view.getString(R.string.post_image_max_count, 9))
    }

    private fun countImages() = mediaItems.count { it is ImageViewModel }

    private fun addMedia(items: List<MediaViewModel>) {
        if (items.isNotEmpty()) {
            // With a remembered index, only the first new item replaces the item at that index and
            // the rest are dropped. The assignment still re-renders the media.
            selectedImageIndex?.also { index ->
                mediaItems = mediaItems.mapIndexed { i, viewModel -> if (i == index) items.first() else viewModel }
            } ?: run {
                mediaItems = mediaItems + items
            }
        }

        selectedImageIndex = null
    }

    /**
     * Render media image views.
     */
    private fun renderMedia() {
        // Shows at most four tiles. With 6 items, the first three are shown plus a counter tile
        // made from the fourth item's path with count 3, which is the number of items not shown.
        val displayItems = mutableListOf<MediaViewModel>()

        val mediaItems = mediaItems.take(4)
        val restCount = this.mediaItems.size - mediaItems.size

        displayItems.addAll(
            if (restCount > 0) mediaItems.take(3)
                .plus(ImageCounterViewModel(mediaItems.last().filePath, restCount + 1))
            else mediaItems
        )

        view.showMedia(displayItems)

        updateButtons()
    }

    /**
     * Update view visibility of buttons.
     */
    private fun updateButtons() {
        val hasText = view.getText()
            .trim()
            .any()

        val hasMediaItems = mediaItems.any()

        // For example, with mediaType "voice" and no media, the chooser and video buttons are
        // hidden and the voice call and send buttons are shown.
        view.setControlsVisible(
            mediaChooserButtonVisible = hasMediaItems || mediaType == null,
            callButtonVisible = !hasMediaItems && mediaType in listOf(null, "voice"),
            videoCallButtonVisible = !hasMediaItems && mediaType in listOf(null, "vdo"),
            sendButtonVisible = hasText || hasMediaItems || mediaType != null
        )
    }

    private fun canPost(): Boolean {
        val text = view.getText()
        // Blank text with no media is refused without a message. mediaType is not checked here
        // because onSendClick calls this only when it is null.
        if (text.isBlank() && mediaItems.isEmpty()) {
            return false
        }

        if (banWordChecker.containsBanWord(text)) {
            view.dialogs.showInterstitialAd(R.string.post_ban_word)
            return false
        }

        return true
    }

    fun requestHashtagRefresh() {
        // Only clears the shown tags through the merged stream and does not reload them.
        hashtagRefreshTrigger.onNext(Unit)
    }

    // Named apart from the mediaItems setter, which has the same JVM signature.
    @JvmName("replaceMediaItems")
    fun setMediaItems(media: List<MediaViewModel>) {
        mediaItems = media
    }
}
