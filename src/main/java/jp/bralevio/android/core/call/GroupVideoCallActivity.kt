/*
 * Shows a group video call as a grid of participant tiles inside layoutVideoViews and implements
 * CallView, so CallPresenter2 drives the screen through callbacks such as showIncoming,
 * showOutgoing and setAudioLevel. showIncoming rebuilds the grid from a CallSession: updateTiles
 * creates or rebinds one tile per peer and binds the current user into remoteTile, then
 * removeLeftTiles drops peers who are no longer joined. The mutable tiles list and the button
 * bar's visibility are shared state, and every bar visibility change re-runs updateTiles because
 * each tile's display flag depends on it. onCreate adds the fixed tiles and starts observation,
 * and onResume and onPause start and stop the presenter.
 */
package jp.bralevio.android.core.call

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.updateLayoutParams
import app.call.CallController
import app.call.CallSession
import app.call.RoomScreen
import app.navigation.putArgsToIntent
import jp.bralevio.android.core.animation.CallButtonStyler
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.binding.TileGridBinding
import jp.bralevio.android.core.call.floatingbutton.FloatCallViewService
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.PermissionType
import jp.bralevio.android.core.common.UserBlockPresenter
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.model.Gender
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.dpToPx
import jp.bralevio.common.view.onClickDebounced
import jp.bralevio.common.view.setClickAction
import jp.bralevio.common.view.lazyNone
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

internal class GroupVideoCallActivity : BaseActivity(), CallView {
    private val userSettings: GenderSelectionStyle by inject()
    private val callButtonStyler: CallButtonStyler by inject()
    private val callMemberStore: GroupCallManager by inject()
    private val callSessionSource: CallController by inject()
    private val mediaController: RoomScreen by inject()
    private val userSession: UserInteractor by inject()
    /**
     * The activity itself is passed as the injection parameter.
     */
    private val userDirectory: UserBlockPresenter by inject { parametersOf(this) }

    private val binding: TileGridBinding by lazyNone { TileGridBinding.inflate(layoutInflater) }
    /**
     * The ImageLoader is resolved by a qualifier name read from userSettings, so that setting
     * picks the implementation, and the lazy delegate defers the lookup until first use.
     */
    private val callViewModel: ImageLoader by lazyNone {
        get<ImageLoader>(named(userSettings.imageLoaderComponentName)) { parametersOf(this) }
    }
    private val callPresenter = CallPresenter2(
        this,
        callMemberStore,
        callSessionSource,
        get(),
        mediaController,
        userSession,
        userDirectory,
    )

    /**
     * One Runnable instance is kept so that removeCallbacks can cancel the pending hide by
     * reference.
     */
    private val hideButtonsTask = Runnable { hideButtons() }
    /**
     * Its click action does nothing; only updateSelfTile binds it, with a blank User.
     */
    private val localTile: CallParticipantAdapter by lazyNone {
        CallParticipantAdapter(callViewModel, callButtonStyler, {})
    }
    /**
     * findTile returns this tile for the current user's id, so it carries the current user's
     * state, and tapping it toggles the button bar.
     */
    private val remoteTile: CallParticipantAdapter by lazyNone {
        CallParticipantAdapter(
            callViewModel,
            callButtonStyler,
            { toggleButtonsVisibility() },
        )
    }
    /**
     * These are the other participants' tiles in creation order; the list is replaced, never
     * mutated, and buildTileState reads its last element.
     */
    private var tiles: List<CallParticipantAdapter> = emptyList()

    // The current user's tile is kept separately from the other participants' tiles
    private fun findTile(userId: String): CallParticipantAdapter? =
        if (userId != userSession.requireCurrentUser.id.toString()) {
            // A null result tells updateTiles to create a tile for this peer.
            tiles.find { it.itemKey == userId }
        } else {
            remoteTile
        }

    private fun hideButtons() {
        binding.layoutButtons.root.visibility = View.GONE
        // Rebinding is needed because buildTileState derives each tile's display flag from the
        // bar's visibility.
        updateTiles(callSessionSource.session)
    }

