/*
 * Declares the app's HTTP API as a Retrofit service interface, with one annotated method per
 * endpoint. Retrofit builds each request from the annotations: @Path fills URL segments, @Query
 * appends parameters, @Body serialises a request object through the configured converter, and
 * @Multipart methods send each @Part as a form-data part. Methods return RxJava 2 types: Single
 * when the response body is parsed into a model, and Completable when only success or failure
 * matters. No request is sent until the returned Single or Completable is subscribed, and each
 * subscription sends its own request.
 */
package jp.bralevio.android.core.api

import io.reactivex.Single
import okhttp3.RequestBody
import io.reactivex.Completable
import jp.bralevio.android.core.model.Post
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface AppApi {
  /**
   * The request object is serialised by the Retrofit instance's converter; loginWithSns sends the
   * same LoginSnsUserRequest type.
   */
  @POST("v2/users/sns/connect")
  fun connectAccountWithSns(@Body user: LoginSnsUserRequest): Completable

  @POST("v1/users/create_id_check_activity")
  fun createIdCardCheckingActivity(): Completable

  /**
   * The Long id is written into the path as its decimal string, and unlikePost differs only in its
   * last path segment.
   */
  @POST("v1/posts/{id}/like")
  fun likePost(@Path("id") postId: Long): Completable

  /**
   * The sessionId argument is sent under the call_type part name, and a null content or sessionId
   * leaves that part out. The caller supplies uuid, api_key, timestamp and signed_info together,
   * as it does for createUser, sendMessage, createPost, restoreUser and updateUser; nothing here
   * computes them.
   */
  @Multipart
  @POST("v2/posts/new_conference_call")
  fun createGroupCallPost(
    @Part("text") content: String?, // nullable
    @Part("call_type") sessionId: String?, // nullable
    @Part("uuid") uuid: String,
    @Part("api_key") apiKey: String,
    @Part("timestamp") timestamp: Long,
    @Part("signed_info") signedInfo: String,
  ): Single<ConferenceCallResponse>

  /**
   * This is a multipart POST with a single tag part, so the query text travels in the body rather
   * than in the URL.
   */
  @Multipart
  @POST("v1/posts/recommended_tag")
  fun getRecommendedPostTags(@Part("tag") query: String): Single<PostTagsResponse>

  /**
   * A null gender, age, place, biography, icon or iconFilename drops that part, so a minimal call
   * sends only the required parts. The icon part name embeds a closing quote and a filename, and
   * Retrofit places it inside the Content-Disposition name quotes, so the header reads
   * name="profile_icon"; filename="profile_icon.jpg". Because icon is a RequestBody, its bytes and
   * content type are sent as given, without passing through the converter.
   */
  @Multipart
  @POST("api/v3/users")
  fun createUser(
    @Part("timestamp") timestamp: Long,
    @Part("api_key") apiKey: String,
    @Part("uuid") uuid: String,
    @Part("signed_info") signedInfo: String,
    @Part("app") app: String,
    @Part("app_version") appVersion: String,
    @Part("signed_version") signedVersion: String,
    @Part("nickname") nickname: String,
    @Part("gender") gender: Int?, // nullable
    @Part("age") age: Int?, // nullable
    @Part("place") place: String?, // nullable
    @Part("biography") biography: String?, // nullable
    @Part("profile_icon\"; filename=\"profile_icon.jpg") icon: RequestBody? = null,
    @Part("profile_icon_filename") iconFilename: String? = null,
  ): Single<CreateUserResponse>

  /**
   * With the RxJava 2 call adapter, this completes on a 2xx status and otherwise errors with an
   * HttpException; any response body is discarded.
   */
  @POST("v1/users/destroy")
  fun destroyUser(): Completable

  /**
   * All six parts are non-null strings, so every one of them is always present in the body.
   */
  @Multipart
  @POST("v1/users/device_tokens/new")
  fun sendToken(
    @Part("device_token") token: String,
    @Part("device_type") deviceType: String,
    @Part("uuid") uuid: String,
    @Part("os_version") osVersion: String,
    @Part("app_version") appVersion: String,
    @Part("app") app: String,
  ): Completable

  /**
   * Passing null for matchingId or himaChat omits that part entirely, which is not the same as
   * sending 0 or false.
   */
  @Multipart
  @POST("v1/chat_rooms/new")
  fun createChatRoom(
    @Part("with_user_id") withUserId: Long,
    @Part("matching_id") matchingId: Long?, // nullable
    @Part("hima_chat") himaChat: Boolean?, // nullable
  ): Single<CreateChatRoomResponse>

  /**
   * Only messageType is required among the message fields; callType, text and filename are each
   * omitted when null. Only an attachment's file name travels here, in attachment_file_name, and
   * no file bytes are sent.
   */
  @Multipart
  @POST("v3/chat_rooms/{id}/messages/new")
  fun sendMessage(
    @Path("id") chatRoomId: Long,
    @Part("message_type") messageType: String,
    @Part("call_type") callType: String?, // nullable
    @Part("text") text: String?, // nullable
    @Part("attachment_file_name") filename: String?, // nullable
    @Part("uuid") uuid: String,
    @Part("timestamp") timestamp: Long,
    @Part("api_key") apiKey: String,
    @Part("signed_info") signedInfo: String,
  ): Single<SendMessageResponse>

  /**
   * Both ids go into the path, so each call marks one message in one room.
   */
  @POST("v2/chat_rooms/{id}/messages/{message_id}/read")
  fun readMessage(
    @Path("id") chatRoomId: Long,
    @Path("message_id") messageId: Long,
  ): Completable

  /**
   * When fromTime is null, from_time is left off the URL; otherwise it is sent as the Long's
   * decimal value.
   */
  @GET("v1/chat_rooms/updated")
  fun refreshChatRooms(
    @Query("from_time") fromTime: Long?, // nullable
  ): Single<ChatRoomsResponse>

  @GET("v1/chat_rooms")
  fun getAllChatRooms(
    @Query("page") currentPage: Int,
  ): Single<ChatRoomsResponse>

  @POST("v1/chat_rooms/{id}/destroy")
  fun removeChatRoom(
    @Path("id") chatRoomId: Long,
  ): Completable

  @POST("v1/posts/{id}/unlike")
  fun unlikePost(@Path("id") postId: Long): Completable

  @GET("v2/users/{id}")
  fun getUserProfile(@Path("id") userId: Long): Single<UserResponse>

  /**
   * The tag is percent-encoded as a path segment, so tags with spaces or non-ASCII characters
   * still form a valid URL. A null fromPostId or count drops that parameter.
   */
  @GET("v2/posts/tags/{tag}")
  fun getHashtagTimeline(
    @Path("tag") tag: String,
    @Query("from_post_id") fromPostId: Long?, // nullable
    @Query("number") count: Int?, // nullable
  ): Single<PostsResponse>

  /**
   * This method has no count argument, so the request never carries a number parameter.
   */
  @GET("v2/posts/following_timeline")
  fun getFollowingTimeline(@Query("from_post_id") fromPostId: Long?): Single<PostsResponse>

  /**
   * This method and getCallTimeline share a from_post_id/number cursor pair. For example,
   * fromPostId=120 and count=20 give from_post_id=120&number=20, and a null value drops its
   * parameter.
   */
  @GET("v2/posts/call_followers_timeline")
  fun getFollowingCallTimeline(
    @Query("from_post_id") fromPostId: Long?, // nullable
    @Query("number") count: Int?, // nullable
  ): Single<PostsResponse>

  @GET("v2/posts/call_timeline")
  fun getCallTimeline(
    @Query("from_post_id") fromPostId: Long?, // nullable
    @Query("number") count: Int?, // nullable
  ): Single<PostsResponse>

  /**
   * The leading slash makes this path absolute. Retrofit resolves it against the host root and
   * drops any path segments in the base URL, unlike the relative paths elsewhere in this
   * interface. requestMatchCall and deleteMatchCall behave the same way.
   */
  @GET("/v1/calls/match_calls/{id}")
  fun getMatchCall(@Path("id") id: Long): Single<MatchCallResponse>

  @POST("/v1/calls/match_calls")
  fun requestMatchCall(
    @Body request: MatchCallRequest,
  ): Single<MatchCallResponse>

  @DELETE("/v1/calls/match_calls/{id}")
  fun deleteMatchCall(@Path("id") id: Long): Completable

  @GET("v1/calls/phone_status/{opponent_id}")
  fun getCallStatus(@Path("opponent_id") opponentId: Long): Single<CallStatusResponse>

  /**
   * The v1 and v2 timeline methods take identical parameters and differ only in their path prefix;
   * a null fromPostId sends no cursor.
   */
  @GET("v1/posts/timeline")
  fun getV1AllTimeline(@Query("from_post_id") fromPostId: Long?): Single<PostsResponse>

  @GET("v1/posts/user_timeline")
  fun getV1UserTimeline(
    @Query("user_id") userId: Long,
    @Query("from_post_id") fromPostId: Long?,
  ): Single<PostsResponse>

  @GET("v2/posts/timeline")
  fun getV2AllTimeline(@Query("from_post_id") fromPostId: Long?): Single<PostsResponse>

  @GET("v2/posts/user_timeline")
  fun getV2UserTimeline(
    @Query("user_id") userId: Long,
    @Query("from_post_id") fromPostId: Long?,
  ): Single<PostsResponse>

  /**
   * Returns a Post directly instead of a wrapper response, as createPost does.
   */
  @Multipart
  @POST("v1/posts/new")
  fun oldCreatePost(
    @Part("text") content: String?, // nullable
    @Part("in_reply_to") replyTo: Long?, // nullable
  ): Single<Post>

  /**
   * Attachment slots are fixed by part name: 1-4 images, 5-6 videos, 7-8 audio, 9 carries
   * secondGifFilename. A null slot leaves its part out.
   */
  @Multipart
  @POST("v3/posts/new")
  fun createPost(
    @Part("text") content: String?, // nullable
    @Part("in_reply_to") replyTo: Long?, // nullable
    @Part("post_type") postType: String?, // nullable
    @Part("attachment_filename") firstImageFilename: String?, // nullable
    @Part("attachment_2_filename") secondImageFilename: String?, // nullable
    @Part("attachment_3_filename") thirdImageFilename: String?, // nullable
    @Part("attachment_4_filename") fourthImageFilename: String?, // nullable
    @Part("attachment_5_filename") firstVideoFilename: String?, // nullable
    @Part("attachment_6_filename") secondVideoFilename: String?, // nullable
    @Part("attachment_7_filename") firstAudioFilename: String?, // nullable
    @Part("attachment_8_filename") secondAudioFilename: String?, // nullable
    @Part("attachment_9_filename") secondGifFilename: String?, // nullable
    @Part("uuid") uuid: String,
    @Part("timestamp") timestamp: Long,
    @Part("api_key") apiKey: String,
    @Part("signed_info") signedInfo: String,
  ): Single<Post>

  @POST("v1/users/hima")
  fun turnOnHima(): Completable

  /**
   * Every filter is optional and dropped when null. For example, gender=1, fromAge=20 and toAge=29
   * with the rest null give gender=1&from_age=20&to_age=29. Boolean filters are sent as their
   * string form, true or false.
   */
  @GET("v1/users/search")
  fun searchUser(
    @Query("page") currentPage: Int?, // nullable
    @Query("from_timestamp") fromTimestamp: Long?, // nullable
    @Query("gender") gender: Int?, // nullable
    @Query("from_age") fromAge: Int?, // nullable
    @Query("to_age") toAge: Int?, // nullable
    @Query("place") place: String?, // nullable
    @Query("nickname") nickname: String?, // nullable
    @Query("biography") biography: String?, // nullable
    @Query("not_recent_gomimushi") notRecentGomimushi: Boolean?, // nullable
    @Query("recently_created") recentlyCreated: Boolean?, // nullable
  ): Single<UsersResponse>

  /**
   * Paging uses from_hima_id as the cursor, and both parameters are dropped when null.
   */
  @GET("v2/users/hima_users")
  fun getHimaUsers(
    @Query("from_hima_id") fromHimaId: Long?, // nullable
    @Query("number") count: Int?, // nullable
  ): Single<HimaUsersResponse>

  @GET("v2/users/timestamp")
  fun getTimestamp(): Single<UserTimestampResponse>

  /**
   * loginWithEmail, loginWithSns and restoreUser all parse into CreateUserResponse, the same type
   * that createUser returns.
   */
  @POST("v2/users/login_with_email")
  fun loginWithEmail(@Body user: LoginEmailUserRequest): Single<CreateUserResponse>

  @POST("v2/users/sign_in_with_sns")
  fun loginWithSns(
    @Body request: LoginSnsUserRequest,
  ): Single<CreateUserResponse>

  /**
   * Adds user_id to the same caller-supplied signed parts that createUser sends.
   */
  @Multipart
  @POST("v2/users/restore")
  fun restoreUser(
    @Part("user_id") userId: Long,
    @Part("api_key") apiKey: String,
    @Part("uuid") uuid: String,
    @Part("timestamp") timestamp: Long,
    @Part("signed_info") signedInfo: String,
  ): Single<CreateUserResponse>

  /**
   * The page is always sent, while number and mode are omitted when null.
   */
  @GET("v2/users/footprints")
  fun getFootprints(
    @Query("page") currentPage: Int,
    @Query("number") limit: Int?, // nullable
    @Query("mode") mode: String?, // nullable
  ): Single<FootprintsResponse>

  @POST("v2/users/{id}/follow")
  fun followUser(@Path("id") userId: Long): Completable

  @POST("v2/users/{id}/unfollow")
  fun unfollowUser(@Path("id") userId: Long): Completable

  @POST("v2/users/{id}/unblock")
  fun unblockUser(@Path("id") userId: Long): Completable

  /**
   * The block path uses the v1 prefix, while followUser, unfollowUser and unblockUser use v2.
   */
  @POST("v1/users/{id}/block")
  fun blockUser(@Path("id") userId: Long): Completable

  @GET("v1/buckets/presigned_urls")
  fun getFileUploadPresignedUrls(
    @Query("file_names[]") fileNames: List<String>,
  ): Single<PresignedUrlsResponse>

  /**
   * The trailing slash is part of the path, and uuid travels as a query parameter.
   */
  @GET("v2/users/list_uuid/")
  fun getUsersFromUuid(
    @Query("uuid") uuid: String,
  ): Single<UsersResponse>

  @GET("v2/users/blocked")
  fun getBlockedUsers(
    @Query("page") currentPage: Int,
  ): Single<UsersResponse>

  /**
   * This path starts with api/ and has no leading slash, so it still resolves under the base URL,
   * unlike the match-call paths.
   */
  @GET("api/v3/users/activities")
  fun getV3Activities(
    @Query("page") currentPage: Int,
  ): Single<UserActivitiesResponse>

  @GET("v2/users/follow_requests")
  fun getFollowRequests(
    @Query("from_timestamp") fromTimestamp: Long?, // nullable
  ): Single<FollowRequestsResponse>

  /**
   * getFollowers and getFollowings are POSTs that combine a query cursor with a SearchUsersRequest
   * body; a null fromFollowId leaves the cursor off.
   */
  @POST("v2/users/{id}/followers")
  fun getFollowers(
    @Path("id") userId: Long,
    @Query("from_follow_id") fromFollowId: Long?, // nullable
    @Body request: SearchUsersRequest,
  ): Single<FollowUsersResponse>

  @POST("v2/users/{id}/followings")
  fun getFollowings(
    @Path("id") userId: Long,
    @Query("from_follow_id") fromFollowId: Long?, // nullable
    @Body request: SearchUsersRequest,
  ): Single<FollowUsersResponse>

  /**
   * A null currentPassword omits that part, while email and password are always sent.
   */
  @Multipart
  @POST("v2/users/login_update")
  fun saveAccountWithEmail(
    @Part("email") email: String,
    @Part("password") password: String,
    @Part("current_password") currentPassword: String?, // nullable
  ): Completable

  @Multipart
  @POST("v2/users/forgot_password")
  fun forgotPassword(@Part("email") email: String): Completable

  @POST("v1/posts/{id}/destroy")
  fun removePost(
    @Path("id") postId: Long,
  ): Completable

  @GET("v1/posts/{id}")
  fun getPost(@Path("id") postId: Long): Single<PostResponse>

  /**
   * The action string is sent unchanged as a part; this interface defines no set of accepted
   * values.
   */
  @POST("v2/users/{user_id}/follow_request")
  @Multipart
  fun respondToFollowRequest(
    @Path("user_id") userId: Long,
    @Part("action") action: String,
  ): Completable

  /**
   * A DELETE with two path ids and no body.
   */
  @DELETE("v2/users/{user_id}/footprints/{footprint_id}")
  fun deleteFootprint(
    @Path("user_id") userId: Long,
    @Path("footprint_id") footprintId: Long,
  ): Completable

  /**
   * Screenshot slots one to four map to screenshot, screenshot_2, screenshot_3 and screenshot_4,
   * and null slots are left out. Two screenshots, for example, fill the first two slots and send
   * nothing for slots three and four.
   */
  @Multipart
  @POST("v3/posts/{post_id}/report")
  fun reportPost(
    @Path("post_id") postId: Long,
    @Part("opponent_id") opponentId: Long,
    @Part("category_id") categoryId: Long,
    @Part("reason") reportReason: String,
    @Part("screenshot_filename") firstImageFilename: String?, // nullable
    @Part("screenshot_2_filename") secondImageFilename: String?, // nullable
    @Part("screenshot_3_filename") thirdImageFilename: String?, // nullable
    @Part("screenshot_4_filename") fourthImageFilename: String?, // nullable
  ): Completable

  /**
   * Uses the same screenshot slots as reportPost but has no opponent_id part.
   */
  @Multipart
  @POST("v3/users/{user_id}/report")
  fun reportUser(
    @Path("user_id") userId: Long,
    @Part("category_id") categoryId: Long,
    @Part("reason") reportReason: String,
    @Part("screenshot_filename") firstImageFilename: String?, // nullable
    @Part("screenshot_2_filename") secondImageFilename: String?, // nullable
    @Part("screenshot_3_filename") thirdImageFilename: String?, // nullable
    @Part("screenshot_4_filename") fourthImageFilename: String?, // nullable
  ): Completable

  @GET("v1/calls/bgm")
  fun getBgms(): Single<BgmsResponse>

  /**
   * Because url defaults to an empty string, callers who omit it still send a call_sid part with
   * empty content. The response parses as SendMessageResponse.
   */
  @Multipart
  @POST("v1/calls/start_conference_call")
  fun startConferenceCall(
    @Part("conference_id") roomId: Long,
    @Part("call_sid") url: String = "",
  ): Single<SendMessageResponse>

  /**
   * Uses the same empty call_sid default as startConferenceCall.
   */
  @Multipart
  @POST("v1/calls/leave_conference_call")
  fun finishConferenceCall(
    @Part("conference_id") roomId: Long,
    @Part("call_sid") url: String = "",
  ): Completable

  @Multipart
  @POST("v1/calls/leave_agora_channel")
  fun notifyUserLeaveAgoraChannel(
    @Part("conference_id") roomId: Long,
    @Part("user_id") userId: Long,
  ): Completable

  /**
   * A null fromId sends no from_id cursor.
   */
  @GET("v1/posts/{id}/likers")
  fun getPostLikers(
    @Path("id") postId: Long,
    @Query("from_id") fromId: Long?, // nullable
  ): Single<PostLikersResponse>

  /**
   * The id travels as the auuid query parameter.
   */
  @GET("v1/users/refresh_id_check")
  fun refreshIdCardCheckStatus(
    @Query("auuid") id: String,
  ): Completable

  @GET("v1/users/id_check_requests")
  fun getIdCardCheckRequest(): Single<IdCardCheckRequestResponse>

  @POST("v1/chat_rooms/{id}/screen_captured")
  fun sendChatMediaScreenshotNotification(@Path("id") chatRoomId: Long): Completable

  /**
   * The reason defaults to an empty string and is always sent. The required Boolean is turned into
   * a part by the Retrofit instance's converter.
   */
  @Multipart
  @POST("v1/users/request_id_check")
  fun requestIdCardCheck(
    @Part("required") required: Boolean,
    @Part("reason") reason: String = "",
  ): Completable

  @Multipart
  @POST("v2/users/sns/disconnect")
  fun disconnectAccountWithSns(@Part("provider") otherSnsProvider: String): Completable

  /**
   * Both this method and setAllNotificationsEnabled take on as an Int rather than a Boolean, so
   * mapping enabled to a number is left to the caller.
   */
  @Multipart
  @POST("v1/users/additonal_notification_setting")
  fun setAdditionalSettingEnabled(
    @Part("mode") mode: String,
    @Part("on") on: Int,
  ): Completable

  @Multipart
  @POST("v1/users/notification_setting")
  fun setAllNotificationsEnabled(@Part("on") on: Int): Completable

  /**
   * Issues a GET on the same path that setAdditionalSettingEnabled posts to. Flags absent from the
   * response default to false in AdditionalSettingsResponse.Settings.
   */
  @GET("v1/users/additonal_notification_setting")
  fun getAdditionalSettings(): Single<AdditionalSettingsResponse>

  @GET("v2/chat_rooms/{id}")
  fun getChatRoom(@Path("id") roomId: Long): Single<ChatRoomResponse>

  /**
   * The purchaseToken goes under receipt_data, and store defaults to android.
   */
  @POST("v1/payments/subscribe")
  @Multipart
  fun subscribeVip(
    @Part("receipt_data") purchaseToken: String,
    @Part("order_id") orderId: String,
    @Part("product_id") productId: String,
    @Part("timestamp") timestamp: Long,
    @Part("signed_info") signedInfo: String,
    @Part("store") store: String = "android",
  ): Completable

  @POST("v1/payments/refresh_subscription")
  fun refreshVipSubscription(): Completable

  /**
   * Both from_id and to_id are optional; each is dropped when null, so either end of the range can
   * be left open.
   */
  @GET("v2/chat_rooms/{id}/messages")
  fun getMessages(
    @Path("id") chatRoomId: Long,
    @Query("from_id") fromId: Long?, // nullable
    @Query("to_id") upToId: Long?, // nullable
  ): Single<MessagesResponse>

  @Multipart
  @POST("v2/posts/like")
  fun bulkLikePosts(
    @Part("post_ids[]") postIds: List<Long>,
  ): Completable

  @GET("v1/conversations/{id}")
  fun getConversation(
    @Path("id") postId: Long,
    @Query("page") currentPage: Int,
  ): Single<PostsResponse>

  /**
   * Unlike the other signed calls, signedInfo is nullable here, and null omits it. The store part
   * defaults to android.
   */
  @Multipart
  @POST("v1/payments/buy_unban")
  fun removePenalty(
    @Part("receipt_data") purchaseToken: String,
    @Part("product_id") productId: String,
    @Part("signed_info") signedInfo: String?,
    @Part("timestamp") timestamp: Long,
    @Part("store") store: String = "android",
  ): Completable

  /**
   * Sends the createUser signing parts apart from app, with the user id placed in the path.
   */
  @Multipart
  @POST("api/v3/users/{id}/reduce_penalty")
  fun reduceKentaPenalty(
    @Path("id") userId: Long,
    @Part("app_version") appVersion: String,
    @Part("timestamp") timestamp: Long,
    @Part("api_key") apiKey: String,
    @Part("signed_version") signedVersion: String,
    @Part("signed_info") signedInfo: String,
    @Part("uuid") uuid: String,
  ): Completable

  /**
   * The ReadAttachmentRequest is serialised as the body, and the room id goes in the path.
   */
  @POST("v1/chat_rooms/{id}/attachments_read")
  fun readAttachment(
    @Path("id") chatRoomId: Long,
    @Body body: ReadAttachmentRequest,
  ): Completable

  /**
   * A multipart body sent with PUT rather than POST.
   */
  @Multipart
  @PUT("v1/calls/conference_calls/{call_id}/lock")
  fun setGroupCallLocked(
    @Path("call_id") callId: Long,
    @Part("lock") locked: Boolean,
  ): Completable

  /**
   * Has the same shape as kickFromCall: the call id in the path and a single user_id part.
   */
  @Multipart
  @POST("v1/calls/conference_calls/{call_id}/ban")
  fun banFromCall(
    @Path("call_id") callId: Long,
    @Part("user_id") userId: Long,
  ): Completable

  /**
   * The user ids become one user_ids[] part each. An empty list still sends room_id and room_url,
   * and roomUrl defaults to an empty string.
   */
  @Multipart
  @POST("v1/calls/invite")
  fun inviteUsersToCall(
    @Part("user_ids[]") userIds: List<Long>,
    @Part("room_id") roomId: Long,
    @Part("room_url") roomUrl: String = "",
  ): Completable

  @Multipart
  @POST("v1/calls/conference_calls/{call_id}/kick")
  fun kickFromCall(
    @Path("call_id") callId: Long,
    @Part("user_id") userId: Long,
  ): Completable

  /**
   * Here user_ids[] is the only part, so an empty list leaves the body empty and fails the same
   * way as bulkLikePosts.
   */
  @Multipart
  @POST("v1/calls/conference_calls/{call_id}/invite")
  fun inviteUsersToGroupPostCall(
    @Path("call_id") callId: Long,
    @Part("user_ids[]") userIds: List<Long>,
  ): Completable

  /**
   * Parses into ConferenceCallResponse, the same type that createGroupCallPost returns.
   */
  @GET("v1/calls/conference_calls/{call_id}")
  fun getCall(@Path("call_id") callId: Long): Single<ConferenceCallResponse>

  /**
   * Only the non-null profile fields become parts. Updating just the nickname, for example, sends
   * nickname plus the four signed parts: uuid, timestamp, api_key and signed_info.
   */
  @Multipart
  @PUT("v3/users/edit")
  fun updateUser(
    @Part("nickname") nickname: String?, // nullable
    @Part("gender") gender: Int?, // nullable
    @Part("username") username: String?, // nullable
    @Part("age") age: Int?, // nullable
    @Part("place") place: String?, // nullable
    @Part("biography") biography: String?, // nullable
    @Part("is_private") isPrivate: Boolean?, // nullable
    @Part("profile_icon_filename") iconFilename: String?, // nullable
    @Part("uuid") uuid: String,
    @Part("timestamp") timestamp: Long,
    @Part("api_key") apiKey: String,
    @Part("signed_info") signedInfo: String,
  ): Completable
}
