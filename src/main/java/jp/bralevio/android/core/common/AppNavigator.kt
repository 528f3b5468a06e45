/*
 * Builds intents for the app's screens and starts them through the inherited goIntent, from either
 * a hosting fragment or an activity. Most screens are either a dedicated activity or a fragment
 * class name wrapped in SingleFragmentActivity.Args, with screen arguments attached by
 * putArgsToIntent. An IntentFactory supplies the login, main and fallback intents and may replace
 * the others it declares. FeatureConfig flags choose between old and new call and settings
 * screens, and they are read again on every call. Methods that take an ActivityRequest hand it to
 * goIntent with the intent, while showCalls and showUsers add a dialog fragment instead of
 * starting an activity.
 */
package jp.bralevio.android.core.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.provider.Settings
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import app.navigation.AppLog
import app.navigation.ActivityNavigator
import app.navigation.IntentFactory as CommonIntents
import app.navigation.argsFromIntent
import app.navigation.attachArgs
import app.navigation.putArgsToIntent
import app.navigation.toRealmJson
import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.R
import jp.bralevio.android.core.additionalsetting.presenter.ListFragment
import jp.bralevio.android.core.call.AccessModeFragment
import jp.bralevio.android.core.call.CallSettingsFragment
import jp.bralevio.android.core.call.CallsDialogFragment
import jp.bralevio.android.core.call.GroupVideoCallActivity
import jp.bralevio.android.core.call.GroupVoiceCallActivity
import jp.bralevio.android.core.call.OldVoiceActivity
import jp.bralevio.android.core.call.VideoActivity
import jp.bralevio.android.core.call.VoiceActivity
import jp.bralevio.android.core.call.bgm.BgmSettingsFragment
import jp.bralevio.android.core.call.invite.InviteFragment
import jp.bralevio.android.core.chat.ChatActivity
import jp.bralevio.android.core.follow.FollowUsersFragment
import jp.bralevio.android.core.followrequest.FollowRequestsActivity
import jp.bralevio.android.core.hashtag.HashtagActivity
import jp.bralevio.android.core.intro.IntroFragment
import jp.bralevio.android.core.matchcall.MatchCallActivity
import jp.bralevio.android.core.matchcall.OldMatchCallActivity
import jp.bralevio.android.core.model.Post
import jp.bralevio.android.core.model.UserWrapper
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.newsetting.account.AccountSettingsActivity
import jp.bralevio.android.core.phonenumbercheck.PhoneNumberCheckActivity
import jp.bralevio.android.core.phonenumbercheck.PhoneNumberCheckStatusActivity
import jp.bralevio.android.core.phonenumbercheck.PhoneNumberCheckSubmitActivity
import jp.bralevio.android.core.post.CreatePostActivity
import jp.bralevio.android.core.post.ImageViewModel
import jp.bralevio.android.core.post.ShowSelectedImagesActivity
import jp.bralevio.android.core.post.ShowSelectedImagesFragment
import jp.bralevio.android.core.profile.ImageViewerActivity
import jp.bralevio.android.core.profile.ProfileFragment
import jp.bralevio.android.core.properties.PropertiesFragment
import jp.bralevio.android.core.report.ReportActivity
import jp.bralevio.android.core.rule.RulesActivity
import jp.bralevio.android.core.setting.LanguageSettingsActivity
import jp.bralevio.android.core.setting.SettingsActivity
import jp.bralevio.android.core.setting.block.BlockingActivity
import jp.bralevio.android.core.setting.login.AccountEditActivity
import jp.bralevio.android.core.setting.login.AccountInputActivity
import jp.bralevio.android.core.setting.login.AccountInputFragment
import jp.bralevio.android.core.setting.login.AccountTakeoverActivity
import jp.bralevio.android.core.setting.profile.ProfileSettingsActivity
import jp.bralevio.android.core.settingsmenu.InquiryFragment
import jp.bralevio.android.core.notification.settings.NotificationSettingsFragment
import jp.bralevio.android.core.searchcondition.SearchConditionSettingsFragment
import jp.bralevio.android.core.timeline.CallTimelineTabFragment
import jp.bralevio.android.core.timeline.ConversationActivity
import jp.bralevio.android.core.vip.VipActivity
import jp.bralevio.common.view.isPackageInstalled

