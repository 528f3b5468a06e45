/*
 * Robolectric tests of posts across the app. They cover viewing profiles; the timelines with
 * paging, refresh, hashtag and call lists; actions on a post; composing with images; bulk likes
 * and likers; the composer's rules; failed uploads that stay pending; and reported posts left out
 * of the all timeline. Each test writes users and posts straight into the test server, signs one
 * in, and drives MainActivity and the screens it starts. Started screens are found by started in
 * the application's queue of started activities, and built by open from their intents. Clicks
 * sleep past the navigator's one-second guard. Lists are read from MultiBindingAdapter items
 * rather than from their views. The 2000dp height keeps more rows laid out at once, and native
 * graphics mode runs the Bitmap work on the real graphics library.
 */
package com.elvinix.partychat.posts

import com.elvinix.partychat.all
import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import backend.Store
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.navigation.putArgsToIntent
import com.elvinix.partychat.R
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.idleUntil
import com.elvinix.partychat.inject
import com.elvinix.partychat.main.MainActivity
import com.elvinix.partychat.newUser
import com.elvinix.partychat.signIn
import com.google.android.material.tabs.TabLayout
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.chat.ChatActivity
import jp.bralevio.android.core.common.SingleFragmentActivity
import jp.bralevio.android.core.hima.MoreItem
import jp.bralevio.android.core.common.BanWordFilter
import jp.bralevio.android.core.hashtag.HashtagActivity
import jp.bralevio.android.core.post.CreatePostActivity
import jp.bralevio.android.core.postliker.PostLikersFragment
import jp.bralevio.android.core.post.MediaViewModel
import jp.bralevio.android.core.profile.ImageViewerActivity
import jp.bralevio.android.core.report.ReportActivity
import jp.bralevio.android.core.timeline.ConversationActivity
import jp.bralevio.android.core.timeline.PostBundle
import jp.bralevio.common.view.MultiBindingAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Profiles, timelines, posting, likers; then the posting rules and error paths. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PostsTest {
    /**
     * The shared test server. Tests write to it directly and read its state to check what the app
     * sent.
     */
    private val server = TestApp.server

    /** The profile tab shows the signed-in user and their posts; another user's profile has chat, block/report and the icon viewer. */
    @Test
    fun viewProfiles() {
        val me = signIn(newUser("owner"))
        server.addPost(me.id, "my own post", null)
        val other = newUser("someone")
        // The block passed to read changes the stored user, so the avatar has an icon for the
        // viewer to open.
        server.read { other.icon = "icon_${other.id}.jpg" }
        server.addPost(other.id, "a post by someone", null)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // Tab index 4 is the profile tab.
        tab(main, 4)
        idleUntil { "my own post" in texts(main) && "owner" in texts(main) }

        tab(main, 0)
        idleUntil { "a post by someone" in texts(main) }
        // Tapping the avatar on a home row opens that author's profile in a
        // SingleFragmentActivity.
        click(row(home(main), "a post by someone").findViewById(R.id.imageAvatar))
        val profile = open(started(SingleFragmentActivity::class.java))
        idleUntil { "a post by someone" in texts(profile) && "someone" in texts(profile) }
        // The profile header is the list child that holds the profile icon layout.
        val header = find(profile) { it.parent is RecyclerView && it.findViewById<View>(R.id.layoutProfileIcon) != null }
        click(header.findViewById(R.id.buttonChat))
        started(ChatActivity::class.java)

        click(header.findViewById(R.id.imageAvatar))
        started(ImageViewerActivity::class.java)

        // The toolbar's action item opens the sheet with the report and block actions.
        click(find(profile) { it is ActionMenuItemView })
        sheetAction(StringRes.profileReport)
        started(ReportActivity::class.java)
        click(find(profile) { it is ActionMenuItemView })
        Thread.sleep(600) // a user reads the sheet before choosing; dialogs opened within 0.5 s are dropped
        sheetAction(StringRes.profileBlock)
        // The block action asks for confirmation in a second dialog, and this confirms it.
        sheetAction(StringRes.buttonConfirmBlock)
        // The server holds a block from me to other, and the profile screen is closing.
        idleUntil { server.read { s -> s.blocks.any { it.from == me.id && it.to == other.id } } && profile.isFinishing }
    }

    /** The all timeline with paging and refresh, a conversation, a hashtag timeline, the call timelines. */
    @Test
    fun timelines() {
        signIn(newUser("viewer"))
        val other = newUser("poster")
        val tag = "tag${other.id}"
        val question = server.addPost(other.id, "question #$tag", null)
        server.addPost(other.id, "answer", question.id)
        // Enough posts that the first load holds page post 20 but not page post 1, so the older
        // posts need another page.
        repeat(21) { server.addPost(other.id, "page post $it", null) }
        server.addCallPost(other.id, "voice")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        idleUntil { "page post 20" in posts(main) }
        assertFalse("page post 1" in posts(main))

        val list = all(main.window.decorView).filterIsInstance<RecyclerView>().first()
        // Scrolling to the last item makes the list fetch the next page.
        list.scrollToPosition(list.adapter!!.itemCount - 1)
        // The four posts show consecutively, newest first, with the answer directly above its
        // question.
        idleUntil { listOf("page post 1", "page post 0", "answer", "question #$tag") in posts(home(main)).windowed(4) }

        click(row(list, "question #$tag").findViewById(R.id.layoutContent))
        val conversation = open(started(ConversationActivity::class.java))
        // The conversation shows exactly the question and its answer.
        idleUntil { posts(conversation).toSet() == setOf("question #$tag", "answer") }

        server.addPost(other.id, "fresh post", null)
        val refresh = all(main.window.decorView).filterIsInstance<SwipeRefreshLayout>().first()
        // SwipeRefreshLayout keeps its listener in a private field, so it is read by reflection
        // and called the way a pull gesture would call it.
        SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .let { (it.get(refresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh() }
        idleUntil { posts(main).firstOrNull() == "fresh post" }

        // A partychat link with a #tag fragment opens the hashtag screen. The activity is resolved
        // through the package manager, so the test follows the app's manifest.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("partychat://#$tag"))
        val hashtag = open(link.setClassName(main, main.packageManager.resolveActivity(link, 0)!!.activityInfo.name))
        idleUntil { posts(hashtag) == listOf("question #$tag") }

        // Item 0 of the home list is the header of call posts, which is a nested list.
        val calls = all(item(list, 0)).filterIsInstance<RecyclerView>().first() // the call posts header
        val callItems = { (calls.adapter as MultiBindingAdapter).items }
        // The nested list ends with a MoreItem that opens the full call timeline.
        idleUntil { callItems().any { it is MoreItem } }
        click(item(calls, callItems().indexOfFirst { it is MoreItem }))
        val callTimeline = open(started(SingleFragmentActivity::class.java))
        idleUntil { "poster" in texts(callTimeline) }
        assertTrue(callTimeline.getString(StringRes.tabCallFollowing) in texts(callTimeline))
    }

    /** Post actions from the list: delete own (gone from the list and the server), report, reply, chat. */
    @Test
    fun postActions() {
        val me = signIn(newUser("actor"))
        val other = newUser("author")
        server.addPost(other.id, "their post", null)
        val mine = server.addPost(me.id, "my post", null)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        idleUntil { posts(main).containsAll(listOf("my post", "their post")) }

        // The delete button on one's own post opens a sheet, and its remove action deletes the
        // post.
        click(row(home(main), "my post").findViewById(R.id.buttonDelete))
        sheetAction(StringRes.postRemove)
        idleUntil { "my post" !in posts(home(main)) }
        // The post is gone from the server's store as well as from the list.
        assertFalse(server.read { it.posts.containsKey(mine.id) })

        click(row(home(main), "their post").findViewById(R.id.buttonReport))
        sheetAction(StringRes.postReport)
        started(ReportActivity::class.java)
        click(row(home(main), "their post").findViewById(R.id.buttonReply))
        started(CreatePostActivity::class.java)
        click(row(home(main), "their post").findViewById(R.id.buttonChat))
        started(ChatActivity::class.java)
    }

    /** The home FAB opens the composer; text with its counter, a hashtag suggestion, five images picked, the selected-images screen crops and removes one, the post goes up with four uploads. */
    @Test
    fun createPost() {
        // Ten followers, the number needed to attach images.
        val me = withFollowers(newUser("composer"), 10)
        signIn(me)
        grantMedia()
        // The tag includes the user id, so it is unique on the shared server. Typing #cats brings
        // it up as a suggestion.
        val tag = "cats${me.id}"
        server.addPost(newUser("tagger").id, "#$tag", null)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        click(find(main) { it.id == R.id.fab })
        val compose = open(started(CreatePostActivity::class.java))
        val edit = find(compose) { it is EditText } as EditText
        edit.setText("hello #cats")
        edit.setSelection(edit.length())
        // "hello #cats" is 5 + 1 + 5 = 11 characters, hence 11/200.
        idleUntil { "11/200" in texts(compose) && "#$tag" in texts(compose) }
        row(compose, "#$tag").performClick()
        // Choosing the suggestion replaces the typed tag and adds a trailing space.
        assertEquals("hello #$tag ", edit.text.toString())

        // The avatarImage view is the compose screen's add-image button. It starts the system
        // picker for a result.
        click(find(compose) { it.id == R.id.avatarImage })
        pick(compose, 5)
        // Five images are picked, but the compose screen holds four image items.
        idleUntil { images(compose).size == 4 }
        val counter = item(all(compose.window.decorView).filterIsInstance<RecyclerView>().first { it.adapter?.itemCount == 4 }, 3)
        // The fourth cell stands for the fourth and fifth images, so with five picked its label is
        // +2.
        assertEquals("+2", counter.findViewById<TextView>(R.id.label).text.toString())
        // The counter opens the selected-images screen for a result.
        click(counter.findViewById(R.id.labelIcon))
        val request = shadowOf(compose).nextStartedActivityForResult
        val selected = open(request.intent)
        idleUntil { images(selected).size == 5 }
        val first = images(selected)[0]
        // The third icon starts the crop screen for a result. The crop's check mark returns the
        // cropped image.
        click(all(selected.window.decorView).first { it.id == R.id.tripleIconThirdIcon })
        val cropRequest = shadowOf(selected).nextStartedActivityForResult
        val crop = open(cropRequest.intent)
        all(crop.window.decorView).first { it is TextView && it.text == "\u2713" }.performClick()
        // Robolectric doesn't deliver results on its own, so the crop's code and data are passed
        // back by hand.
        shadowOf(selected).receiveResult(cropRequest.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        // The first image's path changes once the crop result is applied.
        idleUntil { images(selected).size == 5 && images(selected)[0] != first }
        // The second icon finishes the screen. Its result, handed back to compose, leaves four
        // images.
        click(all(selected.window.decorView).first { it.id == R.id.tripleIconSecondIcon })
        assertTrue(selected.isFinishing)
        shadowOf(compose).receiveResult(request.intent, shadowOf(selected).resultCode, shadowOf(selected).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(4, images(compose).size)

        click(find(compose) { it.id == R.id.primaryButton })
        assertTrue(compose.isFinishing)
        // The post arrives with the completed text and four non-null files.
        idleUntil { server.read { s -> s.posts.values.any { it.userId == me.id && it.text == "hello #$tag" && it.files.count { f -> f != null } == 4 } } }
    }

    /** The bulk like on the first-post hashtag likes the listed posts; the post's likers list shows who liked it. */
    @Test
    fun bulkLikeAndLikers() {
        val me = signIn(newUser("liker"))
        val newcomer = newUser("newcomer")
        val first = server.addPost(newcomer.id, "hello #初めての投稿", null)
        val second = server.addPost(newcomer.id, "again #初めての投稿", null)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // The first-post banner flag comes from the config that MainActivity fetches. The test
        // waits for it before opening the hashtag screen.
        idleUntil { inject<CorePreferences>().isFirstPostPromoteBannerEnabled }
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("partychat://#初めての投稿"))
        // The intent names HashtagActivity directly instead of resolving the link.
        val hashtag = open(link.setClassName(RuntimeEnvironment.getApplication(), HashtagActivity::class.java.name))
        idleUntil { posts(hashtag).containsAll(listOf("hello #初めての投稿", "again #初めての投稿")) }
        // The menu item labelled post_likes likes every listed post.
        click(find(hashtag) { it is ActionMenuItemView && it.text == hashtag.getString(StringRes.post_likes) })
        idleUntil { server.read { listOf(first, second).all { p -> p.likes.containsValue(me.id) } } }

        // Opens the likers fragment for the first post through SingleFragmentActivity args.
        val likers = open(Intent(hashtag, SingleFragmentActivity::class.java).putArgsToIntent(
            SingleFragmentActivity.Args(PostLikersFragment::class.java.name, false, PostLikersFragment.Args(first.id))))
        idleUntil { "liker" in texts(likers) }
    }

    /** Composing: at most 200 characters; blank text and a ban word are refused; images need ten followers and stop at nine. */
    @Test
    fun composeRules() {
        // Nine followers, one short of the ten needed for images.
        val me = withFollowers(newUser("rules"), 9)
        signIn(me)
        grantMedia()
        // The filter must already hold the class's ban word before the composer checks any text.
        idleUntil { inject<BanWordFilter>().containsBanWord("zzforbiddenzz") } // fetched when the app starts
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        click(find(main) { it.id == R.id.fab })
        val compose = open(started(CreatePostActivity::class.java))
        val edit = find(compose) { it is EditText } as EditText
        edit.setText("x".repeat(250))
        // 250 characters typed, 200 kept: the field caps its length.
        assertEquals(200, edit.length())
        idleUntil { "200/200" in texts(compose) }

        // With blank text, the send does nothing and the screen stays open.
        edit.setText("   ")
        click(find(compose) { it.id == R.id.primaryButton })
        assertFalse(compose.isFinishing)
        edit.setText("say zzforbiddenzz")
        click(find(compose) { it.id == R.id.primaryButton })
        assertTrue(compose.getString(R.string.post_ban_word) in shownDialogTexts())
        assertFalse(compose.isFinishing)
        // Neither refused text reached the server.
        assertFalse(server.read { s -> s.posts.values.any { it.userId == me.id } })

        click(find(compose) { it.id == R.id.avatarImage })
        // With nine followers, the image button shows the ten-follower limit instead of the
        // picker.
        assertTrue(compose.getString(R.string.post_image_follower_limit, 10) in shownDialogTexts())
        // One more follower makes ten. Signing in again makes the app read the new count.
        withFollowers(me, 1)
        signIn(me)
        click(find(compose) { it.id == R.id.avatarImage })
        // Nine images are picked, and the compose screen holds four items.
        pick(compose, 9)
        idleUntil { images(compose).size == 4 }
        click(find(compose) { it.id == R.id.avatarImage })
        // With nine images attached, another pick is refused with the nine-image maximum.
        assertTrue(compose.getString(R.string.post_image_max_count, 9) in shownDialogTexts())
    }

    /** A send whose upload fails stays pending in the home and profile lists, where it can be removed or sent again. */
    @Test
    fun failedSendStaysPendingAndIsRetried() {
        val me = signIn(withFollowers(newUser("unlucky"), 10))
        grantMedia()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        // This send fails and stays in the list with its remove button, which takes it out.
        failingPost(main, "first try")
        click(row(home(main), "first try").findViewById(R.id.imagePostingRemove))
        assertFalse("first try" in posts(home(main)))

        val (file, bytes) = failingPost(main, "second try")
        // The pending post also shows on the profile tab.
        tab(main, 4)
        assertTrue("second try" in posts(main))
        // Writes the file's bytes back so the resend's upload can read it.
        file.writeBytes(bytes)
        tab(main, 0)
        click(row(home(main), "second try").findViewById(R.id.imagePostingResend))
        idleUntil { server.read { s -> s.posts.values.any { it.userId == me.id && it.text == "second try" && it.files[0] != null } } }
        // The failure banner hides once the resend has gone up.
        idleUntil { !row(home(main), "second try").findViewById<View>(R.id.layoutPostingFail).isShown }
    }

    /** A post reported by others is left out of the all timeline, but its author's profile still lists it. */
    @Test
    fun reportedPostsHiddenFromAllTimeline() {
        signIn(newUser("careful"))
        val author = newUser("reported author")
        val reported = server.addPost(author.id, "a reported post", null)
        server.addPost(author.id, "a fine post", null)
        // One report is enough to keep the post out of the all timeline.
        server.read { reported.reportedCount = 1 }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        idleUntil { "a fine post" in posts(home(main)) }
        assertFalse("a reported post" in posts(home(main)))
        click(row(home(main), "a fine post").findViewById(R.id.imageAvatar))
        val profile = open(started(SingleFragmentActivity::class.java))
        idleUntil { posts(profile).containsAll(listOf("a reported post", "a fine post")) }
    }

    /** Composes [text] with one image whose file is gone before the upload; returns the file and its bytes. */
    private fun failingPost(main: Activity, text: String): Pair<File, ByteArray> {
        click(find(main) { it.id == R.id.fab })
        val compose = open(started(CreatePostActivity::class.java))
        (find(compose) { it is EditText } as EditText).setText(text)
        click(find(compose) { it.id == R.id.avatarImage })
        pick(compose, 1)
        idleUntil { images(compose).size == 1 }
        // The compose screen holds this path for the picked image. Deleting the file before
        // sending makes the upload fail.
        val file = File(images(compose)[0])
        val bytes = file.readBytes()
        file.delete()
        click(find(compose) { it.id == R.id.primaryButton })
        // Waits for the failure banner on the post's home row.
        idleUntil { row(home(main), text).findViewById<View>(R.id.layoutPostingFail).isShown }
        return file to bytes
    }

    /**
     * The texts of every shown dialog, not only the latest one.
     */
    private fun shownDialogTexts() = ShadowDialog.getShownDialogs().flatMap { texts(it.window!!.decorView) }

    /** Picks the action labelled [label] in the bottom sheet just shown. */
    private fun sheetAction(label: Int) {
        val sheet = ShadowDialog.getLatestDialog()
        val text = sheet.context.getString(label)
        all(sheet.window!!.decorView).first { it is TextView && it.text.toString() == text }.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun withFollowers(user: Store.User, count: Int) = user.also {
        // Each follower is a new user, added straight to the server's follow list.
        repeat(count) { i -> server.read { s -> s.follows.add(Store.Follow().apply { from = newUser("fan$i").id; to = user.id }) } }
    }

    /** The user has let the app use the camera and storage (the image picker asks for both). */
    private fun grantMedia() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** Answers the system picker the screen just opened with [count] new images. */
    private fun pick(a: Activity, count: Int) {
        val app = RuntimeEnvironment.getApplication()
        // Writes count PNG files to the cache dir, sized 60 + i by 40 pixels with a red level of
        // 20 × i, so each image differs. Names include nanoTime, so repeated picks never reuse a
        // path.
        val uris = (1..count).map { i ->
            File(app.cacheDir, "picked_${System.nanoTime()}_$i.png").also { f ->
                f.outputStream().use { Bitmap.createBitmap(60 + i, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(20 * i, 90, 200)) }.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }.let(Uri::fromFile)
        }
        // All the URIs go into one ClipData, the way a multi-select picker returns them.
        val data = Intent().apply { clipData = ClipData.newRawUri("", uris[0]).also { c -> uris.drop(1).forEach { c.addItem(ClipData.Item(it)) } } }
        // Answers the activity's latest start-for-result with RESULT_OK and the picked images.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, Activity.RESULT_OK, data)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The view of the list's item at [position], scrolled into view. */
    private fun item(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        shadowOf(Looper.getMainLooper()).idle()
        // Throws if the position still has no view holder after the scroll.
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The image files a compose or selected-images screen shows. */
    private fun images(a: Activity) = all(a.window.decorView).filterIsInstance<RecyclerView>()
        .flatMap { (it.adapter as? MultiBindingAdapter)?.items.orEmpty() }.filterIsInstance<MediaViewModel>().map { it.filePath }

    private fun open(intent: Intent): Activity {
        // Builds, starts, resumes and shows the activity that the intent names, with that same
        // intent.
        val activity = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent)
            .setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /** Clicks after the navigator's one-second guard against double navigation has passed. */
    private fun click(v: View) {
        Thread.sleep(1100)
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits until an activity of [type] is started (others started meanwhile are passed over) and returns its intent. */
    private fun started(type: Class<*>): Intent {
        var found: Intent? = null
        // Each pass takes one intent from the queue and drops it if it is of another class. Once
        // an intent matches, the block stays true.
        idleUntil { found != null || shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.takeIf { it.component?.className == type.name }.also { found = it } != null }
        return found!!
    }

    private fun tab(main: Activity, index: Int) {
        all(main.window.decorView).filterIsInstance<TabLayout>().first().getTabAt(index)!!.select()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The texts of the posts the screen's lists hold, in order. */
    private fun posts(a: Activity) = posts(a.window.decorView)
    /**
     * Only PostBundle items count, so other items in the lists are skipped.
     */
    private fun posts(v: View) = all(v).filterIsInstance<RecyclerView>()
        .flatMap { (it.adapter as? MultiBindingAdapter)?.items.orEmpty() }.mapNotNull { (it as? PostBundle)?.post?.text }

    private fun texts(v: View) = all(v).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }
    /** The home tab's list. */
    private fun home(main: Activity) = all(main.window.decorView).filterIsInstance<RecyclerView>().first()
    private fun texts(a: Activity) = texts(a.window.decorView)
    /**
     * Only shown views match, so the views of hidden tabs are passed over.
     */
    private fun find(a: Activity, cond: (View) -> Boolean) = all(a.window.decorView).first { it.isShown && cond(it) }

    /** The list row (a RecyclerView child) that shows [text]. */
    private fun row(a: Activity, text: String) = row(a.window.decorView, text)
    private fun row(root: View, text: String): View {
        // On a list with a MultiBindingAdapter, the row is found by its item and scrolled to.
        // Under any other root, the result is the first shown RecyclerView child with a TextView
        // holding the text.
        val index = ((root as? RecyclerView)?.adapter as? MultiBindingAdapter)?.items?.indexOfFirst { (it as? PostBundle)?.post?.text == text } ?: -1
        return if (index >= 0) item(root as RecyclerView, index) else all(root).first { v ->
            v.parent is RecyclerView && v.isShown && all(v).any { it is TextView && it.text.toString() == text }
        }
    }

    companion object {
        /** The ban words are on the server before the app starts, so its own fetch at the start can't write an older list over them. */
        @JvmStatic @BeforeClass
        fun banWords() = TestApp.server.setBanWords("zzforbiddenzz")

        @JvmStatic @AfterClass
        fun noBanWords() = TestApp.server.setBanWords()
    }
}
