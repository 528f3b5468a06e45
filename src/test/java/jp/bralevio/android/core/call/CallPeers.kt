/*
 * Helpers shared by the call tests. Peer builds a second participant in the same process, with its
 * own RtcChannel, CallController and AppApi, so a test can act as another user against the test
 * server while the app acts as the signed-in one. apiFor makes a token-authorized Retrofit client
 * for any user, send posts signed chat messages, and deliverPush hands a recorded server push to
 * the app's push service. The remaining helpers step Robolectric's main looper, walk view trees
 * and check which activity was started.
 */
package jp.bralevio.android.core.call

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.call.CallController
import app.call.RtcChannel
import app.text.md5
import backend.Store
import com.elvinix.partychat.TestApp
import com.elvinix.partychat.await
import com.elvinix.partychat.inject
import com.elvinix.partychat.newUser
import com.google.firebase.messaging.RemoteMessage
import com.google.gson.Gson
import java.time.Duration
import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.api.SendMessageResponse
import jp.bralevio.android.core.fcm.PushNotificationService
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Another user of the app in the same process: the project's call objects (an RtcChannel under a
 * CallController) built without Koin, and the project's AppApi signed in as that user.
 */
class Peer(val user: Store.User = newUser("peer")) {
    /**
     * Passed to CallController as property references, so the peer's controller works from these
     * local fields; bgm and volume are each passed twice and on four times.
     */
    private var volume = 100
    private var bgm = 50
    private var on = true
    private var off = false
    val api = apiFor(user)
    val engine = RtcChannel(RuntimeEnvironment.getApplication(), inject<AppConfig>().agoraAppId)
    /**
     * The engine's listener is the controller's, so channel events reach the session that join
     * waits on.
     */
    val call = CallController(engine, ::bgm, ::bgm, ::volume, ::volume, ::on, ::on, ::on, ::on, ::off)
        .also { engine.setListener(it.engineListener) }
    val id get() = user.id.toString()

    /** Sends a CALL chat message (the server starts a 1:1 call with it) and returns the call's id. */
    fun sendCallMessage(roomId: Long, video: Boolean) = send(api, roomId, "call", if (video) "vdo" else "voice").conferenceCall!!.id

    /** Joins the call on the server and its channel, as the app's own call code does. */
    fun join(callId: Long, ownerId: Long, opponentId: Long?, video: Boolean = false, audioEnabled: Boolean = false) {
        // The server's answer supplies the channel name and token that joinCall needs; both must
        // be present.
        val c = api.startConferenceCall(callId).await().conferenceCall!!
        // With no opponent, as in group calls, an empty string is passed.
        call.joinCall(audioEnabled, video, false, c.agoraChannel!!, c.agoraToken!!, 0,
            opponentId?.toString() ?: "", id, ownerId.toString())
        // Returns only once the peer's own session lists the peer as joined.
        idleUntil { call.session.joinedUserIds.contains(id) }
    }

    fun hangUp() = engine.reset()
}

/** The project's AppApi as [user] signed in elsewhere would use it. */
fun apiFor(user: Store.User): AppApi {
    // Taken from the test server, so requests act as this user without a sign-in flow.
    val token = TestApp.server.tokenFor(user.id)
    return Retrofit.Builder().baseUrl(TestApp.server.baseUrl())
        .addConverterFactory(ScalarsConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .addConverterFactory(GsonConverterFactory.create(inject<Gson>()))
        .client(OkHttpClient.Builder().addInterceptor {
            // Every request carries the user's bearer token, so the server attributes the actions
            // to that user.
            it.proceed(it.request().newBuilder().header("Authorization", "Bearer $token").build())
        }.build())
        .build().create(AppApi::class.java)
}

/** A chat message sent through [api], signed as the app signs it. */
fun send(api: AppApi, roomId: Long, type: String = "text", callType: String? = null): SendMessageResponse {
    val config = inject<AppConfig>()
    // Epoch seconds; the md5 below hashes apiKey, the sender name, this timestamp and sharedKey,
    // concatenated in that order.
    val ts = System.currentTimeMillis() / 1000
    return api.sendMessage(roomId, type, callType, if (type == "text") "hello" else null, null, "peer", ts, config.apiKey,
        (config.apiKey + "peer" + ts + config.sharedKey).md5()).await()
}

/** The host plays no sound: every file the app's MediaPlayers open (ringtones, BGM) is a one-second clip. */
fun mediaPlays() { app.navigation.AppLog.logLevel = 2; ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() } }

/** Runs the main looper until [done] (10 s max); while frames are paused, steps its clock so that they come too. */
fun idleUntil(done: () -> Boolean) = com.elvinix.partychat.idleUntil {
    // While the choreographer is paused, each false answer also moves the looper 20 ms on, because
    // paused frames run only as that clock advances.
    done() || false.also { if (ShadowChoreographer.isPaused()) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Moves the main looper's clock on by [seconds], running what falls due. */
fun idleFor(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds))

/**
 * A pre-order walk: the view itself, then each child's subtree in order.
 */
fun views(v: View): List<View> = listOf(v) + if (v is ViewGroup) (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else emptyList()

/**
 * Only text views that are shown count, so hidden labels never match.
 */
fun texts(root: View) = views(root).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }

/** Delivers the user's latest server push of [type] to the app's push service; returns its payload. */
fun deliverPush(userId: Long, type: String): String {
    // The latest push whose default payload carries this type; last throws if there is none.
    val data = TestApp.server.pushes(userId).last { it["default"]!!.contains("\"type\":\"$type\"") }
    val service = Robolectric.buildService(PushNotificationService::class.java).create().get()
    // The push's key-value map becomes the RemoteMessage's data bundle.
    service.onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (k, v) -> putString(k, v) } }))
    idle()
    return data["default"]!!
}

/** Taps the [index]th action of the bottom sheet the app shows last. */
fun clickSheetAction(index: Int) {
    val dialog: Dialog = ShadowDialog.getLatestDialog()
    val list = views(dialog.window!!.decorView).filterIsInstance<RecyclerView>().first()
    // A fixed 1000×1000 measure and layout makes the list create its holders even if the dialog
    // has not laid it out yet.
    val exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY)
    list.measure(exactly, exactly); list.layout(0, 0, 1000, 1000)
    checkNotNull(list.findViewHolderForAdapterPosition(index)) { "${dialog.javaClass} ${texts(dialog.window!!.decorView)}" }.itemView.performClick()
    idle()
}

/** The activity [from] (an Activity, else the application) started last, which must be a [type]. */
fun <T : Activity> started(from: android.content.Context, type: Class<T>): android.content.Intent {
    // An Activity records the activities it started; any other context is treated as the
    // Application.
    val next = if (from is Activity) shadowOf(from).nextStartedActivity else shadowOf(from as android.app.Application).nextStartedActivity
    // Fails naming the component that was started when it is not the expected type, including when
    // nothing was started.
    check(next?.component?.className == type.name) { "started ${next?.component}" }
    return next
}