/** Opens the app's screens from an activity or a fragment. */
class AppNavigator : ActivityNavigator {

    /**
     * Set once in either constructor and never reassigned; nothing here validates them.
     */
    private val appConfig: AppConfig
    private val featureConfig: FeatureConfig
    /**
     * All intents that an app variant may customize go through this factory, so overriding a
     * factory method changes only the navigator methods that call it.
     */
    private val intents: IntentFactory

    /**
     * Fragment-hosted form: the base class gets the fragment, so showCalls and showUsers can
     * attach dialogs to its child fragment manager.
     */
    constructor(
        intents: IntentFactory,
        appConfig: AppConfig,
        featureConfig: FeatureConfig,
        fragment: Fragment
    ) : super(fragment) {
        this.appConfig = appConfig
        this.featureConfig = featureConfig
        this.intents = intents
    }

    /**
     * Activity-hosted form: with no fragment, dialogs fall back to the activity's
     * supportFragmentManager.
     */
    constructor(
        intents: IntentFactory,
        appConfig: AppConfig,
        featureConfig: FeatureConfig,
        activity: FragmentActivity
    ) : super(activity) {
        this.appConfig = appConfig
        this.featureConfig = featureConfig
        this.intents = intents
    }

    /**
     * Passed to getMainIntent to pick the starting tab; openMain defaults to HOME.
     */
    enum class MainTab { HOME, FOOTPRINT, ACTIVITY }

    /** Provides concrete Intents for app-level navigation. */
    interface IntentFactory {
        /**
         * forResult is true only from openLoginForResult, which also passes a request to goIntent,
         * so an implementation can build a different intent for the result flow.
         */
        fun loginIntent(context: Context, forResult: Boolean): Intent
        /**
         * Defaults to null, which makes optional() do nothing unless a factory overrides this.
         */
        fun optionalIntent(context: Context): Intent? = null
        fun getMainIntent(context: Context, tab: MainTab = MainTab.HOME): Intent
        fun fallbackIntent(context: Context): Intent

        /**
         * The flag alone selects the activity: true gives the group video screen, false the group
         * voice screen, with no extras attached.
         */
        fun groupCallIntent(context: Context, isGroupVideo: Boolean): Intent {
            return if (isGroupVideo) {
                Intent(context, GroupVideoCallActivity::class.java)
            } else {
                Intent(context, GroupVoiceCallActivity::class.java)
            }
        }
        
        fun profileIntent(
            context: Context,
            featureConfig: FeatureConfig,
            userId: Long,
            role: Long?
        ): Intent {
            // Hosts ProfileFragment inside SingleFragmentActivity by class name; userId and role,
            // which may be null, travel in ProfileFragment.Args.
            return Intent(context, SingleFragmentActivity::class.java).putArgsToIntent(
                SingleFragmentActivity.Args(
                    ProfileFragment::class.java.name, false, ProfileFragment.Args(userId, role, false)
                )
            )
        }
        
        fun conversationIntent(context: Context, otherId: Long): Intent {
            return ConversationActivity.createIntent(context, otherId)
        }
        
        fun getChatIntent(context: Context, roomId: Long, deepLink: Boolean = false): Intent {
            // deepLink defaults to false, so chat() always opens the room as a non-deep-link.
            return Intent(context, jp.bralevio.android.core.chat.ChatActivity::class.java)
                .putArgsToIntent(jp.bralevio.android.core.chat.ChatActivity.Args(roomId, deepLink))
        }
        
