/*
 * Runs the screen for a group voice call. It sets window flags so the call shows over the lock
 * screen, hides the video-only controls and lists participants in a three-column grid. Control
 * goes through a CallPresenter2 built from the injected collaborators: the activity forwards
 * lifecycle events and activity results to it, and the CallView methods it overrides update
 * buttons, status text, warnings, participant rows and audio ripples. Most of them read
 * sessionManager.session, plus participantRepository lookups. presenter.startObserving is called
 * only after every view and the adapter are set up.
 */
package jp.bralevio.android.core.call

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.core.view.children
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import jp.bralevio.android.core.R
import jp.bralevio.android.core.animation.CallButtonStyler
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.call.floatingbutton.FloatCallViewService
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.PermissionType
import jp.bralevio.android.core.common.UserBlockPresenter
import jp.bralevio.android.core.binding.ListPanelBinding
import jp.bralevio.android.core.model.Gender
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.onClickDebounced
import jp.bralevio.common.view.setClickAction
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import app.call.CallController
import app.call.CallSession
import app.call.RoomScreen
import app.date.formatDuration
import app.navigation.putArgsToIntent

class GroupVoiceCallActivity : BaseActivity(), CallView {

  private val sessionManager: CallController by inject()
  private val participantRepository: GroupCallManager by inject()
  private val callSettings: GenderSelectionStyle by inject()
  private val buttonController: CallButtonStyler by inject()
  private val groupCall: RoomScreen by inject()
  private val userSession: UserInteractor by inject()
  /**
   * Koin hands this activity to the definition as its parameter.
   */
  private val appServices: UserBlockPresenter by inject { parametersOf(this) }
  private val binding: ListPanelBinding by lazyNone { ListPanelBinding.inflate(layoutInflater) }
  /**
   * The Koin qualifier comes from callSettings.imageLoaderComponentName, so that setting picks the
   * loader at runtime. It is resolved lazily, on first use by the adapter.
   */
  private val viewModel: ImageLoader by lazyNone {
    get<ImageLoader>(named(callSettings.imageLoaderComponentName)) { parametersOf(this) }
  }
  /**
   * Reading the injected properties here resolves them while the activity is constructed, before
   * onCreate.
   */
  private val presenter = CallPresenter2(this, participantRepository, sessionManager, get(), groupCall, userSession, appServices)
  /**
   * Every holder the adapter creates forwards a row click to presenter.showUserMenu with that
   * row's user.
   */
  private val participantAdapter =
    MultiBindingAdapter({ CallParticipantAdapter(viewModel, buttonController) { presenter.showUserMenu(it.user) } })

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(binding.root)
    // The screen turns on and stays on, shows above the keyguard and sets FLAG_SECURE, which
    // blocks screenshots of the call.
    with(window) {
      addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
      addFlags(WindowManager.LayoutParams.FLAG_SECURE)
      addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
      addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
      addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
      addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
    }

    // Stays hidden until setButtonState supplies text for the bottom slot.
    binding.textWarningBottom.visibility = View.GONE

    setupWarningViews()
    setupCallButtons()
    setupRecyclerView()

    // Comes after the setup calls, so presenter callbacks find the views and the adapter ready.
    presenter.startObserving()