    private fun setupCallButtons() {
        binding.layoutButtons.apply {
            with(callButtonStyler) {
                initCallEndButton(buttonLock)
                initCallBgmButton(buttonBgm, true)
                initCallSpeakerButton(buttonSpeakerOn)
                initCallMicOffButton(buttonMicOff, isSpeaker = true)
                initCallVideoButton(buttonVideo)
            }
            listOf(buttonAccept, buttonSpeakerOn).forEach { it.visibility = View.GONE }
            buttonLock.visibility =
                if (preferences.isGroupCallLockEnabled) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            buttonLock.setColorFilter(ContextCompat.getColor(root.context, ColorRes.iconTint))
            viewTopButtonsAnchor.updateLayoutParams<ConstraintLayout.LayoutParams> { width = dpToPx(40f) }

            buttonVideo.setClickAction { callPresenter.onOwnerRequestClicked() }
            // Lock and BGM start disabled; showOutgoing enables them according to ownership.
            buttonLock.isEnabled = false
            buttonLock.onClickDebounced { navigator.accessModeSettings() }
            buttonBgm.isEnabled = false
            buttonBgm.setClickAction { navigator.bgmSettings() }
            buttonSwitchCamera.setClickAction { mediaController.switchCamera() }
            buttonMicOff.setClickAction { callPresenter.onOwnershipToggle() }
            buttonHang.onClickDebounced { mediaController.reset() }
        }
    }

    private fun setupWarnings() {
        binding.layoutCallToolbar.apply {
            listOf(textWarningTop, buttonInvite).forEach { it.visibility = View.GONE }
            listOf(buttonInvite, buttonSettings).forEach {
                it.setColorFilter(ContextCompat.getColor(root.context, ColorRes.iconTint))
            }
            buttonSettings.onClickDebounced { navigator.openCallSettings() }
            buttonInvite.setClickAction { callPresenter.onHeaderClicked() }
        }
    }

    /**
     * Runs only while isOpponentMissing; a tile is removed if its itemKey is null or its user's
     * isJoined is not true, e.g. tiles for a and b where only a is joined leaves just a.
     */
    private fun removeLeftTiles(session: CallSession) {
        if (session.isOpponentMissing) {
            val leftTiles = tiles.filter { tile: CallParticipantAdapter ->
                tile.itemKey?.let { session.getUserInfo(it).isJoined } != true
            }
            leftTiles.forEach { tile: CallParticipantAdapter ->
                binding.layoutVideoViews.removeView(tile.binding.root)
                // leftTiles is a snapshot taken before this loop, so reassigning tiles here does
                // not disturb the iteration.
                tiles = tiles - tile
            }
        }
    }

    private fun scheduleHideButtons() = binding.layoutButtons.root.run {
        // Cancelling first means each call restarts the full 4000 ms countdown instead of stacking
        // hides.
        removeCallbacks(hideButtonsTask)
        postDelayed(hideButtonsTask, 4000L)
    }

    private fun toggleButtonsVisibility() {
        binding.layoutButtons.root.apply {
            // VISIBLE becomes INVISIBLE; both INVISIBLE and the GONE set by hideButtons become
            // VISIBLE.
            visibility =
                if (visibility == View.VISIBLE) {
                    View.INVISIBLE
                } else {
                    View.VISIBLE
                }
            // Only a shown bar schedules its automatic hide.
            if (visibility == View.VISIBLE) {
                scheduleHideButtons()
            }
        }
        updateTiles(callSessionSource.session)
    }

    private fun subscribeUserIds(session: CallSession) {
        // Each emitted user id rebinds that user's tile from the session captured at subscription;
        // ids with no tile are ignored.
        addDisposable(callPresenter.getCallUsersList().subscribe { userId ->
            val tile = findTile(userId)
            tile?.bind(buildTileState(session, userId))
        })
    }

