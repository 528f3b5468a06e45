/*
 * Wraps the current user's account work behind RxJava streams: login, logout, sign-up, profile
 * edits, follows, footprints, push tokens and the phone-number and ID-card checks. Most calls go
 * to AppApi on the io scheduler, and the ones that change the account end in refreshCurrentUser,
 * which fetches the profile again and writes it into the local store. Every login path ends in
 * doAfterLogin, which wipes local data, stores the new id and token, registers the push token and
 * reloads the profile. Preferences in CorePreferences hold the check flags and the current user id
 * that these methods read and write. Subscribers learn of logins, logouts, searches and account
 * actions through four event streams.
 */
package jp.bralevio.android.core.chat2

import android.app.Activity
import android.util.Log

import app.verify.ui.IdentityRepository
import app.verify.phone.PhoneNumberState
import app.navigation.AppLog
import app.navigation.DeviceInfo
import app.text.md5
import app.text.hmacSha256
import app.date.calculateAge

import com.google.firebase.messaging.FirebaseMessaging
import com.twitter.sdk.android.core.identity.TwitterAuthClient

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

import io.realm.RealmObject

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.TimeUnit

import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.api.AdditionalSettingsResponse
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.api.CassandraApi
import jp.bralevio.android.core.api.FollowRequestsResponse
import jp.bralevio.android.core.api.FollowUsersResponse
import jp.bralevio.android.core.api.IdCardCheckRequestResponse
import jp.bralevio.android.core.api.LoginEmailUserRequest
import jp.bralevio.android.core.api.LoginSnsUserRequest
import jp.bralevio.android.core.api.SearchUsersRequest
import jp.bralevio.android.core.api.UserActivitiesResponse
import jp.bralevio.android.core.api.UserResponse
import jp.bralevio.android.core.model.Footprint
import jp.bralevio.android.core.model.Gender
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.profile.UploadRequest
import jp.bralevio.android.core.avatar.TwitterLogin
import jp.bralevio.android.core.notification.settings.NotificationSetting
import jp.bralevio.android.core.store.LocalDataSource
import jp.bralevio.features.network.CommonApi
import jp.bralevio.features.network.response.PhoneNumberCheckRequestsResponse

/**
 * Holds no user object of its own: the logged-in user is always read back from the local store by
 * the id kept in preferences.
 */