    // Overlay permission is required by refreshCallState before it starts the floating call
    // service.
    PermissionType.requestOverlayPermission(this, this)
  }

  override fun onResume() {
    super.onResume()

    // The presenter is active only between resume and pause.
    presenter.onStart()
  }

  override fun onPause() {
    super.onPause()

    presenter.onStop(this)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    // The result code is reduced to a success flag.
    presenter.onReportResult(requestCode, resultCode == Activity.RESULT_OK)
  }

  private fun setupWarningViews() {
    val toolbar = binding.layoutCallToolbar

    listOf(toolbar.textWarningTop, toolbar.buttonInvite).forEach { it.visibility = View.GONE }
    toolbar.buttonSettings.onClickDebounced(navigator::openCallSettings)
    toolbar.buttonInvite.setClickAction(presenter::onHeaderClicked)
  }

  private fun setupRecyclerView() {
    binding.recyclerParticipants.apply {
      layoutManager = GridLayoutManager(context, 3)
      adapter = participantAdapter
      overScrollMode = View.OVER_SCROLL_NEVER
    }
  }

  private fun setupCallButtons() {
    val buttons = binding.layoutButtons

    buttonController.run {
      initCallEndButton(buttons.buttonLock)
      initCallBgmButton(buttons.buttonBgm)
      initCallSpeakerButton(buttons.buttonSpeakerOn)
    }

    listOf(buttons.buttonSwitchCamera, buttons.buttonVideo, buttons.buttonAccept).forEach { it.visibility = View.GONE }
    // BGM and lock start disabled; showOutgoing enables them once ownership is known.
    buttons.buttonLock.visibility = if (preferences.isGroupCallLockEnabled) View.VISIBLE else View.GONE
    buttons.buttonBgm.isEnabled = false
    buttons.buttonLock.isEnabled = false

    buttons.buttonLock.onClickDebounced(navigator::accessModeSettings)
    buttons.buttonSpeakerOn.setClickAction(presenter::toggleLocked)
    buttons.buttonBgm.setClickAction { navigator.bgmSettings() }
    buttons.buttonMicOff.setClickAction(presenter::onOwnershipToggle)
    buttons.buttonHang.onClickDebounced(groupCall::reset)
  }

  override fun refreshCallState() {
    val session = sessionManager.session
    // All three conditions must hold. If the user is the owner and the opponent is missing but
    // overlay permission was refused, no service starts.
    if (session.isSelfOwner && session.isOpponentMissing && PermissionType.canDrawOverlay(this)) {
      val service = Intent(this, FloatCallViewService::class.java)
      val args = FloatCallViewService.Args(
        mode = FloatCallViewService.CallType.GroupVoice,
        userIconUrls = sessionManager.session.joinedUserIds.map {
          participantRepository.findJoinedUser(it)?.profileIconThumbnail
        },
        badgeCount = Gender.NONE.code,
        isActive = false,
      )
      startService(service.putArgsToIntent(args))
    }
  }

  override fun showOutgoing(session: CallSession) {
    val buttons = binding.layoutButtons

    // Compares the owner id with the current user's id turned into a string.
    val isSelfInitiated = sessionManager.session.ownerId == userSession.requireCurrentUser.id.toString()

    buttons.buttonSpeakerOn.isActivated = groupCall.isSpeakerOn()
    buttonController.initCallMicOffButton(buttons.buttonMicOff, groupCall.getSeatRoles().contains(RoomScreen.Role.Owner))

    buttons.buttonMicOff.apply {
      isActivated = groupCall.getSeatRoles().isNotEmpty()
    }
    buttons.buttonBgm.apply {
      // Example: an owner with two joined users and no seat roles gets an enabled button. With
      // only one joined user, or with any role held, it stays disabled.
      isEnabled = isSelfInitiated && sessionManager.session.joinedUserIds.size > 1 && groupCall.getSeatRoles().isEmpty()
      isActivated = isSelfInitiated && participantRepository.isInCall()
    }
    buttons.buttonLock.apply {
      isEnabled = isSelfInitiated
      isActivated = participantRepository.conferenceCall.locked
    }
  }

  override fun showIncoming(session: CallSession) {
    showCallFailed(session)
    // Kept through addDisposable. Each emission rebuilds the whole list from the session and
    // ignores the emitted value.
    addDisposable(presenter.getCallUsersList().subscribe {
      refreshParticipants()
    })
    presenter.showMediaRequestDialog()
  }

  private fun refreshParticipants() {
    val session = sessionManager.session

    // A user not found gets a placeholder User with only an id, so ids must parse as Long or
    // toLong throws. The second argument is true before the call has started and been accepted,
    // and afterwards only while an audio signal is active.
    participantAdapter.items = (session.joinedUserIds.map { userId ->
      val info = session.getUserInfo(userId)
      val isInCall = info.activeSignals.contains(CallSession.MediaType.Audio)
      CallParticipantAdapter.Item(
        participantRepository.findJoinedUser(userId)
          ?: User().apply { id = userId.toLong() },
        (!session.hasStarted && !session.isAccepted) || isInCall,
        false,
        true,
        false,
        false,
        userId == userSession.requireCurrentUser.id.toString(),
        session.joinedUserIds.size,
        true
      )
    }.sortedWith(compareBy { !it.isSelf })
    )
  }

  override fun showConnecting() {
    // Finishes after 1000 ms, posted on the hang button's view.
    binding.layoutButtons.buttonHang.postDelayed(Runnable { finish() }, 1000)
  }

  override fun showCallFailed(session: CallSession) {
    // A missing opponent shows the elapsed duration. Otherwise the owner sees empty text and
    // everyone else sees the disconnected message.
    binding.textCallStatus.text = if (session.isOpponentMissing) {
      val duration = sessionManager.session.duration
      formatDuration(duration)
    } else {
      if (session.isSelfOwner) "" else getString(R.string.call_disconnected)
    }
  }

  override fun closeCall() {
    stopService(Intent(this, FloatCallViewService::class.java))
  }

  override fun setButtonState(imageId: Int, isTopWarning: Boolean) {
    // A null string hides the chosen warning view, which is the toolbar one when isTopWarning is
    // set and the bottom one otherwise.
    val imageIdString = getStringOrNull(imageId)
    binding.run {
      if (isTopWarning) {
        layoutCallToolbar.textWarningTop
      } else {
        textWarningBottom
      }}.apply {
      text = imageIdString
      visibility = if (imageIdString == null) View.GONE else View.VISIBLE
    }
  }

  override fun setAudioLevel(userId: String, level: Float) {
    // Does nothing when the participant's row is not currently attached.
    binding.recyclerParticipants.findParticipantHolder(userId)?.apply {
      startRipples(level, true)
    }
  }

  /**
   * Scans only attached child views and casts every binding holder to CallParticipantAdapter, so
   * any other holder type would throw.
   */
  private fun RecyclerView.findParticipantHolder(userId: String): CallParticipantAdapter? {
    return children.map(this::getChildViewHolder)
      .map(participantAdapter::getBindingHolder)
      .map { it as CallParticipantAdapter }
      .find { it.itemKey == userId }
  }
}
