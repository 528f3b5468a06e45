/*
 * Drives a voice-call screen from the state and event streams of ConferenceCallManager. onResume
 * stops any floating call view, subscribes to volume, remote mute, bad-signal, muted-speaking and
 * call-state events, and loads the partner's profile. onPause disposes those subscriptions and the
 * ticker, then starts FloatCallViewService if a call is still running and overlay drawing is
 * allowed. Each state change starts or stops a one-second ticker, refreshes the status text and
 * recomputes the buttons; reaching IDLE closes the screen after one second. Event handlers check
 * the resumed flag, so their UI updates only land between onResume and onPause.
 */
package jp.bralevio.android.core.call

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.core.view.isVisible
import app.date.formatDuration
import app.navigation.dialog.ActionItem
import app.navigation.putArgsToIntent
import app.text.stripSuruSuffix
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.R
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.animation.CallButtonStyler
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.api.UserResponse
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.binding.ComplexLayoutBinding
import jp.bralevio.android.core.binding.ComposedPanelBinding
import jp.bralevio.android.core.call.floatingbutton.FloatCallViewService
import jp.bralevio.android.core.common.MenuAction
import jp.bralevio.android.core.common.PermissionType
import jp.bralevio.android.core.common.UserBlockPresenter
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.animateDuration
import jp.bralevio.common.view.setClickAction
import jp.bralevio.common.view.onClickDebounced
import jp.bralevio.common.view.scaleAnimator
import jp.bralevio.common.view.lazyNone
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import java.util.concurrent.TimeUnit

/**
 * 【画面】通話画面（音声）
 *
 * 音声通話のUI画面を提供するアクティビティです。
 * 通話状態・通話時間の表示、マイク、スピーカー、BGM、応答、退室の操作が可能です。
 */
class VoiceActivity : BaseActivity() {

    /**
     * Partner set by bindUser once the profile arrives. Until then it is null, so the block and
     * report actions skip the user and the floating view gets an empty icon list and a null
     * gender.
     */
    private var callUser: User? = null
    /**
     * Call-state subscription, kept so onPause can dispose it and null it before the next onResume
     * creates a fresh one.
     */
    private var sessionSubscription: Disposable? = null
    /**
     * One-second interval that refreshes the status text. It is null while no timer runs, and
     * startTimer disposes any previous one first, so at most one runs.
     */
    private var ticker: Disposable? = null
    /**
     * Holds the four event observers added in onResume. clear() in onPause disposes them but keeps
     * the container usable, so the next onResume can add to it again.
     */
    private val resumeDisposables = CompositeDisposable()

    /**
     * Set to true at the end of onResume and to false at the end of onPause. The event filters
     * read it at delivery time, so an event that reaches the main thread outside that window is
     * dropped.
     */
    private var resumed = false

    /**
     * Inflated on first access by setContentView in onCreate; every view lookup in this class goes
     * through it.
     */
    private val binding by lazyNone {
        ComposedPanelBinding.inflate(layoutInflater)
    }

    /**
     * Resolved by the qualifier name that the styler supplies, with this activity passed as a
     * parameter; it is first created when bindUser loads an image.
     */
    private val imageLoader by lazyNone {
        get<ImageLoader>(named(viewAnimator.imageLoaderComponentName)) { parametersOf(this) }
    }

    private val callManager: ConferenceCallManager by inject()

    private val viewAnimator: CallButtonStyler by inject()

    private val appApi: AppApi by inject()

    private val userBlockPresenter: UserBlockPresenter by inject { parametersOf(this) }

