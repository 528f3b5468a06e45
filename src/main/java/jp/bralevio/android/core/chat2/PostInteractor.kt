/*
 * Wraps the post and timeline endpoints of AppApi as Rx streams that subscribe on the io
 * scheduler, and unwraps list responses to their posts. Timeline reads choose a v1 or v2 endpoint
 * from ApiConfig flags, which are read when the method is called rather than at subscription.
 * Writes that need a signature first fetch signed login info from UserInteractor and pass its
 * fields along. Multi-image posts add an upload step through PhotoUploader before that, so the
 * order is upload, then signing, then the create call.
 */
package jp.bralevio.android.core.chat2

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.api.ConferenceCallResponse
import jp.bralevio.android.core.api.PostLikersResponse
import jp.bralevio.android.core.api.PostResponse
import jp.bralevio.android.core.api.PostsResponse
import jp.bralevio.android.core.model.Post
import jp.bralevio.android.core.profile.UploadRequest

class PostInteractor(
    private val apiConfig: ApiConfig,
    private val api: AppApi,
    private val fileUploadInteractor: PhotoUploader,
    private val userInteractor: UserInteractor,
    private val featureConfig: FeatureConfig
) {

    fun getUserTimeline(userId: Long, fromId: Long? = null): Single<PostsResponse> =
            (if (apiConfig.isV2UserTimelineEnabled) api.getV2UserTimeline(userId, fromId) else api.getV1UserTimeline(userId, fromId))
                .subscribeOn(Schedulers.io())

    fun removePost(postId: Long): Completable =
            api.removePost(postId)
                .subscribeOn(Schedulers.io())

    fun bulkLikePosts(postIds: List<Long>): Completable =
            api.bulkLikePosts(postIds)
                .subscribeOn(Schedulers.io())

    /**
     * The signed info is requested before the call. Because subscribeOn sits inside flatMap, only
     * the create call moves to io, while getLoginSignedInfo runs wherever the caller subscribes. A
     * post without conferenceCall sends a null call type.
     */
    fun createGroupCallPost(post: Post): Single<ConferenceCallResponse> {
        return userInteractor
            .getLoginSignedInfo()
            .flatMap { loginSignInfo ->
                api.createGroupCallPost(
                    post.text,
                    post.conferenceCall?.callType,
                    loginSignInfo.uuid,
                    loginSignInfo.apiKey,
                    loginSignInfo.timestamp,
                    loginSignInfo.signature
                )
                    .subscribeOn(Schedulers.io())
            }

    }

    /**
     * The feature flag chooses the path each time this is called. The old endpoint sends only the
     * text and the reply target and ignores attachments, while the multi-image path uploads the
     * thumbnails first.
     */
    fun createPost(requestPost: Post): Single<PostResponse> {
        if (!featureConfig.isMultiImagePostEnabled()) {
            return api.oldCreatePost(requestPost.text, requestPost.inReplyTo)
                .map { PostResponse(it) }
        } else {
            // listOfNotNull drops unset thumbnails and keeps slot order, so a post with only the
            // first and third thumbnails yields two upload requests; an empty list is still passed
            // to uploadForms.
            val uploadRequests = listOfNotNull(
                requestPost.attachmentThumbnail,
                requestPost.attachment_2Thumbnail,
                requestPost.attachment_3Thumbnail,
                requestPost.attachment_4Thumbnail,
                requestPost.attachment_5Thumbnail,
                requestPost.attachment_6Thumbnail,
                requestPost.attachment_7Thumbnail,
                requestPost.attachment_8Thumbnail,
                requestPost.attachment_9Thumbnail
            ).map { UploadRequest(it, UploadRequest.UploadType.Post) }

            // The upload result becomes the image names for createPostToApi, and an upload error
            // ends the Single before any create call is made.
            return fileUploadInteractor.uploadForms(uploadRequests)
                .flatMap { createPostToApi(requestPost, it) }
                .subscribeOn(Schedulers.io())
        }
    }

    fun getAllTimeline(fromId: Long?): Single<List<Post>> =
            (if (apiConfig.isV2AllTimelineEnabled) api.getV2AllTimeline(fromId) else api.getV1AllTimeline(fromId))
                .map { it.posts }
                .subscribeOn(Schedulers.io())

    fun getCallTimeline(fromId: Long? = null, limit: Int? = null): Single<List<Post>> =
            api.getCallTimeline(fromId, limit)
                .map { it.posts }
                .subscribeOn(Schedulers.io())

    fun getConversation(id: Long, page: Int): Single<List<Post>> =
            api.getConversation(id, page)
                .map { it.posts }
                .subscribeOn(Schedulers.io())

    fun getFollowingCallTimeline(fromId: Long? = null, limit: Int? = null): Single<List<Post>> =
            api.getFollowingCallTimeline(fromId, limit)
                .map { it.posts }
                .subscribeOn(Schedulers.io())

    fun getFollowingTimeline(fromId: Long?): Single<List<Post>> =
            api.getFollowingTimeline(fromId)
                .map { it.posts }
                .subscribeOn(Schedulers.io())

    fun getHashtagTimeline(hashtag: String, fromId: Long?, limit: Int?): Single<List<Post>> =
            api.getHashtagTimeline(hashtag, fromId, limit)
                .map { it.posts }
                .subscribeOn(Schedulers.io())

    /**
     * The !! turns a response without a post into a NullPointerException, which is delivered as
     * the Single's error.
     */
    fun getPost(id: Long): Single<Post> =
            api.getPost(id)
                .map { it.post!! }
                .subscribeOn(Schedulers.io())

    fun getPostLikers(postId: Long, fromId: Long?): Single<PostLikersResponse> {
        return api.getPostLikers(postId, fromId)
            .subscribeOn((Schedulers.io()))
    }

    /**
     * Image names are taken by position: getOrNull fills slot n with the n-th name or null. Two
     * names therefore fill the first two image parameters and leave the other seven null, and
     * names past the ninth are never sent.
     */
    private fun createPostToApi(requestPost: Post, imageFileNames: List<String>): Single<PostResponse> {
        return userInteractor.getLoginSignedInfo().flatMap { loginSignInfo ->
                api.createPost(
                    requestPost.text,
                    requestPost.inReplyTo,
                    requestPost.postType,
                    imageFileNames.getOrNull(0),
                    imageFileNames.getOrNull(1),
                    imageFileNames.getOrNull(2),
                    imageFileNames.getOrNull(3),
                    imageFileNames.getOrNull(4),
                    imageFileNames.getOrNull(5),
                    imageFileNames.getOrNull(6),
                    imageFileNames.getOrNull(7),
                    imageFileNames.getOrNull(8),
                    loginSignInfo.uuid,
                    loginSignInfo.timestamp,
                    loginSignInfo.apiKey,
                    loginSignInfo.signature
                )
                    .map { PostResponse(it) }
            }

    }
}
