/*
 * Drives the screen of a voice match call. A presenter resolved from Koin with this activity as
 * its parameter calls the screen methods to switch between layouts. The waiting layout
 * (showMatchStatus) hides the in-call controls, shows a gender placeholder and the waiting ripple,
 * and stops the timer. The connected layout (showUser) reverses that and starts a one-second timer
 * that reads the presenter's call duration. showPermissionDenied starts a looping ringtone and
 * vibration, showTimeoutMessage stops both, and button clicks and lifecycle events are forwarded
 * to the presenter.
 */
package jp.bralevio.android.core.matchcall

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.WindowManager
import androidx.core.view.isVisible
import app.date.formatDuration
import app.navigation.putArgsToIntent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.R
import jp.bralevio.android.core.animation.CallButtonStyler
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.binding.ComposedPanelBinding
import jp.bralevio.android.core.call.floatingbutton.FloatCallViewService
import jp.bralevio.android.core.common.PermissionType
import jp.bralevio.android.core.model.Gender
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.animateDuration
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.onClickDebounced
import jp.bralevio.common.view.scaleAnimator
import jp.bralevio.common.view.setClickAction
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import java.io.IOException
import java.util.concurrent.TimeUnit

internal class MatchCallActivity : BaseActivity(), MatchCallScreen {

    /**
     * Resolved on first access, passing this activity to the presenter's definition.
     */
    private val presenter by inject<MatchCallView> { parametersOf(this) }

    private val callViewHelper by inject<CallButtonStyler>()

    private val callSoundController by inject<GenderSelectionStyle>()

    private val callSettings by inject<FeatureConfig>()

    /**
     * Inflated on first access; onCreate touches it first through setContentView, so every later
     * view reference uses that same inflated tree.
     */
    private val layoutBinding by lazyNone {
        ComposedPanelBinding.inflate(layoutInflater)
    }

    /**
     * Looked up by a qualifier name taken from callViewHelper, so the styler decides which
     * ImageLoader draws avatars; it is created on first use with this activity as its parameter.
     */
    private val avatarImageLoader by lazyNone {
        get<ImageLoader>(named(callViewHelper.callPlaceholderImageLoaderComponentName)) {
            parametersOf(this)
        }
    }

    // Dialog displays on receiving a call
    private var incomingCallSession: MatchAcceptDialogPresenter? = null
    /**
     * Non-null only between startRingtone and stopRingtone; stopRingtone releases it and resets it
     * to null so the next start builds a fresh player.
     */
    private var ringtonePlayer: MediaPlayer? = null
    /**
     * Holds the running tick subscription; startCallTimer disposes any previous one first, so at
     * most one timer writes to textCallStatus.
     */
    private var timerDisposable: Disposable? = null

    override fun setBusy(busy: Boolean) {
        layoutBinding.layoutCallToolbar.textWarningTop.visibility = if (busy) View.VISIBLE else View.GONE
    }

    /**
     * Only the speaker button's activated state changes; no progress view is touched.
     */
    override fun setProgressVisible(visible: Boolean) {
        with(layoutBinding) {
            layoutButtons.buttonSpeakerOn.isActivated = visible
        }
    }

    override fun showProfile() {
        incomingCallSession?.dismissDialog()
    }

    /**
     * Mirror of showMatchStatus: the waiting ripple stops, controls and toolbar become visible,
     * the nickname and avatar load, and the timer starts.
     */
    override fun showUser(opponentUser: User) {
        with(layoutBinding) {
            setCallWaitingRippleVisible(false)
            listOf<View>(
                layoutButtons.buttonMicOff,
                layoutButtons.buttonBgm,
                layoutButtons.buttonSpeakerOn,
                layoutCallToolbar.root
            ).forEach {
                it.visibility = View.VISIBLE
            }

            layoutCallToolbar.title.text = opponentUser.nickname
            avatarImageLoader.loadProfileImage(opponentUser, layoutCallUserVoice.imagePlaceholderCallVoice)
            startCallTimer()
        }
    }

