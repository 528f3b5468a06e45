/*
 * Shows a voice call screen driven by the `ConferenceCallManager` state stream. `onResume` hides
 * the floating call overlay, subscribes to state changes and loads the opponent's profile.
 * `onPause` drops that subscription, stops the timer and starts the overlay while a call is still
 * in progress. Each state change updates a one-second duration timer, the status text and the
 * button states. Reaching `IDLE` dims every control and closes the screen one second later.
 */
package jp.bralevio.android.core.call

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.view.isVisible
import app.date.formatDuration
import app.navigation.putArgsToIntent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.animation.CallButtonStyler
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.binding.ImageGridBinding2
import jp.bralevio.android.core.call.ConferenceCallManager.CallState
import jp.bralevio.android.core.call.floatingbutton.FloatCallViewService
import jp.bralevio.android.core.common.PermissionType
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.onClickDebounced
import jp.bralevio.common.view.setClickAction
import org.koin.android.ext.android.get
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import java.util.concurrent.TimeUnit

class OldVoiceActivity : BaseActivity() {

    private val appApi by lazy { get<AppApi>() }
    private val callState by lazy { get<ConferenceCallManager>() }
    private val audioController by lazy { get<CallButtonStyler>() }
    /**
     * Set in `onResume` and disposed in `onPause`, so state changes only reach a visible screen.
     */
    private var stateSubscription: Disposable? = null
    /**
     * Kept apart from `addDisposable` because it is restarted on each accepted or connected state
     * and stopped on pause and idle.
     */
    private var timerSubscription: Disposable? = null

    private val binding by lazyNone { ImageGridBinding2.inflate(layoutInflater) }

    /**
     * The loader is looked up by the component name that `audioController` gives and is built with
     * this activity as its parameter.
     */
    private val imageLoader: ImageLoader by lazyNone {
        get(named(audioController.imageLoaderComponentName)) { parametersOf(this@OldVoiceActivity) }
    }

    /**
     * Null until the profile request returns, so overlay arguments built before then carry null
     * icon and gender.
     */
    private var user: User? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        init()

        // Asks for overlay permission here, because `startFloatingService` silently does nothing
        // without it.
        PermissionType.requestOverlayPermission(this, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later `intent` reads see the newest launch.
        setIntent(intent)
    }

    override fun onPause() {
        super.onPause()
        stateSubscription?.dispose()
        stateSubscription = null
        stopTimer()
        // Runs after the subscription and timer stop, so the overlay takes over the call display
        // while the screen is hidden.
        startFloatingService()
    }

    override fun onResume() {
        super.onResume()

        // Stops the overlay first, so it never shows on top of this screen.
        stopFloatingService()

        stateSubscription = callState.stateSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                onCallStateChanged(it)
            }
            .also { addDisposable(it) }

