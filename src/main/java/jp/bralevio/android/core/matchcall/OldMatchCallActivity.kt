/*
 * Drives a one-to-one match call screen: the view model calls the MatchCallScreen methods to
 * switch the layout between a matching phase (animated ripple, hidden call controls) and a
 * connected phase (opponent nickname, avatar and a duration readout refreshed each second). Button
 * clicks go back to the view model, and start, stop and destroy are reported to it. The activity
 * also owns a looping ringtone player, the vibrator, a timer subscription and an accept dialog,
 * each started and released through paired methods. showCallEnded launches a floating overlay
 * service when overlay drawing is allowed, and showRetry stops it.
 */
package jp.bralevio.android.core.matchcall

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.WindowManager
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import app.date.formatDuration
import app.navigation.putArgsToIntent
import app.ui.drawable.tinted
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.io.IOException
import java.util.concurrent.TimeUnit
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.DrawableRes
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.RawRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.animation.CallButtonStyler
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.base.DialogController
import jp.bralevio.android.core.binding.ConstraintImagesBinding
import jp.bralevio.android.core.call.floatingbutton.FloatCallViewService
import jp.bralevio.android.core.common.PermissionType
import jp.bralevio.android.core.model.Gender
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.getColorFromContext
import jp.bralevio.common.view.getContextDrawable
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.onClickDebounced
import jp.bralevio.common.view.setClickAction
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class OldMatchCallActivity : BaseActivity(), MatchCallScreen {

    companion object {
        private const val EXTRA_REJOIN_CALL = "EXTRA_REJOIN_CALL"

        /**
         * The intent carries EXTRA_REJOIN_CALL set to true, which onStart reads and passes to
         * viewModel.setLoading.
         */
        fun createIntent(context: Context): Intent {
            return Intent(context, MatchCallActivity::class.java)
                .putExtra(EXTRA_REJOIN_CALL, true)
        }
    }

    // region Dependencies
    private val viewModel: MatchCallView by inject { parametersOf(this) }
    private val callController: CallButtonStyler by inject()
    private val audioController: GenderSelectionStyle by inject()
    private val coreService: FeatureConfig by inject()
    /**
     * Resolved on first use by Koin, using a qualifier name taken from the injected styler, with
     * this activity passed as the parameter. The two loaders below are resolved the same way.
     */
    private val localUserState: ImageLoader by lazyNone {
        get<ImageLoader>(named(callController.callPlaceholderImageLoaderComponentName)) { parametersOf(this) }
    }
    private val remoteUserState: ImageLoader by lazyNone {
        get<ImageLoader>(named(callController.groupCallPlaceHolderImageLoaderComponentName)) { parametersOf(this) }
    }
    private val matchStateStore: ImageLoader by lazyNone {
        get<ImageLoader>(named(audioController.imageLoaderComponentName)) { parametersOf(this) }
    }
    // endregion

    private var activeCall: MatchAcceptDialogPresenter? = null
    private var ringtonePlayer: MediaPlayer? = null
    /**
     * The subscription from startCallTimer; it is null whenever no timer is running.
     */
    private var callTimer: Disposable? = null
    /**
     * The layout is inflated on first access, which is the setContentView call in onCreate.
     */
    private val binding by lazyNone { ConstraintImagesBinding.inflate(layoutInflater) }

    override fun setFavorite(isFavorite: Boolean) {}

    override fun setProgressVisible(isVisible: Boolean) {
        binding.run {
            buttonSpeakerOn.isActivated = isVisible
        }
    }

    override fun setMuted(isMuted: Boolean) {
        binding.run {
            buttonMicOff.isActivated = isMuted
        }
    }

    override fun setSpeakerEnabled(isEnabled: Boolean) {}

    override fun setVideoEnabled(isEnabled: Boolean) {}

    override fun setBusy(isBusy: Boolean) {}

    override fun showProfile() {
        activeCall?.dismissDialog()
    }

    override fun showMatchStatus(opponentGender: Gender) {
        binding.run {
            // The close icon is chosen from the opponent's gender through localUserState.
            closeIcon.setImageResource(localUserState.getImageResId(opponentGender))
            arrayOf(viewRipple).forEach { it.isVisible = true }
            setRippleActive(true)
            arrayOf(
                textCallStatus,
                imageAvatar,
                buttonMicOff,
                buttonSpeakerOn,
                buttonMenu
            ).forEach { it.isVisible = false }
            descriptionText.setText(StringRes.matching)
            // The avatar is cleared so that a previous opponent's picture does not stay loaded
            // while the next match is searched.
            imageAvatar.setImageDrawable(null)
            // The timer is stopped so that no tick writes a duration into the hidden status text.
            stopCallTimer()
            buttonCancelOrHang.setImageDrawable(
                getContextDrawable(DrawableRes.callCancel).tinted(getColorFromContext(ColorRes.callButtonTint))
            )
        }
    }

    override fun showUser(opponentUser: User) {
        binding.run {
            setRippleActive(false)
            // isInvisible keeps the ripple's layout space, unlike isVisible = false, which is used
            // above for the call controls. onStart and onStop test this state to decide whether to
            // animate.
            arrayOf(viewRipple).forEach { it.isInvisible = true }
            arrayOf(
                textCallStatus,
                imageAvatar,
                buttonMicOff,
                buttonSpeakerOn,
                buttonMenu
            ).forEach { it.isVisible = true }
            descriptionText.text = opponentUser.nickname
            remoteUserState.loadProfileImage(opponentUser, imageAvatar)
            // The first tick comes one second after this call, so the status text keeps its
            // previous content until then.
            startCallTimer()
            buttonCancelOrHang.setImageDrawable(
                getContextDrawable(DrawableRes.callHangUp).tinted(getColorFromContext(ColorRes.callButtonTint))
            )
        }
    }

    override fun showCallEnded() {
        // ドロー権限が無い場合は何もしない
        if (PermissionType.canDrawOverlay(this).not()) return

        // サービス起動
        val currentCallInfo = viewModel.presenter
        // If the view model has no presenter, the service receives a single null entry in
        // userIconUrls.
        val data = currentCallInfo?.opponentUser
        startService(
            Intent(this, FloatCallViewService::class.java).putArgsToIntent(
                FloatCallViewService.Args(
                    mode = FloatCallViewService.CallType.Match,
                    userIconUrls = listOf(data?.profileIconThumbnail),
                    badgeCount = data?.gender,
                    isActive = false
                )
            )
        )
    }

    @Suppress("LongMethod")
    override fun showAcceptOrCancelDialog(
        opponentUser: User,
        callId: Long,
        acceptAction: () -> Unit,
        cancelAction: () -> Unit
    ) {
        // The dialog that is already open is dismissed before it is replaced, so at most one
        // accept dialog is shown at a time.
        activeCall?.dismissDialog()
        activeCall = MatchAcceptDialogPresenter(
            this,
            audioController,
            coreService,
            matchStateStore,
            opponentUser,
            callId,
            acceptAction,
            cancelAction
        ).also(DialogController::showDialog)
    }

    override fun showPermissionDenied() {
        // Any ringtone and vibration already running are released first. startRingtone overwrites
        // ringtonePlayer, so a second call would otherwise leave the earlier player running and
        // unreleased.
        showTimeoutMessage()
        try {
            // If the ringtone throws IOException, startVibration is skipped, because both calls
            // share the try block.
            startRingtone()
            startVibration()
        } catch (e: IOException) {
            // 問題ない
        }
    }

    override fun showTimeoutMessage() {
        releaseRingtone()
        cancelVibration()
    }

    override fun showLikeAnimation() {
        binding.run {
            // The timer is stopped so that a tick cannot overwrite the call-ended text set below.
            stopCallTimer()
            listOf(buttonMicOff, buttonCancelOrHang, buttonSpeakerOn).forEach {
                it.isEnabled = false
                it.alpha = 0.5f
            }
            // 1秒後に画面を閉じる
            textCallStatus.setText(StringRes.callEnded)
            textCallStatus.postDelayed({ finish() }, 1000L)
        }
    }

    override fun showEmptyState() {
        startCallTimer()
    }

    override fun showRetry() {
        stopService(Intent(this, FloatCallViewService::class.java))
    }

    override fun closeScreen() {
        finish()
    }

    override fun showSnackbar(userId: String, hintTextResId: Float) {}

    override fun onStart() {
        super.onStart()
        // The intent is read on every start. onNewIntent replaces it, so a later start sees the
        // newest extras.
        viewModel.setLoading(intent.getBooleanExtra(EXTRA_REJOIN_CALL, false))
        if (!binding.viewRipple.isInvisible) {
            setRippleActive(isActive = true)
        }
    }

    override fun onStop() {
        // The ripple is animated only while it is shown, which is the matching phase. It is paused
        // here and resumed in onStart.
        if (!binding.viewRipple.isInvisible) {
            setRippleActive(isActive = false)
        }
        viewModel.onStop()
        super.onStop()
    }

    override fun onDestroy() {
        stopCallTimer()
        viewModel.onDestroy()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // The task goes to the background instead of finishing, so the activity and its call state
        // stay alive.
        moveTaskToBack(true)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    @Suppress("LongMethod", "MagicNumber", "SwallowedException")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        // ステータスバーを半透明にする
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        binding.run {
            callController.run {
                initMuteButton(buttonCancelOrHang)
                initCallMicOffButton(buttonMicOff)
                initCallSpeakerButton(buttonSpeakerOn)
                initFooterView(viewRipple)
                initImageViewExtra(imageAvatar)
            }
            buttonMicOff.setClickAction(viewModel::showError)
            buttonSpeakerOn.setClickAction(viewModel::showThankYouDialog)
            buttonCancelOrHang.onClickDebounced(viewModel::hideDialog)
            buttonMenu.onClickDebounced(viewModel::showDialog)

            // Both arguments are this activity, which serves as the context and as the second
            // parameter.
            PermissionType.requestOverlayPermission(this@OldMatchCallActivity, this@OldMatchCallActivity)
        }

        if (savedInstanceState != null) {
            // This runs only when the activity is recreated from saved state. activeCall starts as
            // null in the new instance, so the view model is asked to show the accept dialog
            // again.
            viewModel.showAcceptDialog()
        }
    }

    private fun setRippleActive(isActive: Boolean) {
        callController.setRippleActive(binding.viewRipple, isActive)
    }

    private fun startCallTimer() {
        binding.run {
            // Any earlier subscription is disposed first, so only one timer ever updates the text.
            stopCallTimer()
            // interval emits on a background scheduler; observeOn moves each tick to the main
            // thread before the view is touched. Each tick formats viewModel.callDuration as it is
            // at that moment.
            callTimer = Observable.interval(1, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    textCallStatus.text = formatDuration(viewModel.callDuration)
                }
        }
    }

    private fun stopCallTimer() {
        // Disposing and then clearing the field makes a repeat call do nothing.
        callTimer?.dispose()
        callTimer = null
    }

    private fun startVibration() {
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // The cycle is 0 ms delay, 50 ms pulse, 100 ms pause, 50 ms pulse and 800 ms pause: two
        // short buzzes in each 1000 ms cycle.
        val pattern = longArrayOf(0, 50, 100, 50, 800)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The amplitudes match the timings one to one: the two pulses run at amplitude 50 and
            // the gaps at 0. A repeat index of 0 loops the whole pattern until cancelVibration.
            val effect = VibrationEffect.createWaveform(
                pattern,
                intArrayOf(0, 50, 0, 50, 0),
                0
            )
            vibrator.vibrate(effect)
        } else {
            // Older releases read the same array as alternating off and on durations, starting
            // with off, and use the default amplitude.
            vibrator.vibrate(pattern, 0)
        }
    }

    private fun cancelVibration() {
        val vibrator = getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        vibrator.cancel()
    }

    private fun startRingtone() {
        // openRawResourceFd returns null for a compressed resource, and in that case no ringtone
        // is played.
        val afd = resources.openRawResourceFd(RawRes.ringtone) ?: return
        ringtonePlayer = MediaPlayer().apply {
            // The ringtone loops until releaseRingtone stops it.
            isLooping = true
            setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
            // prepare is synchronous and can throw IOException, which showPermissionDenied
            // catches.
            prepare()
            start()
        }
    }

    private fun releaseRingtone() {
        ringtonePlayer?.run {
            // stop is called only while the player is playing; release follows in every case.
            if (isPlaying) {
                stop()
            }
            release()
        }
        // Clearing the field makes later calls do nothing until startRingtone creates a new
        // player.
        ringtonePlayer = null
    }
}