    private fun updateTiles(session: CallSession) {
        val selfId = userSession.requireCurrentUser.id.toString()
        // Video surfaces are attached only when the session has started and isOpponentMissing is
        // also true.
        val callOngoing = session.hasStarted && session.isOpponentMissing

        val seats = session.joinedUserIds
        val activeOpponent = session.opponentUserId.takeIf { it.isNotEmpty() }
        // Example: joined [a, b, self] with opponent c gives [a, b, c]; an empty opponent id is
        // dropped by takeIf, and an opponent already among the seats finds the tile created for it
        // earlier.
        val allUserIds = (seats + listOfNotNull(activeOpponent)) - selfId

        allUserIds.forEach { peerId ->
            var tile = findTile(peerId)
            if (tile == null) {
                tile = createTile()
                tiles = tiles + tile
            }
            val state = buildTileState(session, peerId)
            tile.bind(state)

            // Each peer tile gets at most one surface, and only while that peer's video is on;
            // bindVideo ties the view to the peer id.
            if (tile.surfaceView == null && callOngoing && state.isVideoOn) {
                tile.attachSurfaceView(mediaController.createVideoView(this).also {
                    mediaController.bindVideo(it, peerId)
                })
            }
        }
        remoteTile.bind(buildTileState(session, selfId))
        // Unlike peer tiles, this surface is attached without checking video state and goes
        // through attachVideo, with no user id.
        if (remoteTile.surfaceView == null && callOngoing) {
            remoteTile.attachSurfaceView(mediaController.createVideoView(this).also {
                mediaController.attachVideo(it)
            })
        }
        // Keeps this tile drawn above peer tiles that were added after it.
        binding.layoutVideoViews.bringChildToFront(remoteTile.binding.root)
    }

    private fun updateSelfTile(session: CallSession) {
        localTile.let { tile: CallParticipantAdapter ->
            tile.binding.root.visibility =
                if (!session.isOpponentMissing || session.joinedUserIds.size > 1) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            tile.bind(
                CallParticipantAdapter.Item(
                    User(),
                    true,
                    false,
                    false,
                    true,
                    true,
                    false,
                    session.joinedUserIds.size,
                    true,
                )
            )
        }
    }

    /**
     * The tile must be attached to the container before its root is added as a child; tapping it
     * opens the user menu for the bound user.
     */
    private fun createTile(): CallParticipantAdapter = binding.run {
        CallParticipantAdapter(
            callViewModel,
            callButtonStyler,
            { callPresenter.showUserMenu(it.user) },
        ).also { tile ->
            tile.attach(layoutVideoViews)
            layoutVideoViews.addView(tile.binding.root)
        }
    }

    private fun buildTileState(session: CallSession, userId: String): CallParticipantAdapter.Item {
        val userInfo = session.getUserInfo(userId)
        val selfId = userSession.requireCurrentUser.id.toString()
        // Both INVISIBLE and GONE count as hidden, giving 1.
        val buttonsHidden = if (binding.layoutButtons.root.visibility == View.VISIBLE) 0 else 1
        // && binds tighter than ||, so the last-tile check applies only when there are more than
        // two tiles.
        val isSelfOrLast = if (userId == selfId || tiles.size > 2 && userId == tiles.last().itemKey) 1 else 0
        // For users not found in the store, a blank User carries the id; userId must parse as a
        // Long, or toLong throws NumberFormatException.
        val profile = callMemberStore.findJoinedUser(userId) ?: User().apply { id = userId.toLong() }
        val signals =
            when {
                // For the current user the audio flag comes from whether seat roles are empty, and
                // for others from their active Audio signal; before the call is accepted or the
                // opponent is missing, it defaults to true.
                session.isOpponentMissing || session.isAccepted -> {
                    if (userId == selfId) {
                        mediaController.getSeatRoles().isEmpty()
                    } else {
                        userInfo.activeSignals.contains(CallSession.MediaType.Audio)
                    }
                }
                else -> true
            }
        // Same pattern for video, using getRoles for the current user and the Video signal for
        // others, with a default of false.
        val videoOn =
            when {
                session.isOpponentMissing || session.isAccepted -> {
                    if (userId == selfId) {
                        mediaController.getRoles().isEmpty()
                    } else {
                        userInfo.activeSignals.contains(CallSession.MediaType.Video)
                    }
                }
                else -> false
            }
        val isSelf = userId == userSession.requireCurrentUser.id.toString()
        val memberCount = session.joinedUserIds.size
        // The flag is false only for the current or last tile while the bar is visible, e.g.
        // isSelfOrLast 1 with buttonsHidden 0 gives 0.
        val displayFlag = if (isSelfOrLast == 0 || buttonsHidden != 0) 1 else 0
        return CallParticipantAdapter.Item(profile, signals, videoOn, false, true, false, isSelf, memberCount, displayFlag != 0)
    }

    override fun closeCall() {
        stopService(Intent(this, FloatCallViewService::class.java))
    }

    override fun showConnecting() {
        // Posting to a view delays finish by 1000 ms.
        binding.layoutButtons.buttonHang.postDelayed({ finish() }, 1000)
    }