        // Without an active session no profile is fetched, and the title and avatar stay unset. A
        // response with no user is ignored.
        callState.activeSession?.also {
            val s = appApi.getUserProfile(it.duration)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    val user = it.user ?: return@subscribe
                    showUser(user)
                }
            addDisposable(s)
        }
    }

    private fun init() {

        audioController.initCallMicOffButton(binding.buttonMicOff)
        audioController.initCallSpeakerButton(binding.buttonSpeakerOn)
        audioController.initCallAcceptButton(binding.buttonAccept)
        audioController.initMuteButton(binding.buttonHang)
        audioController.initFaceImage(binding.imageAvatar)

        binding.buttonMicOff.setClickAction(::onMicrophoneButtonClick)
        binding.buttonSpeakerOn.setClickAction(::onSpeakerButtonClick)

        // Accept acts only after voice permission is granted, and a refusal leaves the call
        // unchanged.
        binding.buttonAccept.onClickDebounced {
            requestPermissions(PermissionType.CALL_VOICE) {
                if (it) {
                    callState.stop()
                }
            }
        }

        binding.buttonHang.onClickDebounced(callState::hang)
    }

    private fun onMicrophoneButtonClick() {
        // Buttons are redrawn right after the toggle so the activated state matches the new
        // setting.
        callState.setMicrophoneOn(!callState.isMicrophoneOn)
        updateButtons()
    }

    private fun onSpeakerButtonClick() {
        callState.setSpeakerEnabled(!callState.isSpeakerOn)
        updateButtons()
    }

    private fun onCallStateChanged(it: CallState) {
        when(it) {
            // Idle stops the clock and schedules the screen to close, while the status text and
            // buttons below still switch to the ended look.
            CallState.IDLE -> {
                stopTimer()
                scheduleHangUp()
            }
            CallState.OUTGOING -> Unit
            CallState.INCOMING -> Unit
            // Both states call `startTimer`, which stops any running timer first. Moving from
            // ACCEPTED to CONNECTED therefore never leaves two intervals ticking.
            CallState.ACCEPTED -> startTimer()
            CallState.CONNECTED -> startTimer()
            CallState.JOINING -> Unit
        }
        updateStatusText()
        updateButtons()
    }

    private fun startTimer() {
        stopTimer()
        // The first tick comes after one second and then every second. Each tick only redraws the
        // status text, which formats `callDuration` in ACCEPTED and CONNECTED.
        timerSubscription = Observable.interval(1L, 1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { updateStatusText() }
    }

    private fun stopTimer() {
        timerSubscription?.dispose()
        timerSubscription = null
    }

    private fun stopFloatingService() {
        stopService(Intent(this, FloatCallViewService::class.java))
    }

    private fun updateButtons() {
        val state = callState.state
        // Accept shows only for incoming calls. In IDLE every button keeps the visibility it
        // already had, so an ended call freezes the last layout instead of hiding controls.
        binding.buttonAccept.visibility = when (state) {
            CallState.INCOMING -> View.VISIBLE
            CallState.IDLE -> if (binding.buttonAccept.isVisible) View.VISIBLE else View.GONE
            else -> View.GONE
        }
        listOf(binding.buttonMicOff, binding.buttonSpeakerOn).forEach {
            it.visibility = when (state) {
                CallState.ACCEPTED, CallState.CONNECTED -> View.VISIBLE
                CallState.IDLE -> if (it.isVisible) View.VISIBLE else View.GONE
                else -> View.GONE
            }
        }

        // Mic-off is activated when the microphone is off, while speaker is activated when the
        // speaker is on.
        binding.buttonMicOff.isActivated = !callState.isMicrophoneOn
        binding.buttonSpeakerOn.isActivated = callState.isSpeakerOn

        // In IDLE all four buttons are drawn at half opacity and disabled, so no action can run
        // during the one-second close delay.
        listOf(binding.buttonMicOff, binding.buttonSpeakerOn, binding.buttonAccept, binding.buttonHang).forEach {
            it.alpha = if (state == CallState.IDLE) 0.5f else 1f
            it.isEnabled = state != CallState.IDLE
        }
    }


    private fun updateStatusText() {
        // `this.callDuration` reads from `callState` because of the `with` block. Both call states
        // show the running duration, and the other states show fixed strings.
        binding.subtitleText.text = with(callState) {
            when (state) {
                CallState.OUTGOING, CallState.JOINING -> getString(StringRes.calling)
                CallState.INCOMING -> getString(StringRes.incomingCall)
                CallState.ACCEPTED, CallState.CONNECTED -> formatDuration(this.callDuration)
                CallState.IDLE -> getString(StringRes.callEnded)
            }
        }
    }

    private fun showUser(user: User) {
        this.user = user
        binding.titleText.text = user.nickname
        imageLoader.loadProfileImage(user, binding.imageAvatar)
    }

    private fun startFloatingService() {
        // Returns without starting the overlay when no call is active or the app may not draw over
        // other apps.
        if (!callState.isInCall) {
            return
        }
        if (!PermissionType.canDrawOverlay(this)) {
            return
        }
        startService(
            Intent(this, FloatCallViewService::class.java).putArgsToIntent(
                FloatCallViewService.Args(
                    FloatCallViewService.CallType.Voice,
                    listOf(user?.profileIconThumbnail),
                    user?.gender,
                    false
                )
            )
        )
    }

    // Closes the screen one second after the call has ended.
    private fun scheduleHangUp(): Runnable {
        // The runnable is posted on the hang button, so it runs on the main thread through that
        // view's message queue.
        val handler: () -> Unit = {
            finish()
        }
        val r = Runnable(handler)
        binding.buttonHang.postDelayed(r, 1000L)
        return r
    }
}