    /**
     * True shows the mute background and icon and hides the voice ripple, false does the opposite,
     * so the ripple and the mute icon are never visible together.
     */
    override fun setFavorite(favorite: Boolean) {
        with(layoutBinding) {
            layoutCallUserVoice.backgroundImageMute.visibility = if (favorite) View.VISIBLE else View.GONE
            layoutCallUserVoice.imageMute.visibility = if (favorite) View.VISIBLE else View.GONE
            layoutCallUserVoice.viewVoiceCallRipple.visibility = if (favorite) View.GONE else View.VISIBLE
        }
    }

    /**
     * showTimeoutMessage runs first so any earlier player is stopped and released before
     * startRingtone replaces the reference with a new one.
     */
    override fun showPermissionDenied() {
        showTimeoutMessage()
        try {
            startRingtone()
            startVibration()
        } catch (e: IOException) {
        }
    }

    /**
     * Scales the voice ripple to progress × 3, capped at 1.3, over 500 ms, then back to 1 and
     * fully transparent. For example, 0.2 scales to 0.6 and 0.5 gives 1.5, capped to 1.3. Values
     * at or below 0.05 return early and leave the ripple unchanged.
     */
    override fun showSnackbar(userId: String, progress: Float) {
        if (progress <= 0.05f) return
        with(layoutBinding) {
            with(layoutCallUserVoice) {
                viewVoiceCallRipple.alpha = 1f
                viewVoiceCallRipple.animateDuration(500)
                    .scaleAnimator(progress.times(3f).coerceAtMost(1.3f))
                    .withEndAction {
                        // Shrink the ripple back, then hide it
                        viewVoiceCallRipple.animateDuration(500)
                            .scaleAnimator(1f)
                            .withEndAction {
                                viewVoiceCallRipple.alpha = 0f
                            }
                    }
            }
        }
    }

    private fun startRingtone() {
        // When no descriptor is returned, the method exits and ringtonePlayer keeps its current
        // value.
        val file = resources.openRawResourceFd(R.raw.call_ringtone_default) ?: return
        // Looping keeps it ringing until stopRingtone; prepare() is synchronous, so start() can
        // follow directly.
        ringtonePlayer = MediaPlayer().apply {
            isLooping = true
            setDataSource(
                file.fileDescriptor,
                file.startOffset,
                file.length
            )
            prepare()
            start()
        }
    }

    private fun stopRingtone() {
        // stop() only applies while playing, but release() always runs to free the player.
        ringtonePlayer?.run {
            if (isPlaying) {
                stop()
            }

            release()
        }
        ringtonePlayer = null
    }