    override fun setAudioLevel(userId: String, level: Float) {
        findTile(userId)?.startRipples(level, true)
    }

    override fun showIncoming(session: CallSession) {
        // Tiles are created before left ones are pruned and before the id stream rebinds them,
        // since findTile only reaches existing tiles.
        updateTiles(session)
        updateSelfTile(session)
        removeLeftTiles(session)
        subscribeUserIds(session)
        callPresenter.showMediaRequestDialog()
        scheduleHideButtons()
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(binding.root)
        window.apply {
            // FLAG_SECURE blocks screenshots and recording, and the other flags wake the screen
            // and show the call over the lock screen.
            addFlags(WindowManager.LayoutParams.FLAG_SECURE)
            addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
            addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }
        binding.textWarningBottom.visibility = View.GONE
        setupWarnings()
        setupCallButtons()
        // Overlay permission is what refreshCallState checks before starting the floating view.
        PermissionType.requestOverlayPermission(this, this)
        binding.layoutVideoViews.apply {
            // Adding localTile first and remoteTile second places remoteTile above it in the
            // container.
            localTile.attach(this)
            remoteTile.attach(this)
            addView(localTile.binding.root)
            addView(remoteTile.binding.root)
        }
        callPresenter.startObserving()
    }

    override fun onDestroy() {
        // Cancels a pending hide so that it cannot run after the activity is destroyed.
        binding.layoutButtons.root.removeCallbacks(hideButtonsTask)
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        callPresenter.onStop(this)
    }

    override fun onResume() {
        super.onResume()
        callPresenter.onStart()
    }

    override fun refreshCallState() {
        val session = callSessionSource.session
        // The floating service starts only for an initialized, started session and only when
        // overlay drawing is allowed.
        if (session.isInitialized && session.hasStarted && PermissionType.canDrawOverlay(this)) {
            val intent = Intent(this, FloatCallViewService::class.java)
            val callType = FloatCallViewService.CallType.GroupVideo
            val iterable = callSessionSource.session.joinedUserIds
            val arrayList = ArrayList<String?>()
            val iterator = iterable.iterator()
            // Thumbnails stay aligned with joinedUserIds, with null for users the store does not
            // know.
            while (iterator.hasNext()) {
                val userInfo = callMemberStore.findJoinedUser(iterator.next())
                arrayList.add(userInfo?.profileIconThumbnail)
            }
            val integer = Gender.NONE.code
            startService(
                intent.putArgsToIntent(
                    FloatCallViewService.Args(callType, arrayList, integer, true),
                )
            )
        }
    }

    override fun showOutgoing(session: CallSession) {
        binding.layoutButtons.apply {
            // Ownership compares the session's ownerId with the current user's id as a string.
            val isOwner = callSessionSource.session.ownerId == userSession.requireCurrentUser.id.toString()
            with(buttonSpeakerOn) {
                isActivated = mediaController.isSpeakerOn()
            }
            with(callButtonStyler) {
                initCallMicOffButton(buttonMicOff, mediaController.getSeatRoles().contains(RoomScreen.Role.Owner), true)
                initCallVideoButton(buttonVideo, mediaController.getRoles().contains(RoomScreen.Role.Owner))
            }
            buttonMicOff.isActivated = mediaController.getSeatRoles().isNotEmpty()
            buttonVideo.isActivated = mediaController.getRoles().isNotEmpty()
            buttonBgm.apply {
                // BGM is enabled only for the owner, with more than one joined user and no seat
                // roles.
                isEnabled = isOwner && callSessionSource.session.joinedUserIds.size > 1 && mediaController.getSeatRoles().isEmpty()
                isActivated = isOwner && callMemberStore.isInCall()
            }
            buttonLock.apply {
                isEnabled = isOwner
                isActivated = callMemberStore.conferenceCall.locked
            }
        }
    }

    override fun setButtonState(messageRes: Int, isTopWarning: Boolean) {
        binding.run {
            val message = getStringOrNull(messageRes)
            (if (isTopWarning) layoutCallToolbar.textWarningTop else textWarningBottom).apply {
                text = message
                // A null message from getStringOrNull hides the warning, and any other message
                // shows it.
                visibility = when (message) {
                    null -> View.GONE
                    else -> View.VISIBLE
                }
                setClickAction {}
            }
        }
    }

    override fun showCallFailed(session: CallSession) {}
}
