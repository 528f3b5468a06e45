/*
 * Runs the full-screen video call screen: it builds the control bar and two participant tiles,
 * loads the peer's profile, and turns call-state changes into the timer, title text, video
 * surfaces, button states and a delayed finish. onResume stops the floating call window and
 * subscribes to the call state and to the peer video, mic, volume and warning streams. onPause
 * disposes those subscriptions, starts the floating window and restarts the timer. The shared
 * `resumed` flag gates every event stream, and peerUser, peerMicEnabled and peerVideoEnabled feed
 * updateVideoViews, which redraws both tiles from them and from callViewModel.
 */
package jp.bralevio.android.core.call

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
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
import jp.bralevio.android.core.binding.TwoColumnPanelBinding
import jp.bralevio.android.core.call.floatingbutton.FloatCallViewService
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.MenuAction
import jp.bralevio.android.core.common.PermissionType
import jp.bralevio.android.core.common.UserBlockPresenter
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.getColorFromContext
import jp.bralevio.common.view.getColorFromResources
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.onClickDebounced
import jp.bralevio.common.view.setClickAction
import app.date.formatDuration
import app.navigation.dialog.ActionItem
import app.navigation.putArgsToIntent
import app.text.stripSuruSuffix
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import java.util.concurrent.TimeUnit

class VideoActivity : BaseActivity() {
    private val appApi: AppApi by inject()
    private val audioController: CallButtonStyler by inject()
    private val callViewModel: ConferenceCallManager by inject()
    private val userRepository: UserInteractor by inject()
    /**
     * The block presenter is built with this activity passed as its Koin parameter.
     */
    private val userBlockPresenter: UserBlockPresenter by inject { parametersOf(this@VideoActivity) }
    private val analyticsTracker: AnalyticsTracker by inject()

    /**
     * Inflated on first access, which happens in setContentView during onCreate, so every later
     * use sees the same binding.
     */
    private val layoutBinding by lazyNone { TwoColumnPanelBinding.inflate(layoutInflater) }
    private val imageLoader: ImageLoader by lazyNone {
        // The loader is looked up by a qualifier name read from audioController, so it depends on
        // that controller being injectable first.
        get<ImageLoader>(named(audioController.imageLoaderComponentName)) { parametersOf(this@VideoActivity) }
    }
    /**
     * Kept as one instance so removeCallbacks in onDestroy and scheduleHideButtons cancels the
     * same Runnable that was posted.
     */
    private val hideButtonsTask = Runnable { hideButtons() }

    /**
     * The click callback on either tile toggles the control bar through updateButtonsVisibility.
     */
    private val peerVideoView: CallParticipantAdapter by lazyNone {
        CallParticipantAdapter(imageLoader, audioController) { updateButtonsVisibility() }
    }
    private val localVideoView: CallParticipantAdapter by lazyNone {
        CallParticipantAdapter(imageLoader, audioController) { updateButtonsVisibility() }
    }