    private fun startVibration() {
        // Timings in ms alternate off and on: 0 off, 50 on, 100 off, 50 on, 800 off, one 1000 ms
        // cycle. A repeat index of 0 loops from the start until cancel().
        val vibrationEffect = longArrayOf(0, 50, 100, 50, 800)
        (getSystemService(VIBRATOR_SERVICE) as Vibrator).run {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // One amplitude per timing segment: only the two 50 ms segments vibrate, at
                // amplitude 50 of 255.
                val amplitude = intArrayOf(0, 50, 0, 50, 0)
                vibrate(VibrationEffect.createWaveform(vibrationEffect, amplitude, 0))
            } else {
                vibrate(vibrationEffect, 0)
            }
        }
    }

    /**
     * Cancels the repeating pattern started by startVibration.
     */
    private fun stopVibration() {
        (getSystemService(VIBRATOR_SERVICE) as Vibrator).cancel()
    }

    override fun setMuted(favorite: Boolean) {
        layoutBinding.layoutButtons.buttonMicOff.isActivated = favorite
    }

    private fun setCallWaitingRippleVisible(favorite: Boolean) {
        callViewHelper.setRippleActive(layoutBinding.layoutCallUserVoice.viewCallWaitingRipple, favorite)
    }

    override fun setVideoEnabled(favorite: Boolean) {
        layoutBinding.layoutButtons.buttonBgm.isActivated = favorite
    }

    /**
     * When true, posts a call to itself with false after 4000 ms, which hides the bottom warning
     * again. Each true call posts its own hide.
     */
    override fun setSpeakerEnabled(enabled: Boolean) {
        with(layoutBinding) {
            textWarningBottom.visibility = if (enabled) View.VISIBLE else View.GONE
            if (enabled) {
                textWarningBottom.postDelayed({
                    setSpeakerEnabled(false)
                }, 4000)
            }
        }
    }

    /**
     * Restarts the timer (startCallTimer disposes the old one) and enables the BGM button only
     * while the presenter reports an active call.
     */
    override fun showEmptyState() {
        with(layoutBinding) {
            startCallTimer()
            layoutButtons.buttonBgm.isEnabled = presenter.isCallActive
        }
    }

    /**
     * Stops the floating overlay service that showCallEnded may have started.
     */
    override fun showRetry() {
        stopService(Intent(this, FloatCallViewService::class.java))
    }

    /**
     * Stops the timer, disables the four buttons and dims them to 50% alpha, shows the thank-you
     * text, and finishes the activity 1000 ms later.
     */
    override fun showLikeAnimation() {
        with(layoutBinding) {
            stopCallTimer()
            listOf(
                layoutButtons.buttonBgm,
                layoutButtons.buttonMicOff,
                layoutButtons.buttonHang,
                layoutButtons.buttonSpeakerOn
            ).forEach {
                it.isEnabled = false
                it.alpha = 0.5f
            }
            textCallStatus.apply {
                text = getString(R.string.support_match_thankyou_message)
                postDelayed({
                    finish()
                }, 1000)
            }
        }
    }

    override fun showCallEnded() {
        // Runs only with overlay permission. A missing opponent puts a null thumbnail in the list
        // and passes a null gender.
        if (PermissionType.canDrawOverlay(this)) {
            val opponentUser = presenter.presenter?.opponentUser
            startService(
                Intent(this, FloatCallViewService::class.java)
                    .putArgsToIntent(
                        FloatCallViewService.Args(
                            FloatCallViewService.CallType.Match,
                            listOf(opponentUser?.profileIconThumbnail),
                            opponentUser?.gender,
                            false
                        )
                    )
            )
        }
    }

    override fun closeScreen() {
        finish()
    }

    /**
     * Waiting layout: gender placeholder image, visible and animated waiting ripple, and hidden
     * controls and toolbar.
     */
    override fun showMatchStatus(opponentGender: Gender) {
        with(layoutBinding) {
            layoutCallUserVoice.imagePlaceholderCallVoice.setImageResource(avatarImageLoader.getImageResId(opponentGender))
            layoutCallUserVoice.viewCallWaitingRipple.visibility = View.VISIBLE
            setCallWaitingRippleVisible(true)
            listOf<View>(
                layoutButtons.buttonMicOff,
                layoutButtons.buttonBgm,
                layoutButtons.buttonSpeakerOn,
                layoutCallToolbar.root
            ).forEach {
                it.visibility = View.GONE
            }
            stopCallTimer()
        }
    }

    // Updates the elapsed call time every second
    private fun startCallTimer() {
        with(layoutBinding) {
            stopCallTimer()
            // interval first emits after 1 s, then every second, off the main thread; observeOn
            // moves each tick to the main thread before the TextView is written.
            timerDisposable = Observable.interval(1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Shows the presenter's duration rather than a tick count, so restarting the
                    // timer does not reset the displayed time.
                    textCallStatus.text = formatDuration(presenter.callDuration)
                }
        }
    }

    private fun stopCallTimer() {
        timerDisposable?.dispose()
        timerDisposable = null
    }

    override fun showTimeoutMessage() {
        try {
            stopRingtone()
            stopVibration()
        } catch (e: IOException) {
        }
    }

    override fun showAcceptOrCancelDialog(
        opponentUser: User,
        callId: Long,
        onAccept: () -> Unit,
        onCancel: () -> Unit
    ) {
        // Any open dialog is dismissed before the reference is overwritten, so only one accept
        // dialog is on screen.
        incomingCallSession?.dismissDialog()
        incomingCallSession = MatchAcceptDialogPresenter(
            this,
            callSoundController,
            callSettings,
            avatarImageLoader,
            opponentUser,
            callId,
            onAccept,
            onCancel
        ).apply { showDialog() }
    }

    override fun onBackPressed() {
        // Back moves the task to the background instead of finishing, so the activity and its call
        // stay alive.
        moveTaskToBack(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutBinding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        setupBackground()
        setupToolbarButtons()
        setupCallButtons()
        setupVoiceCallViews()

        // Asks for the overlay permission that showCallEnded checks before starting the floating
        // service.
        PermissionType.requestOverlayPermission(this, this)

        // incomingCallSession starts as null in a recreated instance, so the presenter is asked to
        // show the accept dialog again after state restore.
        if (savedInstanceState != null) {
            presenter.showAcceptDialog()
        }
    }

    override fun onDestroy() {
        // The timer is disposed before presenter teardown so no later tick reads callDuration.
        stopCallTimer()
        presenter.onDestroy()
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so onStart reads EXTRA_REJOIN_CALL from the newest intent,
        // e.g. a rejoin intent delivered to a running instance.
        setIntent(intent)
    }

    override fun onStart() {
        super.onStart()
        // Set if this is a rejoin call
        presenter.setLoading(intent.getBooleanExtra(EXTRA_REJOIN_CALL, false))
        // Restarts the waiting ripple animation that onStop stopped, but only if the waiting view
        // is still shown.
        if (layoutBinding.layoutCallUserVoice.viewCallWaitingRipple.isVisible) {
            setCallWaitingRippleVisible(true)
        }
    }

    override fun onStop() {
        // Stops the ripple animation while the screen is not visible; onStart resumes it.
        if (layoutBinding.layoutCallUserVoice.viewCallWaitingRipple.isVisible) {
            setCallWaitingRippleVisible(false)
        }
        presenter.onStop()
        super.onStop()
    }

    private fun setupBackground() {
        with(layoutBinding) {
            callViewHelper.initAvatarView(imageBgVoiceCall)
        }
    }

    private fun setupToolbarButtons() {
        with(layoutBinding.layoutCallToolbar) {
            buttonInfo.onClickDebounced(presenter::showDialog)
            buttonSetting.onClickDebounced(navigator::openCallSettings)
        }
    }

    private fun setupCallButtons() {
        with(layoutBinding.layoutButtons) {
            callViewHelper.initCallBgmButton(buttonBgm)
            callViewHelper.initCallMicOffButton(buttonMicOff)
            callViewHelper.initCallSpeakerButton(buttonSpeakerOn)

            // These four buttons of the shared button layout are hidden on this screen.
            listOf(
                buttonEffect,
                buttonSwitchCamera,
                buttonAccept,
                buttonCamera
            ).forEach { it.visibility = View.GONE }

            // Mic and speaker use setClickAction, while hang-up uses the debounced click.
            buttonMicOff.setClickAction(presenter::showError)
            buttonSpeakerOn.setClickAction(presenter::showThankYouDialog)
            buttonHang.onClickDebounced { presenter.hideDialog() }
            buttonBgm.setClickAction { navigator.bgmSettings(true) }
        }
    }

    private fun setupVoiceCallViews() {
        with(layoutBinding.layoutCallUserVoice) {
            label.visibility = View.GONE
            callViewHelper.initFooterView(viewCallWaitingRipple)
            callViewHelper.initHeaderView(viewVoiceCallRipple)
            callViewHelper.initContainer(imageLayout)
        }
    }

    companion object {
        private const val EXTRA_REJOIN_CALL = "EXTRA_REJOIN_CALL"

        /**
         * Sets EXTRA_REJOIN_CALL to true; onStart passes it to presenter.setLoading, defaulting to
         * false when absent.
         */
        fun createRejoinIntent(context: Context) =
            Intent(context, MatchCallActivity::class.java)
                .putExtra(EXTRA_REJOIN_CALL, true)
    }
}
