/*
 * Opens every screen AppNavigator can start from a MainActivity host and collects what fails
 * instead of stopping at the first failure. Activity screens are checked by the open helper: the
 * navigator call must start an intent that resolves in the manifest, and the activity must set up
 * and idle without throwing. Dialog fragments must end with a view, and calls to other apps need
 * only start an intent. All checks share the failures list, which is asserted empty at the end.
 */
package com.elvinix.partychat

import android.app.Activity
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import com.elvinix.partychat.main.MainActivity
import jp.bralevio.android.core.chat2.ChatRoomInteractor
import jp.bralevio.android.core.common.ActivityRequest
import jp.bralevio.android.core.common.AppNavigator
import jp.bralevio.android.core.model.Post
import jp.bralevio.android.core.model.UserWrapper
import jp.bralevio.android.core.model.realm.ConferenceCall
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.post.ImageViewModel
import jp.bralevio.android.core.setting.login.AccountInputFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer

/** Every screen AppNavigator opens starts (class, manifest entry, Koin bindings, resources). */
@RunWith(RobolectricTestRunner::class)
class NavigatorScreensTest {
    /**
     * Filled by both the test body and open, and checked once at the end.
     */
    private val failures = mutableListOf<String>()

    @Test
    fun everyNavigatorScreenOpens() {
        signIn(newUser("me"))
        val other = newUser("other")
        val host = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // A model User copied from the server user, for navigator calls that take a User.
        val user = User().apply { id = other.id; nickname = other.nickname }
        val post = Post(id = 1, text = "hello", user = user)
        // An active voice call with this user as its only member, for the showCalls dialog.
        val callPost = Post(id = 2, text = "call", user = user, conferenceCall = ConferenceCall().apply {
            id = 3; callType = ConferenceCall.CALL_TYPE_VOICE; active = true; conferenceCallUsers = listOf(user); conferenceCallUsersCount = 1
        })
        val roomId = inject<ChatRoomInteractor>().createChatRoom(other.id, null).await().id
        // The host plays no sound: Robolectric's media player needs to be told each source's length.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        val screens: List<Pair<String, AppNavigator.() -> Unit>> = listOf(
            "imageViewer" to { imageViewer(listOf(TestApp.server.baseUrl() + "files/a.jpg")) },
            "openWeb" to { openWeb(TestApp.server.baseUrl() + "privacy") },
            "openLogin" to { openLogin() },
            "openLoginForResult" to { openLoginForResult(ActivityRequest.DEFAULT) },
            "openMatchCall" to { openMatchCall() },
            "openProperties" to { openProperties() },
            "openAccountEdit" to { openAccountEdit() },
            "openProfileSettings" to { openProfileSettings() },
            "openLanguageSettings" to { openLanguageSettings() },
            "openProfile" to { openProfile(other.id) },
            "openReportPost" to { openReportPost(user, post, ActivityRequest.IN_APP_REPORT) },
            "openReportUser" to { openReportUser(user) },
            "faq" to { faq() },
            "termsOfUse" to { termsOfUse(ActivityRequest.TERMS_OF_USE) },
            "follows" to { follows(true, user) },
            "notificationsSettings" to { notificationsSettings() },
            "himaUsers" to { himaUsers() },
            "accessModeSettings" to { accessModeSettings() },
            "settings" to { settings() },
            "searchCondition" to { searchCondition() },
            "inquiry" to { inquiry() },
            "videoCall" to { videoCall() },
            "voiceCall" to { voiceCall() },
            "bgmSettings" to { bgmSettings(true) },
            "vip" to { vip() },
            "rules" to { rules() },
            "blocking" to { blocking() },
            "phoneNumberCheck" to { phoneNumberCheck(ActivityRequest.PHONE_NUMBER_CHECK) },
            "phoneNumberCheckSubmit" to { phoneNumberCheckSubmit("81", ActivityRequest.PHONE_NUMBER_CHECK) },
            "phoneNumberCheckStatus" to { phoneNumberCheckStatus("09012345678") },
            "accountInput" to { accountInput(AccountInputFragment.Mode.LOGIN_EMAIL) },
            "chat" to { chat(roomId) },
            "createPost" to { createPost() },
            "firstPostHashTag" to { firstPostHashTag() },
            "openMain" to { openMain(AppNavigator.MainTab.FOOTPRINT) },
            "showSelectedImages" to { showSelectedImages(listOf(ImageViewModel(java.io.File.createTempFile("picked", ".jpg").apply { outputStream().use { android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, it) } }.path)), ActivityRequest.POST_SHOW_SELECTED_IMAGES) },
            "sideMenu" to { sideMenu() },
            "conversation" to { conversation(post.id) },
            "followRequests" to { followRequests() },
            "openGroupCall voice" to { openGroupCall(false) },
            "openGroupCall video" to { openGroupCall(true) },
            "openSettingsMenu" to { openSettingsMenu() },
            "otherSettings" to { otherSettings() },
            "openFallback" to { openFallback() },
            "openCallSettings" to { openCallSettings() },
            "invite" to { invite() },
            "callTimeline" to { callTimeline(0) },
            "intro" to { intro() },
            "accountSettings" to { accountSettings() },
            "accountTakeover" to { accountTakeover(true, false) },
        )
        // Each screen is opened and finished on its own; one failure does not stop the rest.
        for ((name, go) in screens) open(host, name, go)
        // Dialog fragments shown over the host.
        for ((name, go) in listOf<Pair<String, AppNavigator.() -> Unit>>(
            "showCalls" to { showCalls(listOf(callPost), 0) },
            "showUsers" to { showUsers(listOf(UserWrapper(other.id, user)), 0) },
        )) try {
            AppNavigator(inject(), inject(), inject(), host).go()
            shadowOf(Looper.getMainLooper()).idle()
            // A dialog fragment that was added but never created its view counts as not shown.
            if (host.supportFragmentManager.fragments.last().view == null) failures += "$name: not shown"
        } catch (e: Throwable) { failures += "$name: ${trace(e)}" }
        // Screens of other apps: the intent is made.
        for ((name, go) in listOf<Pair<String, AppNavigator.() -> Unit>>(
            "openAudioPicker" to { openAudioPicker() }, "browser" to { browser("https://example.com/") },
            "review" to { review("https://example.com/app") }, "goAppInStore" to { goAppInStore() },
            "goAppSettings" to { goAppSettings() }, "openOverlayPermission" to { openOverlayPermission() },
            "openYay" to { openYay() },
        )) try {
            // Drains intents already started, so the check after the call sees only this call's
            // intent.
            while (shadowOf(host).nextStartedActivity != null) Unit
            AppNavigator(inject(), inject(), inject(), host).go()
            // An app outside this one cannot be started here; only making the intent is checked.
            if (shadowOf(host).nextStartedActivity == null) failures += "$name: nothing started"
        } catch (e: Throwable) { failures += "$name: ${trace(e)}" }
        assertEquals(emptyList<String>(), failures)
    }

    /**
     * Throwable is caught, so errors such as a missing class are recorded for this screen rather
     * than ending the test.
     */
    private fun open(host: FragmentActivity, name: String, go: AppNavigator.() -> Unit) {
        try {
            // Drains earlier intents, so the intent taken below belongs to this call.
            while (shadowOf(host).nextStartedActivity != null) Unit
            AppNavigator(inject(), inject(), inject(), host).go()
            val intent = shadowOf(host).nextStartedActivity ?: error("nothing started")
            val app = RuntimeEnvironment.getApplication()
            // resolveActivity returns null when the intent's component is not declared in the
            // manifest.
            if (app.packageManager.resolveActivity(intent, 0) == null) error("not in the manifest: ${intent.component}")
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(intent.component!!.className) as Class<Activity>
            // setup runs create, start, post-create, resume and post-resume, so faults in any of
            // these surface here.
            val screen = Robolectric.buildActivity(cls, intent).setup().get()
            // Runs work the screen posted while starting, so a crash in it is recorded for this
            // screen.
            shadowOf(Looper.getMainLooper()).idle()
            // Finished, so the screen takes no part in the later ones.
            screen.finish()
        } catch (e: Throwable) {
            failures += "$name: ${trace(e)}"
        }
    }

    /**
     * Follows causes to the innermost one and gives it with its first six frames, joined by " < ",
     * which keeps one line per failure short.
     */
    private fun trace(e: Throwable): String {
        val root = generateSequence(e) { it.cause }.last()
        return "$root @ " + root.stackTrace.take(6).joinToString(" < ")
    }
}