        fun followUsersIntent(context: Context, followers: Boolean, user: User?): Intent {
            // A null user sends a null JSON value, because the safe call skips toRealmJson.
            return Intent(context, SingleFragmentActivity::class.java).putArgsToIntent(
                SingleFragmentActivity.Args(
                    FollowUsersFragment::class.java.name,
                    false,
                    FollowUsersFragment.Args(followers, user?.toRealmJson())
                )
            )
        }
        
        fun followRequestsIntent(context: Context): Intent {
            return Intent(context, FollowRequestsActivity::class.java)
        }
    }

    /**
     * start is the index of the first image to show, 0 by default; the list is passed as is, so an
     * empty list or an out-of-range start is left to ImageViewerActivity.
     */
    fun imageViewer(list: List<String>, start: Int = 0, share: Boolean = false) {
        val args = ImageViewerActivity.Args(list, start, share)
        goIntent(Intent(activity, ImageViewerActivity::class.java).putArgsToIntent(args), null, false)
    }

    /**
     * Only the URL is set; the two null fields leave out the title and menu resources that faq()
     * and termsOfUse() supply.
     */
    fun openWeb(url: String) {
        goIntent(
            Intent(activity, WebActivity::class.java).putArgsToIntent(
                WebActivity.Args(
                    url, null, null
                )
            ), null, false
        )
    }

    fun openLogin() {
        goIntent(intents.loginIntent(activity, false), null)
    }

    /**
     * Same login intent as openLogin but built with forResult true and sent with the caller's
     * request, so the result comes back under that request.
     */
    fun openLoginForResult(activityRequest: ActivityRequest) {
        goIntent(intents.loginIntent(activity, true), activityRequest)
    }

    fun openMatchCall() {
        // Read on each call, so changing the flag takes effect on the next open without recreating
        // the navigator.
        val targetActivity = if (featureConfig.newCallEnabled) {
            MatchCallActivity::class.java
        } else {
            OldMatchCallActivity::class.java
        }
        goIntent(Intent(activity, targetActivity), null, false)
    }

    fun openProperties() {
        goIntent(
            Intent(activity, SingleFragmentActivity::class.java).putArgsToIntent(
                SingleFragmentActivity.Args(
                    PropertiesFragment::class.java.name, false, null
                )
            ), null, false
        )
    }

    fun openAccountEdit() {
        goIntent(Intent(activity, AccountEditActivity::class.java), null, false)
    }

    fun openProfileSettings() {
        goIntent(Intent(activity, ProfileSettingsActivity::class.java), null, false)
    }

    fun openLanguageSettings() {
        goIntent(
            Intent(
                activity, LanguageSettingsActivity::class.java
            ), null, false
        )
    }

    fun openProfile(userId: Long, role: Long? = null) {
        // Goes through the factory rather than building the intent here, so a factory override of
        // profileIntent changes every profile opened from this class.
        goIntent(intents.profileIntent(activity, featureConfig, userId, role))
    }