class UserInteractor(
    private val api: AppApi,
    private val cassandraApi: CassandraApi,
    private val commonApi: CommonApi,
    private val dataStore: LocalDataSource<in RealmObject>,
    private val corePreferences: CorePreferences,
    private val userIdentityChecker: IdentityRepository,
    private val featureConfig: FeatureConfig,
    private val appConfig: AppConfig,
    private val apiConfig: ApiConfig,
    private val device: DeviceInfo,
    private val fileUploadInteractor: PhotoUploader
) {

    /**
     * Each subject is private and exposed below through hide(), so outside code can subscribe but
     * cannot emit.
     */
    private val searchEventsSubject = PublishSubject.create<Unit>()

    private val loginEventsSubject = PublishSubject.create<Unit>()

    /**
     * Fed only by clearUserData, which also runs at the start of every login, so subscribers see a
     * logout event before each login event.
     */
    private val logoutEventsSubject = PublishSubject.create<Unit>()

    private val accountActionEventsSubject = PublishSubject.create<Unit>()

    val searchEvents: Observable<Unit> = searchEventsSubject.hide()

    val loginEvents: Observable<Unit> = loginEventsSubject.hide()

    val logoutEvents: Observable<Unit> = logoutEventsSubject.hide()

    val accountActionEvents: Observable<Unit> = accountActionEventsSubject.hide()

    /**
     * Cursor for the Cassandra activity feed. It is reset at page 0 and then replaced by the
     * lastTimestamp of each successful response.
     */
    private var pagingId: Long? = null

    /**
     * Looked up in the store on every access, so it is null while no user is stored under the
     * saved id.
     */
    val currentUser: User?
        get() = dataStore.getUser(corePreferences.currentUserId)

    /**
     * The currentUser check runs when logout() is called, not on subscribe. Errors from
     * destroyUser are swallowed, so local data is cleared even when the request fails.
     */
    fun logout(): Completable = if (currentUser != null) {
        api.destroyUser()
            .subscribeOn(Schedulers.io())
            .onErrorComplete()
    } else {
        Completable.complete()
    }.andThen(logoutUser())

    /**
     * Emits into searchEvents. The interactor does no searching here itself.
     */
    fun notifySearch() {
        searchEventsSubject.onNext(Unit)
    }

    fun notifyAccountAction() {
        accountActionEventsSubject.onNext(Unit)
    }

    /**
     * The timestamp, when given, is passed to the API as the paging point; null asks from the
     * start.
     */
    fun getFollowRequests(fromTimestamp: Long?): Single<FollowRequestsResponse> =
        api.getFollowRequests(fromTimestamp)
                .subscribeOn(Schedulers.io())

    /**
     * A blank query sends no search criteria; see toSearchUsersRequest.
     */
    fun getFollowers(
            userId: Long,
            fromId: Long?,
            searchQuery: String
    ): Single<FollowUsersResponse> = api.getFollowers(
            userId = userId,
            fromFollowId = fromId,
            request = searchQuery.toSearchUsersRequest()
    ).subscribeOn(Schedulers.io())

    fun getFollowings(
            userId: Long,
            fromId: Long?,
            searchQuery: String
    ): Single<FollowUsersResponse> = api.getFollowings(
            userId = userId,
            fromFollowId = fromId,
            request = searchQuery.toSearchUsersRequest()
    ).subscribeOn(Schedulers.io())

    /**
     * Pages hold at most 50 footprints. For the user's own list the mode is "visiting"; otherwise
     * no mode is sent.
     */
    fun getFootprints(page: Int, isSelf: Boolean): Single<List<Footprint>> = api.getFootprints(
            currentPage = page,
            limit = 50,
            mode = if (isSelf) "visiting" else null
    ).map { it.footprints }
            .subscribeOn(Schedulers.io())

    /**
     * Fetches the server time and builds a SignedRequest from the device's Android id, the API
     * key, that time and the shared key. Restore, update and phone-check requests then read its
     * uuid, apiKey, timestamp and signature.
     */
    fun getLoginSignedInfo(): Single<SignedRequest> {
        return api.getTimestamp()
            .subscribeOn(Schedulers.io())
            .map {
                SignedRequest(device.getAndroidId(), appConfig.apiKey, it.time, appConfig.sharedKey)
            }
    }

    /**
     * With the feature off, this fails at once with NotImplementedError.
     */
    fun getPhoneNumberCheckStatus(): Single<PhoneNumberState> {
        if (!featureConfig.isPhoneNumberCheckEnabled()) return Single.error(NotImplementedError())
        val currentPhoneNumber = currentUser?.mobileNumber.orEmpty()
        val state = PhoneNumberState(
            currentPhoneNumber,
            corePreferences.phoneNumberCheckRequired,
            corePreferences.phoneNumberCheckCompleted
        )
        // Answers from preferences without a network call when a number is stored and the saved
        // state allows calls.
        if (state.phoneNumber.isNotEmpty() && state.callAllowed) {
            return Single.just(state)
        }
        return commonApi.getPhoneNumberCheckRequests()
            .subscribeOn(Schedulers.io())
            .doOnError { e ->
                if (AppLog.logLevel >= 1) {
                    Log.e(AppLog.getTag(this), AppLog.withThreadName("getPhoneNumberCheckStatus $e"))
                }
            }
            .flatMap { requestsResponse ->
                val required = requestsResponse.required
                // SUCCESS marks the check completed and keeps the server's required flag. PENDING
                // goes to the identity service. Any other status gives required=false,
                // completed=false.
                when (requestsResponse.status) {
                    PhoneNumberCheckRequestsResponse.Status.SUCCESS -> {
                        Single.just(
                            PhoneNumberState(
                                currentPhoneNumber,
                                required,
                                true
                            )
                        )
                    }
                    PhoneNumberCheckRequestsResponse.Status.PENDING ->
                        userIdentityChecker.getOrCreateUser().flatMap {
                            // The number comes from the identity service's user, not the local
                            // one. A refresh request is signed and sent only when that number is
                            // non-empty.
                            val number = it.data?.attributes?.mobileNumber.orEmpty()
                            val withNumber =
                                PhoneNumberState(number, required, false)
                            if (withNumber.phoneNumber.isNotEmpty()) {
                                getLoginSignedInfo().flatMapCompletable { info ->
                                    commonApi.refreshPhoneNumberCheck(
                                        userIdentityChecker.auuid,
                                        info.uuid,
                                        info.apiKey,
                                        info.timestamp,
                                        info.signature
                                    )
                                }.andThen(Single.just(withNumber))
                            } else {
                                Single.just(withNumber)
                            }
                        }
                    else ->
                        Single.just(PhoneNumberState(currentPhoneNumber, false, false))
                }
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                // Runs on the main thread after each network answer, so the next call can take the
                // local shortcut above.
                corePreferences.phoneNumberCheckCompleted = it.callAllowed
                corePreferences.phoneNumberCheckRequired = it.smsAllowed
            }
    }

    /**
     * Success hands the returned id and token to doAfterLogin, so the result is the freshly loaded
     * profile rather than the login response.
     */
    fun loginWithEmail(email: String, password: String): Single<UserResponse> = api.loginWithEmail(
            LoginEmailUserRequest(
                    appConfig.apiKey,
                    email,
                    password,
                    device.getAndroidId()
            )
    )
            .subscribeOn(Schedulers.io())
            .flatMap { doAfterLogin(it.userId, it.accessToken) }

    /**
     * Sends a LINE token as an SNS login with the provider "line", then follows the same
     * doAfterLogin path as email login.
     */
    fun loginWithLine(accessToken: String): Single<UserResponse> = api.loginWithSns(
            LoginSnsUserRequest(
                    uuid = device.getAndroidId(),
                    app = appConfig.appNameForAppServer,
                    apiKey = appConfig.apiKey,
                    provider = "line",
                    accessToken = accessToken
            )
    )
            .subscribeOn(Schedulers.io())
            .flatMap { doAfterLogin(it.userId, it.accessToken) }

    /**
     * Runs the Twitter authorization first. Its token and secret, together with the app's consumer
     * key and secret, form the SNS login request.
     */
    fun loginWithTwitter(activity: Activity, twitterAuthClient: TwitterAuthClient): Single<UserResponse> {
        return TwitterLogin.authorize(twitterAuthClient, activity)
            .flatMap {
                api.loginWithSns(
                    LoginSnsUserRequest(
                        uuid = device.getAndroidId(),
                        app = appConfig.appNameForAppServer,
                        apiKey = appConfig.apiKey,
                        provider = "twitter",
                        consumerKey = appConfig.twitterConsumerKey,
                        consumerSecret = appConfig.twitterConsumerSecret,
                        accessToken = it.authToken.token,
                        accessTokenSecret = it.authToken.secret
                    )
                )
            }
            .subscribeOn(Schedulers.io())
            .flatMap { doAfterLogin(it.userId, it.accessToken) }
    }

    /**
     * Throws IllegalStateException when no user is stored. The callers below read it when they are
     * called, not on subscribe.
     */
    val requireCurrentUser: User
        get() = currentUser ?: throw IllegalStateException("Must be logged in")

    /**
     * Signs the request with fresh server time, then treats the restored account like a new login.
     */
    fun restoreUser(userId: Long): Single<UserResponse> {
        return getLoginSignedInfo().flatMap {
            api.restoreUser(userId, it.apiKey, it.uuid, it.timestamp, it.signature)

        }.flatMap {
            doAfterLogin(it.userId, it.accessToken)
        }
    }

    /**
     * False when nobody is logged in.
     */
    fun isPushNotificationEnabled(): Boolean = currentUser?.pushNotification == true

    /**
     * The Android id is read once, before the timestamp request, and used both in the signature
     * input and in the request.
     */
    fun reduceKentaPenalty(userId: Long): Completable {
        val uuid = device.getAndroidId()
        return api.getTimestamp()
            .map { it.time }
            .flatMapCompletable { timestamp ->
                val appVersion = appConfig.appVersion
                // The API key, uuid and server timestamp are concatenated and passed through
                // md5(). createUser builds its signedInfo the same way.
                val signedInfo = (appConfig.apiKey + uuid + timestamp).md5()
                // With serverName "x" and version "1.2", the signed string is "x_android/1.2",
                // keyed with appVersionKey.
                val signedVersion = "${appConfig.serverName}_android/$appVersion"
                    .hmacSha256(appConfig.appVersionKey)
                api.reduceKentaPenalty(userId, appVersion, timestamp, appConfig.apiKey, signedVersion, signedInfo, uuid)
            }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Returns false when there is no user, no birth date, or calculateAge gives null. Otherwise
     * the age is tested against 18 by isMinorAge.
     */
    fun isMinor(): Boolean {
        val birthDate = currentUser?.birthDate ?: return false
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return dateFormat.calculateAge(birthDate)?.isMinorAge() ?: return false
    }

    /**
     * Links LINE to the logged-in account, then reloads the profile so the stored user reflects
     * the link.
     */
    fun connectLineAccount(accessToken: String): Single<UserResponse> = api.connectAccountWithSns(
            LoginSnsUserRequest(
                    uuid = device.getAndroidId(),
                    app = appConfig.appNameForAppServer,
                    provider = "line",
                    accessToken = accessToken
            )
    )
            .andThen(refreshCurrentUser())
            .subscribeOn(Schedulers.io())

    /**
     * Same as connectLineAccount, but the Twitter token and secret come from an interactive
     * authorization first.
     */
    fun connectTwitterAccount(activity: Activity, twitterAuthClient: TwitterAuthClient): Single<UserResponse> {
        return TwitterLogin.authorize(twitterAuthClient, activity)
            .flatMapCompletable {
                api.connectAccountWithSns(
                    LoginSnsUserRequest(
                        uuid = device.getAndroidId(),
                        app = appConfig.appNameForAppServer,
                        provider = "twitter",
                        consumerKey = appConfig.twitterConsumerKey,
                        consumerSecret = appConfig.twitterConsumerSecret,
                        accessToken = it.authToken.token,
                        accessTokenSecret = it.authToken.secret
                    )
                )
            }
            .andThen(refreshCurrentUser())
    }

    /**
     * Uploads the avatar only when a file name is given. With none, uploadForms gets an empty list
     * and no icon name is sent.
     */
    fun createUser(
            nickname: String,
            gender: Int,
            age: Int,
            place: String?,
            biography: String?,
            profileIconFileName: String?
    ): Single<UserResponse> {
        val profileImage = listOfNotNull(
                profileIconFileName?.let {
                    UploadRequest(it, UploadRequest.UploadType.UserAvatar)
                }
        )

        return fileUploadInteractor.uploadForms(profileImage)
            .flatMap { imageFileNames ->
                api.getTimestamp().subscribeOn(Schedulers.io())
                    .flatMap {
                        // Signs the request with fresh server time and the same md5 and HMAC
                        // scheme as reduceKentaPenalty, then logs the new account in through
                        // doAfterLogin.
                        val timestamp = it.time
                        val apiKey = appConfig.apiKey
                        val uuid = device.getAndroidId()
                        val appVersion = appConfig.appVersion
                        api.createUser(
                            timestamp = timestamp,
                            apiKey = apiKey,
                            uuid = uuid,
                            signedInfo = (apiKey + uuid + timestamp).md5(),
                            app = appConfig.appNameForAppServer,
                            appVersion = appVersion,
                            signedVersion = "${appConfig.serverName}_android/$appVersion"
                                .hmacSha256(appConfig.appVersionKey),
                            nickname = nickname,
                            gender = gender,
                            age = age,
                            place = place,
                            biography = biography,
                            iconFilename = imageFileNames.firstOrNull()
                        )
                    }
                    .flatMap { doAfterLogin(it.userId, it.accessToken) }
                }
    }

    /**
     * The push token is sent with device type "android" and the device's OS version and app name.
     */
    fun registerPushToken(token: String): Completable = api.sendToken(
            token = token,
            deviceType = "android",
            uuid = device.getAndroidId(),
            osVersion = device.osVersion,
            appVersion = device.appName,
            app = appConfig.appNameForAppServer
    ).subscribeOn(Schedulers.io())

    /**
     * Both follow-request answers share one endpoint; only the action string "accept" or "reject"
     * differs.
     */
    fun acceptFollowRequest(userId: Long): Completable = api.respondToFollowRequest(userId, "accept")
            .subscribeOn(Schedulers.io())

    fun rejectFollowRequest(userId: Long): Completable = api.respondToFollowRequest(userId, "reject")
            .subscribeOn(Schedulers.io())

    /**
     * The footprint must carry a user; a null user throws before any request is made.
     */
    fun deleteFootprint(footprint: Footprint): Completable = api.deleteFootprint(
            userId = footprint.user!!.id,
            footprintId = footprint.id
    ).subscribeOn(Schedulers.io())

    /**
     * Needs a logged-in user with a uuid. Both are checked when the method is called, and if
     * either is missing it throws instead of returning an error stream.
     */
    fun requestPhoneCallCode(): Completable =
        userIdentityChecker.requestPhoneCallCode(requireCurrentUser.uuid!!)
            .subscribeOn(Schedulers.io())

    /**
     * Unlinks the given SNS provider, then reloads the profile.
     */
    fun disconnectSnsAccount(provider: String): Single<UserResponse> = api.disconnectAccountWithSns(provider)
            .andThen(refreshCurrentUser())
            .subscribeOn(Schedulers.io())

    fun requestPhoneSmsCode(): Completable =
        userIdentityChecker.requestPhoneSmsCode(requireCurrentUser.uuid!!)
            .subscribeOn(Schedulers.io())

    /**
     * The username branch and its nickname lookup are built when the method is called. It needs a
     * logged-in user with a nickname even though the update runs only after the email save
     * succeeds.
     */
    fun saveAccountWithEmail(
        email: String,
        username: String?,
        password: String,
        currentPassword: String?
    ): Single<UserResponse> {
        return api.saveAccountWithEmail(email, password, currentPassword)
            .subscribeOn(Schedulers.io())
            .andThen(username?.let {
                // Sends only the current nickname and the new username; every other field is
                // passed as null.
                updateUser(
                    nickname = requireCurrentUser.nickname!!,
                    gender = null,
                    username = it,
                    age = null,
                    place = null,
                    biography = null,
                    isPrivate = null,
                    profileIconFileName = null
                )
            } ?: refreshCurrentUser())
    }

    /**
     * The flag is sent as 1 or 0.
     */
    fun setAdditionalSettingEnabled(
        setting: NotificationSetting,
        enabled: Boolean
    ): Completable = api.setAdditionalSettingEnabled(setting.key, if (enabled) 1 else 0)
            .subscribeOn(Schedulers.io())

    /**
     * The reload skips the ID card check.
     */
    fun setAllNotificationsEnabled(enabled: Boolean): Single<UserResponse> = api
            .setAllNotificationsEnabled(if (enabled) 1 else 0)
            .andThen(refreshCurrentUser(skipIdCardCheck = true))
            .subscribeOn(Schedulers.io())

    /**
     * With Cassandra on, page only matters as 0 versus non-zero, because paging follows pagingId.
     * Page 0 clears it, the reply stores lastTimestamp, and page 1 or any later page continues
     * from that value.
     */
    fun getUserActivities(page: Int): Single<UserActivitiesResponse> {
        return if (corePreferences.isCassandraEnabled) {
            if (page == 0) {
                pagingId = null
            }
            cassandraApi.getUserActivities(appConfig.serverName, pagingId)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess {
                    pagingId = it.lastTimestamp
                }
        } else {
                // Without Cassandra, the page number is passed straight to the API.
                api.getV3Activities(page)
            }
    }

    /**
     * Reuses updateUser with the current nickname and only the private flag set, then drops the
     * reloaded profile.
     */
    fun setPrivateAccount(isPrivate: Boolean): Completable = updateUser(
            nickname = requireCurrentUser.nickname!!,
            gender = null,
            username = null,
            age = null,
            place = null,
            biography = null,
            isPrivate = isPrivate,
            profileIconFileName = null
    )
            .ignoreElement()
            .subscribeOn(Schedulers.io())

    /**
     * Picks the video or voice setting from isVideo, then reloads the profile without the ID card
     * check.
     */
    fun setIncomingCallAllowed(allowed: Boolean, isVideo: Boolean): Single<UserResponse> = setAdditionalSettingEnabled(
            if (isVideo) NotificationSetting.ALLOW_INCOMING_VIDEO_CALLS else NotificationSetting.ALLOW_INCOMING_VOICE_CALLS,
            allowed
    )
            .andThen(refreshCurrentUser(skipIdCardCheck = true))
            .subscribeOn(Schedulers.io())

    /**
     * Fails with a NullPointerException if the response has no settings.
     */
    fun getAdditionalSettings(): Single<AdditionalSettingsResponse.Settings> = api.getAdditionalSettings()
            .subscribeOn(Schedulers.io())
            .map { it.settings!! }

    /**
     * After the code is accepted, the profile is reloaded without the ID card check.
     */
    fun submitPhoneNumberCode(code: String): Single<UserResponse> = userIdentityChecker.submitPhoneNumberCode(
        requireCurrentUser.uuid!!,
        code
    )
            .subscribeOn(Schedulers.io())
            .andThen(refreshCurrentUser(skipIdCardCheck = true))

    /**
     * Gets the FCM token on the io scheduler and sends it to the server.
     */
    fun getAndRegisterPushToken(): Completable = getFcmToken()
            .subscribeOn(Schedulers.io())
            .flatMapCompletable { registerPushToken(it) }

    /**
     * The server call is made first. Only on completion is the cached followingsCount changed by
     * one, so 10 becomes 11 after a follow, and the user is stored again.
     */
    fun setFollowing(userId: Long, follow: Boolean): Completable {
        val action = if (follow) api.followUser(userId) else api.unfollowUser(userId)
        return action.subscribeOn(Schedulers.io())
                .doOnComplete {
                    val currentUser = requireCurrentUser
                    currentUser.followingsCount += if (follow) 1 else -1
                    dataStore.insert(currentUser)
                }
    }

    /**
     * A null status is saved as an empty string, together with the server's required flag.
     */
    fun getAndSaveIdCardCheckStatus(): Single<IdCardCheckRequestResponse> = api.getIdCardCheckRequest()
        .doOnSuccess {
            with(corePreferences) {
                idCardCheckStatus = it.status()?.value.orEmpty()
                idCardCheckRequired = it.required()
            }
        }

    /**
     * A null argument sends null for that field. nickname is always sent, so callers such as
     * setPrivateAccount pass the current one.
     */
    fun updateUser(
            nickname: String,
            gender: Gender?,
            username: String?,
            age: Int?,
            place: String?,
            biography: String?,
            isPrivate: Boolean?,
            profileIconFileName: String?
    ): Single<UserResponse> {
        val uploadRequest = listOfNotNull(
                profileIconFileName?.let {
                    UploadRequest(it, UploadRequest.UploadType.UserAvatar)
                }
        )
        return fileUploadInteractor.uploadForms(uploadRequest)
            .flatMapCompletable {
                // Uses the first uploaded name only when an icon was asked for.
                val avatarImageFileName = profileIconFileName?.let { _ -> it.firstOrNull() }

                getLoginSignedInfo()
                    .flatMapCompletable { signedInfo ->
                        api.updateUser(
                            nickname = nickname,
                            gender = gender?.code,
                            username = username,
                            age = age,
                            place = place,
                            biography = biography,
                            isPrivate = isPrivate,
                            iconFilename = avatarImageFileName,
                            uuid = signedInfo.uuid,
                            timestamp = signedInfo.timestamp,
                            apiKey = signedInfo.apiKey,
                            signedInfo = signedInfo.signature
                        )
                    }
            }.andThen(
                if (needToRequireIdCardCheck(age, gender)) {
                    // needToRequireIdCardCheck runs when updateUser is called, so it sees the user
                    // and preferences as they were before the update.
                    api.requestIdCardCheck(required = true, reason = "required_age_and_gender_matched")
                } else {
                    Completable.complete()
                }
            )
            .andThen(refreshCurrentUser())
    }

    /**
     * Both flags are cleared at call time, before subscription, so getPhoneNumberCheckStatus no
     * longer takes its local shortcut.
     */
    fun submitPhoneNumber(phoneNumber: String): Completable {
        corePreferences.apply {
            phoneNumberCheckCompleted = false
            phoneNumberCheckRequired = false
        }

        // Submits the number with the user's uuid, reloads the profile without the ID card check,
        // and drops both results.
        return userIdentityChecker.submitPhoneNumber2(phoneNumber, requireCurrentUser.uuid!!)
            .subscribeOn(Schedulers.io())
            .ignoreElement()
            .andThen(refreshCurrentUser(skipIdCardCheck = true))
            .ignoreElement()
    }

    /**
     * isCurrent is fixed when the method is called, against the id saved at that moment.
     */
    fun getUserProfile(userId: Long, skipIdCardCheck: Boolean = false): Single<UserResponse> {
        val isCurrent = userId == corePreferences.currentUserId
        return api.getUserProfile(userId)
                .doOnSuccess { response ->
                    // 現在ログイン中のユーザーの場合は、取得したプロフィール情報でデータベースを更新
                    if (isCurrent) {
                        response.user?.let { user ->
                            user.twitterId = response.twitterId
                            user.lineConnected = response.lineConnected
                            user.email = response.email
                            user.pushNotification = response.pushNotification
                            user.banned = response.banned
                            user.phoneOn = response.phoneOn
                            user.videoOn = response.videoOn
                            user.uuid = response.uuid
                            user.birthDate = response.birthDate
                            dataStore.insert(user)
                            // Blocks the io thread until the ID card status is refreshed, ignoring
                            // its errors, so subscribers get the profile only after that.
                            // refreshIdCardCheckStatus reloads with skipIdCardCheck=true, which
                            // keeps this branch from running again.
                            if (featureConfig.isIdCardCheckEnabled && !skipIdCardCheck && user.birthDate == null) {
                                refreshIdCardCheckStatus().onErrorComplete().blockingAwait()
                            }
                        }
                    }
                }
                .subscribeOn(Schedulers.io())
    }

    /**
     * Turns the Firebase token task into a Single. Success emits the token, while failure and
     * cancellation both end in an error.
     */
    private fun getFcmToken(): Single<String> {
        return Single.create { emitter ->
            FirebaseMessaging.getInstance().token
                    .addOnSuccessListener {
                        // The token itself is logged only at log level 2 or higher.
                        if (AppLog.logLevel >= 2) {
                            Log.d(AppLog.getTag(this), AppLog.withThreadName("Fcm token: $it"))
                        }
                        emitter.onSuccess(it)
                    }
                    .addOnFailureListener {
                        if (AppLog.logLevel >= 1) {
                            Log.e(AppLog.getTag(this), AppLog.withThreadName("Failed to get fcm token, error: ${it.message}"))
                        }
                        emitter.onError(it)
                    }
                    .addOnCanceledListener {
                        val errorMsg = "Getting fcm token action has been canceled"
                        if (AppLog.logLevel >= 1) {
                            Log.e(AppLog.getTag(this), AppLog.withThreadName(errorMsg))
                        }
                        // A cancelled task has no exception of its own, so one is made from the
                        // message.
                        emitter.onError(Throwable(errorMsg))
                    }
        }
    }

    /**
     * Runs in order: empty the store, reset preferences, delete the FCM token, then notify logout
     * subscribers.
     */
    private fun clearUserData() {
        dataStore.clear()
        corePreferences.resetPreferencesWithBackup()
        FirebaseMessaging.getInstance().deleteToken()
        logoutEventsSubject.onNext(Unit)
    }

    /**
     * Runs clearUserData on the io scheduler, with no server call.
     */
    fun logoutUser(): Completable = Completable.fromAction(::clearUserData).subscribeOn(Schedulers.io())

    /**
     * Lists the accounts the server links to this device's Android id.
     */
    fun getUsersFromUuid(): Single<List<User>> {
        return api.getUsersFromUuid(device.getAndroidId())
            .map { it.users }
            .subscribeOn(Schedulers.io())
    }

    /**
     * Without a birth date at the identity service, it only fetches and saves the check status.
     */
    private fun refreshIdCardCheckStatus(): Completable =
        userIdentityChecker.getOrCreateUser()
            .flatMap<Any> { userResponse ->
                if (userResponse.data?.attributes?.birthDate != null) {
                    // 生年月日が登録済みなら、サーバー側の状態を更新してからユーザー情報を再取得
                    api.refreshIdCardCheckStatus(userIdentityChecker.auuid)
                        .andThen(refreshCurrentUser(skipIdCardCheck = true))
                } else {
                    // Its response is only there for the flatMap type; toCompletable drops it.
                    getAndSaveIdCardCheckStatus()
                }
            }
            .toCompletable()

    /**
     * True for a signed-in user without a birth date whom the server requires or forces to pass
     * the ID card check.
     */
    fun needsIdCardCheck(): Boolean {
        if (!featureConfig.isIdCardCheckEnabled) return false
        val user = currentUser ?: return false
        return user.birthDate == null && (corePreferences.idCardCheckRequired || corePreferences.isIdCardCheckForced)
    }

    /**
     * True only when the feature is on, the user has no birth date, the check is not already
     * required, and both the age and the gender are in the stored lists. Example: age 20 and a
     * gender from the gender list give true if 20 is in the age list.
     */
    fun needToRequireIdCardCheck(age: Int?, gender: Gender?): Boolean {
        if (!featureConfig.isIdCardCheckEnabled) return false
        val birthday = currentUser?.birthDate
        if (birthday != null) return false
        if (corePreferences.idCardCheckRequired) return false
        if (!corePreferences.idCardCheckRequiredAges.contains(age)) return false
        if (!corePreferences.idCardCheckRequiredGenders.contains(gender)) return false

        return true
    }

    /**
     * Waits 500 ms, then reads currentUserId inside flatMap. The id is therefore taken when the
     * timer fires, which lets doAfterLogin reload the user it has just saved.
     */
    private fun refreshCurrentUser(skipIdCardCheck: Boolean = false): Single<UserResponse> {
        return Single.timer(500, TimeUnit.MILLISECONDS).flatMap {
            getUserProfile(corePreferences.currentUserId, skipIdCardCheck)
        }
    }

    /**
     * The previous user's data is cleared first, and only then are the new id and token stored.
     * Push registration errors are ignored so that login still succeeds, and the final profile
     * load fills the store.
     */
    private fun doAfterLogin(userId: Long, accessToken: String): Single<UserResponse> {
        return Completable.fromCallable {
            clearUserData()
            corePreferences.currentUserId = userId
            corePreferences.accessToken = accessToken
            loginEventsSubject.onNext(Unit)
        }
            .andThen(getAndRegisterPushToken().onErrorComplete())
            .andThen(refreshCurrentUser())
    }

    /**
     * A blank query, such as "" or "  ", gives null criteria; "abc" is sent as criteria "abc".
     */
    private fun String.toSearchUsersRequest(): SearchUsersRequest = SearchUsersRequest(
            SearchUsersRequest.SearchCriteria(this).takeUnless { isBlank() }
    )

    /**
     * Under 18 counts as minor: 17 gives true, 18 gives false.
     */
    fun Int.isMinorAge(): Boolean = this < 18

    /**
     * An age of 18 or over.
     */
    fun isValidAge(age: Int): Boolean = !age.isMinorAge()

    /**
     * A banned user's requests are refused, so nothing is refreshed for them.
     */
    val isRefreshRestricted: Boolean
        get() = currentUser?.banned == true
}