    /**
     * Holds at most one ticker, because startCallTimer disposes the previous one before creating a
     * new one.
     */
    private var timerDisposable: Disposable? = null
    private var peerUser: User? = null
    /**
     * Read by every filter*WhenResumed function; true only between onResume and onPause.
     */
    private var resumed: Boolean = false
    /**
     * Defaults until the first audio or video event for the peer arrives: mic shown as on, video
     * as off.
     */
    private var peerMicEnabled = true
    private var peerVideoEnabled = false
    private var resumeDisposable: Disposable? = null
    /**
     * clear() disposes the contained subscriptions but leaves the container usable, so the next
     * onResume can add to it again.
     */
    private val pauseDisposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutBinding.root)
        // Keeps the screen on, turns it on and shows it over the lock screen, and FLAG_SECURE
        // blocks screenshots of the call.
        window.apply {
            addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
            addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }
        setupTopButtons()
        setupButtons()
        setupVideoViews()

        // Overlay permission is needed later, because startFloatService only starts the floating
        // window when canDrawOverlay is true.
        PermissionType.requestOverlayPermission(this, this)

        // Without an active session no profile is requested, peerUser stays null, and the peer
        // tile is never bound.
        callViewModel.activeSession?.let {
            addDisposable(appApi.getUserProfile(it.duration)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onUserProfileLoaded))
        }
    }

    override fun onDestroy() {
        // Cancels a pending auto-hide so it does not run against a destroyed view.
        layoutBinding.layoutButtons.root.removeCallbacks(hideButtonsTask)
        stopCallTimer()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // The call-state and event subscriptions are disposed here, so they stop updating the
        // screen while it is paused.
        resumeDisposable?.dispose()
        resumeDisposable = null
        // Each observe* call in onResume adds to this container, so clearing it here removes all
        // of them at once.
        pauseDisposables.clear()
        resumed = false
        // When the user leaves this screen during a call, the floating window takes over.
        startFloatService()
        startCallTimer()
    }

    override fun onResume() {
        super.onResume()
        // The floating window is stopped because this screen is visible again.
        stopFloatService()

        resumed = true

        // The call state subscription lives only while the screen is resumed
        (callViewModel.stateSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::handleCallState)
                .also(this::addDisposable)
                .also { resumeDisposable = it })

        // Each stream is subscribed again on every resume; updateVideoViews then applies any state
        // that changed while events were being dropped.
        observePeerVideo()
        observeVolumes()
        observeWarningTop()
        observeWarningBottom()
        observePeerAudio()
        updateVideoViews()
    }

    private fun stopFloatService(){
        stopService(Intent(this, FloatCallViewService::class.java))
    }

    private fun startFloatService(){
        // Starts only during a call and with overlay permission. The thumbnail list is empty when
        // peerUser or its thumbnail is null.
        if (callViewModel.isInCall&&PermissionType.canDrawOverlay(this)) {
            startService(Intent(this, FloatCallViewService::class.java)
                .putArgsToIntent(FloatCallViewService.Args(
                    FloatCallViewService.CallType.Video,
                    listOfNotNull(peerUser?.profileIconThumbnail),
                    peerUser?.gender,
                    true
                )))
        }
    }

    private fun observeWarningBottom() {
        pauseDisposables.add(callViewModel.mutedSpeakingEvents
        .filter(::filterUnitWhenResumed)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { showWarningBottom() })
    }

    /**
     * All four filter functions ignore their argument and return `resumed`; each exists only to
     * match one stream's element type.
     */
    private fun filterUnitWhenResumed(u: Unit): Boolean {
        return resumed
    }

    private fun observeWarningTop() {
        pauseDisposables.add(callViewModel.badSignalEvents
        .filter(::filterBooleanWhenResumed)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::setWarningTopVisible))
    }

    private fun observeVolumes() {
        pauseDisposables.add(callViewModel.audioVolumeChanges
        .filter(::filterAudioWhenResumed)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::applyPeerVolume))
    }

    private fun observePeerAudio() {
        pauseDisposables.add(callViewModel.audioStateChanges
        .filter(::filterPairWhenResumed)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onPeerMicStateChanged))
    }

    private fun observePeerVideo() {
        pauseDisposables.add(callViewModel.videoStateChanges
        .filter(::filterPairWhenResumed)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(this::onPeerVideoStateChanged))
    }

    private fun setupTopButtons() {
        val header = layoutBinding.infoSection

        listOf(header.buttonInfo, header.buttonSetting).forEach { icon ->
            icon.setColorFilter(getColorFromContext(R.color.call_icon))
        }
        header.buttonInfo.onClickDebounced(::onMenuClick)

        // Opens call settings through the base class's navigator.
        header.buttonSetting.onClickDebounced(navigator::openCallSettings)
    }

    private fun setupButtons() {
        val ic = layoutBinding.layoutButtons

        // audioController sets up the look of these buttons; click handling is attached below.
        audioController.initCallBgmButton(ic.buttonBgm, true)
        audioController.initCallMicOffButton(ic.buttonMicOff)
        audioController.initCallAcceptButton(ic.buttonAccept, true)
        audioController.initCallVideoButton(ic.buttonVideo)

        // The speaker and minimize buttons are never shown on this screen.
        listOf(ic.buttonSpeaker, ic.buttonMinimize).forEach { btn ->
            btn.visibility = View.GONE
        }

        ic.buttonHang.onClickDebounced(callViewModel::hang)
        ic.buttonAccept.onClickDebounced(::onAcceptButtonClick)
        ic.buttonSwitchCamera.setClickAction(callViewModel.engine::switchCamera)
        ic.buttonMicOff.setClickAction(::onMicrophoneButtonClick)
        ic.buttonVideo.setClickAction(::onToggleCameraClick)
        ic.buttonBgm.setClickAction { navigator.bgmSettings() }
    }

    private fun setupVideoViews() {
        val local = layoutBinding.tileLayout
        // Both adapters attach to the same tile layout; adding peer before local sets the child
        // order within it.
        peerVideoView.attach(local)
        localVideoView.attach(local)

        layoutBinding.tileLayout.apply {

            this.addView(peerVideoView.binding.root)

            this.addView(localVideoView.binding.root)
        }
    }

    /**
     * CONNECTED and ACCEPTED both restart the timer and create the local surface once. Only
     * ACCEPTED creates the remote surface, once, and starts the auto-hide of the buttons at that
     * moment. IDLE stops the timer and finishes after a delay. Every state, including the ignored
     * ones, then refreshes tiles, title and buttons.
     */
    private fun handleCallState(state: ConferenceCallManager.CallState) {
        when (state) {
            ConferenceCallManager.CallState.CONNECTED,
            ConferenceCallManager.CallState.ACCEPTED -> {
                startCallTimer()
                if (localVideoView.surfaceView == null) {
                    localVideoView.attachSurfaceView(callViewModel.createLocalView(this))
                }
                if (state == ConferenceCallManager.CallState.ACCEPTED && peerVideoView.surfaceView == null) {
                    scheduleHideButtons()
                    peerVideoView.attachSurfaceView(callViewModel.createRemoteView(this))
                }
            }
            ConferenceCallManager.CallState.IDLE -> {
                stopCallTimer()
                scheduleFinish()
            }else -> {}
        }
        updateVideoViews()
        updateStatusText()
        updateButtonStates()
    }

    private fun startCallTimer() {
        // Disposing first keeps repeated CONNECTED or ACCEPTED states from stacking several
        // tickers.
        stopCallTimer()
        // The first tick comes after one second and then once per second; each tick rewrites the
        // title from callDuration.
        timerDisposable = Observable.interval(1, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { refreshElapsedTime() }
    }

    private fun stopCallTimer() {
        timerDisposable?.dispose()
        timerDisposable = null
    }

    private fun refreshElapsedTime() = updateStatusText()

    private fun updateStatusText() {
        val state = callViewModel.state
        // The when is used as an expression with no else, so it must cover every CallState; adding
        // a state means adding a branch here.
        layoutBinding.titleText.text = when (state) {
            ConferenceCallManager.CallState.CONNECTED,
            ConferenceCallManager.CallState.ACCEPTED -> formatDuration(callViewModel.callDuration)
            ConferenceCallManager.CallState.IDLE -> getString(R.string.call_ended)
            ConferenceCallManager.CallState.INCOMING -> getString(R.string.call_incoming)
            ConferenceCallManager.CallState.OUTGOING,
            ConferenceCallManager.CallState.JOINING -> getString(R.string.call_calling)
        }
    }

    private fun updateVideoViews() {
        // While INCOMING, both tiles show the placeholder look: mic drawn as on and video off. For
        // example, isCameraOn true during INCOMING still binds video as false.
        val showPlaceholder = callViewModel.state == ConferenceCallManager.CallState.INCOMING

        // The two Items differ only in user, the mic and video flags and the seventh argument,
        // which is true here and false for the peer.
        localVideoView.bind(CallParticipantAdapter.Item(
            userRepository.requireCurrentUser,
            callViewModel.isMicrophoneOn || showPlaceholder,
            callViewModel.isCameraOn && !showPlaceholder,
            false,
            false,
            false,
            true,
            2,
            false
        ))

        // The peer tile stays unbound until onUserProfileLoaded has set peerUser.
        peerUser?.let { peer ->
            peerVideoView.bind(CallParticipantAdapter.Item(
                peer,
                peerMicEnabled || showPlaceholder,
                peerVideoEnabled && !showPlaceholder,
                false,
                false,
                false,
                false,
                2,
                false
            ))
        }
    }

    /**
     * These filters drop events that arrive while paused rather than queueing them. The
     * subscriptions made in onResume are all disposed in onPause.
     */
    private fun filterPairWhenResumed(it: Pair<String, Boolean>): Boolean {
        return resumed
    }

    private fun onPeerVideoStateChanged(event: Pair<String, Boolean>) {
        // Events whose id does not match the session's duration value leave the flag unchanged,
        // but the tiles are still redrawn.
        if (event.first == callViewModel.activeSession?.duration?.toString()) {
            peerVideoEnabled = event.second
        }
        updateVideoViews()
    }

    private fun onPeerMicStateChanged(event: Pair<String, Boolean>) {
        if (event.first == callViewModel.activeSession?.duration?.toString()) {
            peerMicEnabled = event.second
        }
        updateVideoViews()
    }

    private fun filterAudioWhenResumed(it: Pair<String, Float>): Boolean {
        return resumed
    }

    /**
     * An event matching the session's duration value drives the peer tile; any other id, including
     * every event when there is no session, drives the local tile.
     */
    private fun applyPeerVolume(event: Pair<String, Float>) {
        if (event.first == callViewModel.activeSession?.duration?.toString()) {
            peerVideoView.startRipples(event.second, false)
        } else {
            localVideoView.startRipples(event.second, false)
        }
    }

    private fun filterBooleanWhenResumed(it: Boolean): Boolean {
        return resumed
    }

    /**
     * Driven by badSignalEvents: true shows the top warning and false hides it.
     */
    private fun setWarningTopVisible(visible: Boolean) {
        layoutBinding.infoSection.textWarningTop.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun showWarningBottom() {
        setWarningBottomVisible(true)
    }

    private fun setWarningBottomVisible(visible: Boolean) {

        layoutBinding.textWarningBottom.visibility = if (visible) View.VISIBLE else View.GONE
        if (visible) {
            // Each showing posts a new task that hides the warning after 4000 ms.
            layoutBinding.textWarningBottom.postDelayed(WarningHideTask(this), 4000)
        }
    }

    /**
     * A nested class that holds the activity, posted so the bottom warning hides itself later.
     */
    private class WarningHideTask(private val activity: VideoActivity) : Runnable {
        override fun run() {
            activity.setWarningBottomVisible(false)
        }
    }

    private fun hideButtons() {
        layoutBinding.layoutButtons.root.visibility = View.GONE
    }

    private fun scheduleHideButtons() {
        val source = layoutBinding.layoutButtons.root
        // Buttons auto-hide only during ACCEPTED or CONNECTED. Removing before posting restarts
        // the 4000 ms countdown instead of adding a second one.
        if (callViewModel.state !in setOf(ConferenceCallManager.CallState.ACCEPTED, ConferenceCallManager.CallState.CONNECTED)) return
        source.removeCallbacks(hideButtonsTask)
        source.postDelayed(hideButtonsTask, 4000)
    }

    private fun updateButtonsVisibility() {
        // Tile taps are ignored while INCOMING so the accept button stays reachable. Otherwise
        // each tap flips the bar, and showing it restarts the auto-hide.
        if (callViewModel.state == ConferenceCallManager.CallState.INCOMING) return
        layoutBinding.layoutButtons.root.apply {
            visibility = if (visibility == View.VISIBLE) View.GONE else View.VISIBLE
            if (visibility == View.VISIBLE) {
                scheduleHideButtons()
            }
        }
    }

    private fun scheduleFinish()
    {
        // The one-second delay leaves time for the call_ended title that handleCallState sets
        // right after this call.
        layoutBinding.layoutButtons.buttonHang.postDelayed({ finish() }, 1000L)
    }

    private fun updateButtonStates() {
        val layout = layoutBinding.layoutButtons

        val callState = callViewModel.state
        val peer = callViewModel.activeSession
        // BGM is available only when the session's isEnabled is true and the state is exactly
        // ACCEPTED; CONNECTED does not qualify.
        val bgmAvailable = (peer?.isEnabled ?: false) && callState == ConferenceCallManager.CallState.ACCEPTED

        layout.buttonAccept.apply {
            // On IDLE a visible accept button stays visible and any other visibility becomes GONE,
            // so the ended screen keeps the layout it had.
            visibility = when (callState) {
                ConferenceCallManager.CallState.IDLE ->
                    if (visibility == View.VISIBLE) View.VISIBLE else View.GONE
                ConferenceCallManager.CallState.INCOMING -> View.VISIBLE
                else -> View.GONE
            }
        }

        listOf(
            layout.buttonMicOff,
            layout.buttonBgm,
            layout.buttonVideo,
            layout.buttonSwitchCamera
        ).forEach { button ->
            button.apply {
                // Same rule as for the accept button, but these four show during CONNECTED and
                // ACCEPTED instead of INCOMING.
                visibility = when (callState) {
                    ConferenceCallManager.CallState.CONNECTED,
                    ConferenceCallManager.CallState.ACCEPTED,
                    -> View.VISIBLE
                    ConferenceCallManager.CallState.IDLE ->
                        if (visibility == View.VISIBLE) View.VISIBLE else View.GONE

                    else -> View.GONE
                }
            }
        }

        layout.buttonVideo.apply {
            // Activated marks the off state: it is true when the camera is off.
            isActivated = !callViewModel.isCameraOn
        }
        layout.buttonMicOff.apply {
            // The mic button is activated when the mic is muted, and its tint switches to
            // call_icon_activated.
            isActivated = !callViewModel.isMicrophoneOn
            setColorFilter(if (isActivated) getColorFromContext(R.color.call_icon_activated) else getColorFromContext(
                R.color.call_icon
            ))
        }

        listOf(
            layout.buttonMicOff,
            layout.buttonAccept,
            layout.buttonHang
        ).forEach { button ->
            button.apply {
                // On IDLE these three buttons are dimmed to half alpha and disabled, so no action
                // can be sent after the call ends.
                alpha = if (callState == ConferenceCallManager.CallState.IDLE) 0.5f else 1.0f
                isEnabled = callState != ConferenceCallManager.CallState.IDLE
            }
        }

        layout.buttonBgm.apply {
            // The BGM button is enabled only when BGM is available and the mic is on, and shown
            // active only when BGM is available and playing.
            isEnabled = bgmAvailable && callViewModel.isMicrophoneOn
            isActivated = bgmAvailable && callViewModel.isBgmPlaying
        }
    }

    private fun onAcceptButtonClick() {
        // Nothing happens when the video call permission is denied.
        requestPermissions(PermissionType.CALL_VIDEO) { granted ->
            if (granted) {
                callViewModel.stop()
            }
        }
    }

    private fun onUserProfileLoaded(response: UserResponse) {
        // A response with no user leaves peerUser and the peer tile unchanged.
        response.user ?.let {
            bindUser(it) }
    }

    private fun bindUser(user: User) {
        peerUser = user
        with(layoutBinding.infoSection.title) {
            text = user.nickname
            setTextColor(resources.getColorFromResources(R.color.call_user_name))
        }
        updateVideoViews()
    }

    private fun onMicrophoneButtonClick() {
        // Toggles from the current manager state, hides the muted-speaking warning, then redraws
        // the button states.
        val enabled = !callViewModel.isMicrophoneOn
        callViewModel.setMicrophoneOn(enabled)
        setWarningBottomVisible(false)
        updateButtonStates()
    }

    private fun onToggleCameraClick() {
        // Toggles from the current manager state; the local tile picks up the change on the next
        // updateVideoViews.
        val enabled = !callViewModel.isCameraOn
        callViewModel.setCameraEnabled(enabled)
        updateButtonStates()
    }

    private fun onMenuClick() {

        // Each menu action logs its analytics event first. Block passes hang as the presenter's
        // callback. Report hangs up and opens the report screen only after the user confirms, and
        // only when peerUser is loaded.
        dialogs.showBottomSheetActions(mapOf<MenuAction, () -> Unit>(
            MenuAction.PROFILE_BLOCK to {
                analyticsTracker.logEventName("user_report_sheet_block_click")
                val user = peerUser
                if (user != null) {
                    userBlockPresenter.showBlockDialog(user, false, callViewModel::hang)
                }
            },
            MenuAction.PROFILE_REPORT to {
                analyticsTracker.logEventName("user_report_sheet_report_click")
                dialogs.showListDialogByResource(
                    title = R.string.report_user_title,
                    message = R.string.report_user_message,
                    positiveButtonAction = ActionItem(getString(R.string.common_report).stripSuruSuffix()) {
                        callViewModel.hang()
                        val user = peerUser
                        if (user != null) {
                            navigator.openReportUser(user)
                        }
                    },
                    negativeButtonAction = ActionItem(R.string.common_cancel)
                )
            }
        ))
    }
}