    fun openAudioPicker() {
        // A system pick on external audio media; the chosen item's result is tied to AUDIO_PICK,
        // so the caller must handle that request.
        goIntent(
            Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI),
            ActivityRequest.AUDIO_PICK
        )
    }

    /**
     * The report arguments come from both the user and the post, and requestCode lets the caller
     * react when the report screen returns.
     */
    fun openReportPost(user: User, post: Post, requestCode: ActivityRequest) {
        goIntent(
            Intent(
                activity, ReportActivity::class.java
            ).apply { ReportActivity.Args.fromUserAndPost(user, post).let { putArgsToIntent(it) } },
            requestCode,
            false
        )
    }

    /**
     * Same screen as openReportPost with arguments built from the user alone; the request defaults
     * to null.
     */
    fun openReportUser(user: User, request: ActivityRequest? = null) {
        goIntent(
            Intent(activity, ReportActivity::class.java)
                .apply { ReportActivity.Args.fromUser(user).let { putArgsToIntent(it) } }, request, false
        )
    }

    /**
     * The posts are serialized with toRealmJson into the dialog's arguments together with the
     * start position.
     */
    fun showCalls(list: List<Post>, position: Int) {
        val dialog = CallsDialogFragment().attachArgs(
            CallsDialogFragment.Args(
                list.toRealmJson(),
                position
            )
        )
        // Prefer the hosting fragment's child manager, else the activity's.
        val manager: FragmentManager = fragment?.childFragmentManager ?: activity.supportFragmentManager
        // commitAllowingStateLoss lets the add go through after the host has saved its state
        // instead of throwing. Any other failure is caught, so the dialog is simply not shown. The
        // tag is the class name, and add does not reject a tag already in use, so calling this
        // twice adds two dialogs.
        runCatching {
            manager.beginTransaction().add(dialog, CallsDialogFragment::class.java.name).commitAllowingStateLoss()
        }.onFailure {
            // Failures are logged only when AppLog.logLevel is at least 1; otherwise they are
            // dropped silently.
            if (AppLog.logLevel >= 1) {
                Log.e(AppLog.getTag(dialog), AppLog.withThreadName("showAllowingStateLoss error $it"))
            }
        }
    }

    /**
     * Same flow as showCalls, with the user wrappers serialized into UserWrappersDialogFragment's
     * arguments.
     */
    fun showUsers(list: List<UserWrapper>, position: Int) {
        val dialog = UserWrappersDialogFragment().attachArgs(
            UserWrappersDialogFragment.Args(
                list.toRealmJson(),
                position
            )
        )
        // Prefer the hosting fragment's child manager, else the activity's.
        val manager: FragmentManager = fragment?.childFragmentManager ?: activity.supportFragmentManager
        runCatching {
            manager.beginTransaction().add(dialog, UserWrappersDialogFragment::class.java.name).commitAllowingStateLoss()
        }.onFailure {
            if (AppLog.logLevel >= 1) {
                Log.e(AppLog.getTag(dialog), AppLog.withThreadName("showAllowingStateLoss error $it"))
            }
        }
    }

    fun browser(url: String) {
        // Any exception from building or starting the browser intent is swallowed with no log, so
        // the caller cannot tell that nothing opened.
        runCatching {
            goIntent(CommonIntents.browserIntent(activity, url))
        }
    }

    fun review(shareUrl: String) {
        // The share text resource takes the app name as its format argument.
        val text = activity.getString(
            R.string.core_review_share_text,
            activity.getString(R.string.core_app_name)
        )
        // The URL goes after a blank line: text T and URL U give T, two newlines, then U. The
        // chooser title is the literal Share, not a resource.
        goIntent(Intent.createChooser(CommonIntents.shareTextIntent("$text\n\n$shareUrl"), "Share"))
    }

    fun openYay() {
        // Launches the other app when its package is installed; otherwise it sends the user to
        // that package's store page.
        if (isYayInstalled) {
            activity.startActivity(
                activity.packageManager.getLaunchIntentForPackage(
                    "jp.bralevio.yay"
                )
            )
        } else {
            goAppInStore("jp.bralevio.yay")
        }
    }

    /**
     * Reads the FAQ address from AppConfig and titles the page with core_faq, with no menu item.
     */
    fun faq() {
        goIntent(
            Intent(activity, WebActivity::class.java).putArgsToIntent(
                WebActivity.Args(
                    appConfig.faqUrl, R.string.core_faq, null
                )
            ), null, false
        )
    }

    /**
     * goTermsOfUse and goTermsOfService open the same page with no request, so neither gets the
     * acceptance result.
     */
    fun goTermsOfUse() = termsOfUse()

    fun goTermsOfService() = termsOfUse()

    /**
     * Plain string concatenation, so baseUrl must already end with a path separator; for example,
     * a base ending in a slash yields that base followed by privacy.
     */
    fun goPrivacyPolicy() = openWeb(appConfig.baseUrl + "privacy")

    fun goTransactionAct() = openWeb(appConfig.baseUrl + "transaction_act")

    /**
     * The menu item of the page is the acceptance: the screen then finishes with RESULT_OK, which
     * comes back under request.
     */
    fun termsOfUse(request: ActivityRequest? = null) {
        // core_ok is passed as the menu label that serves as the acceptance described above.
        goIntent(
            Intent(activity, WebActivity::class.java).putArgsToIntent(
                WebActivity.Args(
                    appConfig.baseUrl + "terms", R.string.common_terms_of_use, R.string.core_ok
                )
            ), request, false
        )
    }

    /**
     * Builds the same intent as IntentFactory.followUsersIntent directly, so a factory override of
     * that method does not affect this path.
     */
    fun follows(isFollows: Boolean, user: User?) {
        goIntent(
            Intent(activity, SingleFragmentActivity::class.java).putArgsToIntent(
                SingleFragmentActivity.Args(
                    FollowUsersFragment::class.java.name,
                    false,
                    FollowUsersFragment.Args(isFollows, user?.toRealmJson())
                )
            ), null, false
        )
    }

    /**
     * Queried again on every read, so it reflects installs or removals made while the screen is
     * open.
     */
    val isYayInstalled: Boolean get() = activity.isPackageInstalled("jp.bralevio.yay")

    fun notificationsSettings() {
        goIntent(
            Intent(activity, SingleFragmentActivity::class.java).putArgsToIntent(
                SingleFragmentActivity.Args(
                    NotificationSettingsFragment::class.java.name, false, null
                )
            ), null, false
        )
    }

    fun himaUsers() {
        goIntent(
            Intent(activity, SingleFragmentActivity::class.java).putArgsToIntent(
                SingleFragmentActivity.Args(
                    jp.bralevio.android.core.himausers.UserListFragment::class.java.name, false, null
                )
            ), null, false
        )
    }

    fun accessModeSettings() {
        goIntent(
            Intent(activity, SingleFragmentActivity::class.java).putArgsToIntent(
                SingleFragmentActivity.Args(
                    AccessModeFragment::class.java.name, false, null
                )
            ), null, false
        )
    }

    fun settings() {
        // With the new-settings flag this opens the same InquiryFragment screen as inquiry();
        // otherwise it opens the older SettingsActivity.
        if (featureConfig.newSettingsEnabled) {
            goIntent(
                Intent(activity, SingleFragmentActivity::class.java).putArgsToIntent(
                    SingleFragmentActivity.Args(
                        InquiryFragment::class.java.name, false, null
                    )
                ), null, false
            )
        } else {
            goIntent(Intent(activity, SettingsActivity::class.java), null, false)
        }
    }

    fun searchCondition() {
        goIntent(
            Intent(activity, SingleFragmentActivity::class.java).putArgsToIntent(
                SingleFragmentActivity.Args(
                    SearchConditionSettingsFragment::class.java.name, false, null
                )
            ), null, false
        )
    }

    fun inquiry() {
        goIntent(
            Intent(activity, SingleFragmentActivity::class.java).putArgsToIntent(
                SingleFragmentActivity.Args(
                    InquiryFragment::class.java.name, false, null
                )
            ), null, false
        )
    }

    fun videoCall() {
        goIntent(
            Intent(activity, VideoActivity::class.java), null, false
        )
    }

    fun voiceCall() {
        // Uses the same flag as openMatchCall, so voice calls and match calls switch between old
        // and new screens together.
        val targetActivity = if (featureConfig.newCallEnabled) {
            VoiceActivity::class.java
        } else {
            OldVoiceActivity::class.java
        }
        goIntent(
            Intent(activity, targetActivity), null, false
        )
    }

    /**
     * isCall defaults to false and is the only argument passed to BgmSettingsFragment.
     */
    fun bgmSettings(isCall: Boolean = false) {
        goIntent(
            Intent(activity, SingleFragmentActivity::class.java).putArgsToIntent(
                SingleFragmentActivity.Args(
                    BgmSettingsFragment::class.java.name,
                    false,
                    BgmSettingsFragment.Args(isCall)
                )
            ), null, false
        )
    }

    fun vip() {
        goIntent(Intent(activity, VipActivity::class.java), null, false)
    }

    fun rules() {
        goIntent(Intent(activity, RulesActivity::class.java), null, false)
    }

    fun blocking() {
        goIntent(Intent(activity, BlockingActivity::class.java), null, false)
    }

    /**
     * Takes no arguments; the outcome returns under req.
     */
    fun phoneNumberCheck(req: ActivityRequest) {
        goIntent(
            Intent(activity, PhoneNumberCheckActivity::class.java), req, false
        )
    }

    /**
     * The country code is passed through unchecked, and the submit screen reports back under req.
     */
    fun phoneNumberCheckSubmit(countryCode: String, req: ActivityRequest) {
        goIntent(
            Intent(activity, PhoneNumberCheckSubmitActivity::class.java).putArgsToIntent(
                PhoneNumberCheckSubmitActivity.Args(countryCode)
            ), req, false
        )
    }

    fun phoneNumberCheckStatus(phoneNumber: String) {
        goIntent(
            Intent(activity, PhoneNumberCheckStatusActivity::class.java).putArgsToIntent(
                PhoneNumberCheckStatusActivity.Args(phoneNumber)
            ), null, false
        )
    }

    /**
     * The arguments are AccountInputFragment.Args even though the intent targets
     * AccountInputActivity, so that activity must read the fragment's argument type.
     */
    fun accountInput(mode: AccountInputFragment.Mode) {
        goIntent(
            Intent(
                activity, AccountInputActivity::class.java
            ).putArgsToIntent(
                AccountInputFragment.Args(mode)
            ), null, false
        )
    }

    fun chat(roomId: Long) {
        goIntent(intents.getChatIntent(activity, roomId))
    }

    /**
     * Without a post an empty string is sent instead of JSON, so CreatePostActivity always
     * receives an Args value.
     */
    fun createPost(mentionArgs: Post? = null) {
        goIntent(
            Intent(activity, CreatePostActivity::class.java)
                .putArgsToIntent(
                    CreatePostActivity.Args(
                        mentionArgs?.toRealmJson() ?: ""
                    )
                ), null, false
        )
    }

    fun firstPostHashTag() {
        // The extra key comes from AppConfig rather than a constant, so the receiver must read it
        // with the same configured key; the value is a fixed hashtag text.
        goIntent(
            Intent(
                activity, HashtagActivity::class.java
            ).putExtra(
                appConfig.deepLinkSchemeHashtag, "\u521d\u3081\u3066\u306e\u6295\u7a3f"
            )
        )
    }

    /**
     * The factory decides which activity and tab extras represent the target.
     */
    fun openMain(target: MainTab = MainTab.HOME) {
        goIntent(intents.getMainIntent(activity, target))
    }

    /**
     * The images travel as ShowSelectedImagesFragment.Args, and imagesFromIntent in the companion
     * reads them back.
     */
    fun showSelectedImages(list: List<ImageViewModel>, requestCode: ActivityRequest) {
        goIntent(
            Intent(
                activity, ShowSelectedImagesActivity::class.java
            ).putArgsToIntent(
                ShowSelectedImagesFragment.Args(list)
            ), requestCode, false
        )
    }

    fun optional() {
        // Starts nothing when the factory returns null.
        intents.optionalIntent(activity)?.let { goIntent(it) }
    }

    fun sideMenu() {
        goIntent(
            Intent(
                activity, SingleFragmentActivity::class.java
            ).putArgsToIntent(
                SingleFragmentActivity.Args(
                    ListFragment::class.java.name, false, null
                )
            ), null, false
        )
    }

    fun conversation(otherId: Long) {
        goIntent(intents.conversationIntent(activity, otherId))
    }

    /**
     * Builds the intent directly rather than through IntentFactory.followRequestsIntent, so an
     * override there is not used here.
     */
    fun followRequests() {
        goIntent(Intent(activity, FollowRequestsActivity::class.java), null, false)
    }

    /**
     * Defaults to this app's own package; openYay passes another package name.
     */
    fun goAppInStore(packageName: String = activity.packageName) {
        goIntent(CommonIntents.appInStore(activity, packageName))
    }

    fun goAppSettings() {
        goIntent(CommonIntents.appSettingsIntent(activity))
    }

    /**
     * The package URI points the system overlay-permission page at this app's own entry.
     */
    fun openOverlayPermission() {
        goIntent(
            Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:${activity.packageName}")
            )
        )
    }

    fun openGroupCall(isGroupVideo: Boolean) {
        goIntent(intents.groupCallIntent(activity, isGroupVideo))
    }

    /**
     * Two different SettingsFragment classes are used here and in otherSettings; the full names
     * keep them apart.
     */
    fun openSettingsMenu() {
        goIntent(
            Intent(activity, SingleFragmentActivity::class.java).putArgsToIntent(
                SingleFragmentActivity.Args(
                    jp.bralevio.android.core.settingsmenu.fragment.SettingsFragment::class.java.name,
                    false,
                    null
                )
            ), null, false
        )
    }

    fun otherSettings() {
        goIntent(
            Intent(activity, SingleFragmentActivity::class.java).putArgsToIntent(
                SingleFragmentActivity.Args(
                    jp.bralevio.android.core.settings.SettingsFragment::class.java.name, false, null
                )
            ), null, false
        )
    }

    fun openFallback() {
        goIntent(intents.fallbackIntent(activity))
    }

    fun openCallSettings() {
        goIntent(
            Intent(activity, SingleFragmentActivity::class.java).putArgsToIntent(
                SingleFragmentActivity.Args(
                    CallSettingsFragment::class.java.name, false, null
                )
            ), null, false
        )
    }

    fun invite() {
        goIntent(
            Intent(activity, SingleFragmentActivity::class.java).putArgsToIntent(
                SingleFragmentActivity.Args(InviteFragment::class.java.name, false, null)
            ), null, false
        )
    }

    /**
     * pageIndex selects the initial tab of CallTimelineTabFragment and is not range-checked here.
     */
    fun callTimeline(pageIndex: Int) {
        goIntent(
            Intent(activity, SingleFragmentActivity::class.java).putArgsToIntent(
                SingleFragmentActivity.Args(
                    CallTimelineTabFragment::class.java.name,
                    false,
                    CallTimelineTabFragment.Args(pageIndex)
                )
            ), null, false
        )
    }

    fun intro() {
        goIntent(
            Intent(activity, SingleFragmentActivity::class.java).putArgsToIntent(
                SingleFragmentActivity.Args(
                    IntroFragment::class.java.name, false, null
                )
            ), null, false
        )
    }

    fun accountSettings() {
        goIntent(
            Intent(
                activity,
                AccountSettingsActivity::class.java
            ), null, false
        )
    }

    /**
     * Uses raw extras keyed warning and save rather than an Args object, so the activity must read
     * exactly those keys; both default to false.
     */
    fun accountTakeover(shouldShowWarning: Boolean = false, shouldSave: Boolean = false) {
        goIntent(
            Intent(activity, AccountTakeoverActivity::class.java)
                .putExtra("warning", shouldShowWarning)
                .putExtra("save", shouldSave)
        )
    }

    companion object {
        /**
         * The cast throws ClassCastException unless the intent carries
         * ShowSelectedImagesFragment.Args, as intents built by showSelectedImages do.
         */
        fun imagesFromIntent(intent: Intent): List<ImageViewModel> =
            (intent.argsFromIntent() as ShowSelectedImagesFragment.Args).images
    }
}