    private val analytics: AnalyticsTracker by inject()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)

        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

        // Views are only styled and wired here; the live call state is applied later, from the
        // state stream subscribed in onResume.
        initBackground()
        hideCallViews()
        setupMenuButtons()
        setupButtons()

        // showFloatingCall checks canDrawOverlay before starting the floating service on pause, so
        // without this grant no floating view appears.
        PermissionType.requestOverlayPermission(this, this)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    override fun onPause() {
        super.onPause()

        sessionSubscription?.dispose()
        sessionSubscription = null
        resumeDisposables.clear()
        stopTimer()
        // Runs after the subscriptions and ticker are stopped, so the floating view takes over the
        // call display while this screen is in the background.
        showFloatingCall()
        resumed = false
    }

    override fun onResume() {
        super.onResume()
        // The floating view is stopped first because this screen now shows the call itself.
        stopFloatService()
        observeVolume()
        observeMuteState()
        observeTopWarning()
        observeCallWaiting()

        // This subscription, the observers above and the ticker are disposed in onPause.
        val subscription = callManager.stateSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onCallStateChanged(it) }
        addDisposable(subscription)
        sessionSubscription = subscription

        // With no active session no profile is requested, and the toolbar title and avatar keep
        // whatever they showed before.
        val session = callManager.activeSession
        if (session != null) {
            addDisposable(
                appApi.getUserProfile(session.duration)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { response -> onUserProfileLoaded(response) }
            )
        }

        resumed = true
    }

    /**
     * ボタンを設定
     */
    private fun setupButtons() {
        binding.layoutButtons.let {
            viewAnimator.initCallBgmButton(it.buttonBgm)
            viewAnimator.initCallMicOffButton(it.buttonMicOff)
            viewAnimator.initCallSpeakerButton(it.buttonSpeakerOn)
            viewAnimator.initCallAcceptButton(it.buttonAccept)

            // 音声通話では使わないボタン
            listOf(it.buttonCamera, it.buttonSwitchCamera, it.buttonEffect).forEach { view ->
                view.isVisible = false
            }

            it.buttonMicOff.setClickAction { onMicrophoneButtonClick() }
            it.buttonSpeakerOn.setClickAction { onSpeakerButtonClick() }
            it.buttonBgm.setClickAction { navigator.bgmSettings() }
            // Hanging up goes straight to the manager; the IDLE state that follows then closes
            // this screen through scheduleFinish.
            it.buttonHang.onClickDebounced(callManager::hang)

            it.buttonAccept.onClickDebounced {
                // If the voice-call permission is refused, nothing happens; only a grant reaches
                // callManager.stop().
                requestPermissions(PermissionType.CALL_VOICE) { allowed ->
                    if (!allowed) return@requestPermissions
                    callManager.stop()
                }
            }
        }
    }

    /**
     * ミュート状態を設定
     */
    private fun setMuteState(isMute: Boolean) {
        // The mute overlay and the speaking ripple are exclusive: a muted partner shows the mute
        // icon and hides the ripple.
        binding.layoutCallUserVoice.backgroundImageMute.isVisible = isMute
        binding.layoutCallUserVoice.imageMute.isVisible = isMute
        binding.layoutCallUserVoice.viewVoiceCallRipple.isVisible = !isMute
    }

    /**
     * 通話相手の表示を初期化
     */
    private fun hideCallViews() {
        binding.layoutCallUserVoice.let {
            viewAnimator.initFooterView(it.viewCallWaitingRipple)
            viewAnimator.initHeaderView(it.viewVoiceCallRipple)
            viewAnimator.initContainer(it.imageLayout)
            it.label.isVisible = false
        }
    }

    /**
     * メニューボタンを設定
     */
    private fun setupMenuButtons() {
        binding.layoutCallToolbar.let {
            it.buttonInfo.onClickDebounced {
                onMenuClick()
            }

            it.buttonSetting.onClickDebounced(navigator::openCallSettings)
        }
    }

    /**
     * 背景を初期化
     */
    private fun initBackground() {
        binding.imageBgVoiceCall.let {
            viewAnimator.initAvatarView(it)
        }
    }

    /**
     * 通話状態変更時の処理
     */
    private fun onCallStateChanged(state: ConferenceCallManager.CallState) {
        // CONNECTED and ACCEPTED restart the ticker, and IDLE stops it and schedules finish.
        // INCOMING, OUTGOING and JOINING leave the ticker as it is. Text and buttons are refreshed
        // for every state.
        when (state) {
            ConferenceCallManager.CallState.CONNECTED,
            ConferenceCallManager.CallState.ACCEPTED -> {
                startTimer()
            }

            ConferenceCallManager.CallState.IDLE -> {
                stopTimer()
                scheduleFinish()
            }

            else -> {}
        }
        updateStatusText()
        updateButtonStates()
    }

    /**
     * タイマーを開始
     */
    private fun startTimer() {
        // Disposing first means repeated CONNECTED or ACCEPTED events do not stack timers.
        stopTimer()
        // The first tick comes after one second; until then the text set by onCallStateChanged
        // stays.
        ticker = Observable.interval(1L, 1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { onTimerTick(it) }
    }

    /**
     * 経過時間を更新
     */
    private fun onTimerTick(tick: Long) {
        // The tick count is unused. The shown time always comes from
        // callManager.callDuration.
        updateStatusText()
    }

    /**
     * 画面下部の警告を更新
     */
    private fun setWarningVisible(visible: Boolean) {
        binding.let {
            it.textWarningBottom.isVisible = visible
            // 表示から一定時間で閉じる
            if (visible) {
                // Each show posts its own hide after 4000 ms, and a later show does not remove an
                // earlier callback. Example: shown at 0 s and again at 3 s, the banner hides at 4
                // s.
                it.textWarningBottom.postDelayed({
                    setWarningVisible(false)
                }, 4000)
            }
        }
    }

    /**
     * 通話中ならフローティング表示を開始
     */
    private fun showFloatingCall() {
        // Both conditions are needed. Example: in a call without the overlay grant, no service is
        // started.
        val enhanceNest = callManager.isInCall && PermissionType.canDrawOverlay(this)
        if (enhanceNest) {
            startService(
                Intent(this, FloatCallViewService::class.java).putArgsToIntent(
                    FloatCallViewService.Args(
                        FloatCallViewService.CallType.Voice,
                        listOfNotNull(callUser?.profileIconThumbnail),
                        callUser?.gender,
                        false
                    )
                )
            )
        }
    }

    /**
     * 波紋を非表示にする
     */
    private fun hideRipple(binding: ComplexLayoutBinding) {
        // Alpha 0 keeps the view laid out but invisible until updateRippleScale sets alpha back to
        // 1.
        binding.viewVoiceCallRipple.alpha = 0f
    }

    /**
     * 波紋を元の大きさに戻す
     */
    private fun animateRippleFade(binding: ComplexLayoutBinding) {
        // Scales back to 1 over 500 ms, then hides the ripple.
        binding.viewVoiceCallRipple.let { ripple ->
            ripple.animateDuration(500).scaleAnimator(1f).withEndAction { hideRipple(binding) }
        }
    }

    /**
     * 音量に合わせて波紋を広げる
     */
    private fun updateRippleScale(volume: Float) {
        binding.layoutCallUserVoice.let { ripple ->
            val minVolume = 0.05f

            // A volume at or below 0.05 is ignored, and the ripple keeps its current state.
            if (volume <= minVolume) {
                return@let
            }

            ripple.viewVoiceCallRipple.alpha = 1f

            // Target scale is volume × 3, capped at 1.3: volume 0.2 gives 0.6, and 0.5 gives 1.5,
            // capped to 1.3. When this ends, the ripple animates back to scale 1 and then hides.
            ripple.viewVoiceCallRipple.animateDuration(500)
                .scaleAnimator((volume * 3f).coerceAtMost(1.3f))
                .withEndAction {
                    animateRippleFade(ripple)
                }
        }
    }

    /**
     * ボタンの状態を更新
     */
    private fun updateButtonStates() {
        binding.layoutButtons.let {
            val state = callManager.state
            // BGMボタンを使えるかどうか
            val isCounter = callManager.activeSession?.isEnabled == true &&
                state == ConferenceCallManager.CallState.ACCEPTED

            // In IDLE the current visibility is kept, so the screen does not change layout while
            // it waits to close. INCOMING shows the accept button; every other state hides it.
            it.buttonAccept.isVisible = when (state) {
                ConferenceCallManager.CallState.IDLE -> it.buttonAccept.isVisible
                ConferenceCallManager.CallState.INCOMING -> true
                else -> false
            }

            // Mic, speaker and BGM are shown only in CONNECTED and ACCEPTED, kept as they are in
            // IDLE, and hidden otherwise.
            listOf(it.buttonMicOff, it.buttonSpeakerOn, it.buttonBgm).forEach { button ->
                button.isVisible = when (state) {
                    ConferenceCallManager.CallState.CONNECTED,
                    ConferenceCallManager.CallState.ACCEPTED -> true

                    ConferenceCallManager.CallState.IDLE -> button.isVisible

                    else -> false
                }
            }

            // The mic button is activated when the mic is off, hence the inversion; the speaker
            // button is activated when the speaker is on.
            it.buttonMicOff.isActivated = callManager.isMicrophoneOn.not()
            it.buttonSpeakerOn.isActivated = callManager.isSpeakerOn

            // In IDLE these four buttons are dimmed to half alpha and disabled. buttonBgm is not
            // in this list and is handled below.
            listOf(it.buttonMicOff, it.buttonSpeakerOn, it.buttonAccept, it.buttonHang).forEach { button ->
                button.alpha = if (state == ConferenceCallManager.CallState.IDLE) 0.5f else 1.0f
                button.isEnabled = state != ConferenceCallManager.CallState.IDLE
            }

            // Example: ACCEPTED with an enabled session but the mic off leaves BGM disabled, and
            // it is shown as activated only while BGM plays.
            it.buttonBgm.isEnabled = isCounter && callManager.isMicrophoneOn
            it.buttonBgm.isActivated = isCounter && callManager.isBgmPlaying
        }
    }

    /**
     * 画面上部の警告を監視
     */
    private fun observeTopWarning() {
        resumeDisposables.add(
            callManager.badSignalEvents
                .observeOn(AndroidSchedulers.mainThread())
                .filter { resumed }
                .subscribe {
                    setTopWarningVisible(it)
                }
        )
    }

    private fun setTopWarningVisible(visible: Boolean) {
        val view = binding.layoutCallToolbar.textWarningTop
        view.isVisible = visible
    }

    /**
     * 画面下部の警告を監視
     */
    private fun observeCallWaiting() {
        resumeDisposables.add(
            callManager.mutedSpeakingEvents
                .observeOn(AndroidSchedulers.mainThread())
                .filter { resumed }
                .subscribe {
                    setWarningVisible(true)
                }
        )
    }

    /**
     * The first value is compared with the active session's duration as a string, and the second
     * is the mic-on flag. With no session the right side is null, so every event is ignored.
     */
    private fun onMuteStateChanged(data: Pair<String, Boolean>) {
        val session = callManager.activeSession
        val (cid, isMicOn) = data
        if (cid == session?.duration?.toString()) {
            setMuteState(!isMicOn)
        }
    }

    private fun onUserProfileLoaded(response: UserResponse) {
        // A response without a user binds nothing.
        response.user?.let {
            bindUser(it)
        }
    }

    private fun bindUser(user: User) {
        this.callUser = user
        binding.layoutCallToolbar.title.text = user.nickname
        imageLoader.loadProfileImage(user, binding.layoutCallUserVoice.imagePlaceholderCallVoice)
    }

    /**
     * スピーカーON/OFFを切り替え
     */
    private fun onSpeakerButtonClick() {
        // Toggles from the manager's current value, not the button's, then redraws the buttons
        // from the manager.
        callManager.setSpeakerEnabled(!callManager.isSpeakerOn)
        updateButtonStates()
    }

    /**
     * マイクON/OFFを切り替え
     */
    private fun onMicrophoneButtonClick() {
        callManager.setMicrophoneOn(!callManager.isMicrophoneOn)
        // Any mic toggle hides the bottom warning at once.
        setWarningVisible(false)
        updateButtonStates()
    }

    /**
     * 状態テキストを更新
     */
    private fun updateStatusText() {
        binding.textCallStatus.let { textView ->
            val state = callManager.state
            // Used as an expression without else, so every CallState value needs a branch; a new
            // state breaks compilation here until one is added.
            val text = when (state) {
                ConferenceCallManager.CallState.CONNECTED,
                ConferenceCallManager.CallState.ACCEPTED -> formatDuration(callManager.callDuration)

                ConferenceCallManager.CallState.IDLE -> getString(R.string.wating_call)

                ConferenceCallManager.CallState.INCOMING -> getString(R.string.incoming_call)

                ConferenceCallManager.CallState.OUTGOING,
                ConferenceCallManager.CallState.JOINING -> getString(R.string.call_in_progress)
            }
            textView.text = text
        }
    }

    /**
     * ブロック・通報メニューを表示
     */
    private fun onMenuClick() {
        // Block passes hang as the dialog callback. The report action hangs up first and then
        // opens the report screen; both use callUser, so nothing beyond logging happens while it
        // is null.
        dialogs.showBottomSheetActions(
            mapOf(
                MenuAction.PROFILE_BLOCK to {
                    analytics.logEventName("user_report_sheet_block_click")
                    callUser?.let {
                        userBlockPresenter.showBlockDialog(it, false, callManager::hang)
                    }
                },
                MenuAction.PROFILE_REPORT to {
                    analytics.logEventName("user_report_sheet_report_click")

                    dialogs.showListDialogByResource(
                        title = R.string.report_title,
                        message = R.string.report_description,
                        positiveButtonAction = ActionItem(getString(R.string.common_report).stripSuruSuffix()) {
                            callManager.hang()
                            callUser?.let { navigator.openReportUser(it) }
                        },
                        negativeButtonAction = ActionItem(R.string.cancel)
                    )
                }
            )
        )
    }

    /**
     * 少し待ってから画面を閉じる
     */
    private fun scheduleFinish() {
        // Every IDLE event posts another finish, each after 1000 ms.
        binding.layoutButtons.buttonHang.postDelayed({
            finish()
        }, 1000)
    }

    /**
     * フローティング表示を止める
     */
    private fun stopFloatService() {
        // Called on every resume, whether or not the service is running.
        stopService(Intent(this, FloatCallViewService::class.java))
    }

    /**
     * タイマーを止める
     */
    private fun stopTimer() {
        ticker?.dispose()
        ticker = null
    }

    /**
     * 相手のミュート状態を監視
     */
    private fun observeMuteState() {
        // Remote mute events go through onMuteStateChanged, which filters them by session.
        resumeDisposables.add(
            callManager.audioStateChanges
                .observeOn(AndroidSchedulers.mainThread())
                .filter {
                    resumed
                }
                .subscribe { onMuteStateChanged(it) }
        )
    }

    /**
     * 音量を監視
     */
    private fun observeVolume() {
        // Only the second value of each event is used, as the volume.
        resumeDisposables.add(
            callManager.audioVolumeChanges
                .observeOn(AndroidSchedulers.mainThread())
                .filter {
                    resumed
                }
                .subscribe { updateRippleScale(it.second.toFloat()) }
        )
    }
}
