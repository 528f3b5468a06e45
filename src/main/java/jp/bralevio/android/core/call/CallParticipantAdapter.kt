/*
 * Binds one call participant's tile. It switches the tile between a voice and a video constraint
 * arrangement, sizes the avatar, mute badge and name label for one-to-one, group voice or group
 * video calls, and loads an avatar or a placeholder. onAttached must run before bindItem: it
 * captures the voice constraints from the inflated view and loads the video ones. bindItem then
 * applies one of these sets only when the video flag differs from the last bind. The video surface
 * is attached once and afterwards only shown or hidden. startRipples is driven separately with an
 * audio level and pulses whichever ripple view the last bind left visible.
 */
package jp.bralevio.android.core.call

import android.view.SurfaceView
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.isVisible
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.LayoutRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.animation.CallButtonStyler
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.binding.ComplexLayoutBinding
import jp.bralevio.android.core.model.Gender
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.animateDuration
import jp.bralevio.common.view.createColorStateList
import jp.bralevio.common.view.dpToPx
import jp.bralevio.common.view.getViewColor
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.scaleAnimator
import jp.bralevio.common.view.setScale

class CallParticipantAdapter(
    private val imageLoader: ImageLoader,
    private val viewConfig: CallButtonStyler,
    private val onItemClick: (CallParticipantAdapter.Item) -> Unit
) : BindingHolder<CallParticipantAdapter.Item>() {

    /**
     * Tracks which constraint set the layout currently has. It starts false because the layout as
     * inflated is the voice arrangement, so a first bind with video off applies nothing.
     */
    private var videoOn = false
    override val binding by lazyNone { ComplexLayoutBinding.inflate(inflater, parent, false) }
    /**
     * User id of the last bound item as a string, read through itemKey; null until the first bind.
     */
    private var itemId: String? = null
    val itemKey get() = itemId
    /**
     * Assigned at most once, by attachSurfaceView.
     */
    var surfaceView: SurfaceView? = null
        private set

    // Constraints of the voice layout, cloned from the inflated view
    private val voiceSet = ConstraintSet()

    // Constraints loaded from the video layout
    private val videoSet = ConstraintSet()

    /**
     * Levels at or below 0.02 start no animation. Otherwise the view jumps to a start scale at 0.6
     * alpha, then grows to a level-dependent scale at full alpha over 500 ms. fadeRipple then
     * shrinks it back while fading it out. With level 0.6 in group video: start 0.5, target
     * 0.6*0.5+0.7 = 1.0. In other calls: start 0.7, target 1.3.
     */
    private fun animateRipple(view: View, level: Float, isGroupVideo: Boolean) {
        if (level <= 0.02f) {
            return
        }

        val startScale: Float
        val targetScale: Float
        if (isGroupVideo) {
            startScale = 0.5f
            targetScale = level * 0.5f + 0.7f
        } else {
            startScale = 0.7f
            targetScale = level * 0.5f + 1f
        }

        view.setScale(startScale)
        view.alpha = 0.6f

        view.animateDuration(500).scaleAnimator(targetScale).alpha(1f).withEndAction {
            fadeRipple(view, 500, startScale)
        }
    }

    /**
     * Ends the pulse at alpha 0, so the ripple stays unseen until the next animateRipple resets
     * alpha to 0.6.
     */
    private fun fadeRipple(view: View, duration: Long, scale: Float) {
        view.animateDuration(duration).scaleAnimator(scale).alpha(0f)
    }

    /**
     * A second call fails require with IllegalArgumentException. Index 0 places the surface first
     * among the layout's children, so it draws beneath the inflated views.
     */
    fun attachSurfaceView(newSurfaceView: SurfaceView) {
        require(surfaceView == null)
        surfaceView = newSurfaceView
        binding.layoutCallUser.addView(surfaceView, 0)
    }

    override fun bindItem(item: Item) {
        itemId = item.user.id.toString()
        // Applying a ConstraintSet rewrites the children's constraints, so it is done only when
        // the mode changes from the previous bind.
        if (item.isVideoOn != videoOn) {
            if (item.isVideoOn) {
                videoSet.applyTo(binding.layoutCallUser)
            } else {
                voiceSet.applyTo(binding.layoutCallUser)
            }
        }
        binding.imageLayout.visibility = if (item.isVideoOn) View.INVISIBLE else View.VISIBLE
        binding.viewVoiceCallRipple.isVisible = !item.isVideoOn && item.isAudioOn
        binding.viewVoiceCallRipple.alpha = 0f
        binding.viewVideoCallRipple.isVisible = item.isVideoOn && item.isAudioOn
        binding.viewVideoCallRipple.alpha = 0f
        // The voice mute badge shows only with audio and video both off; the video mute badge
        // shows only with audio off and video on. Each background follows its icon.
        binding.imageMute.isVisible = !item.isAudioOn && !item.isVideoOn
        binding.backgroundImageMute.isVisible = binding.imageMute.isVisible
        binding.imageMuteVideo.isVisible = !item.isAudioOn && item.isVideoOn
        binding.backgroundImageMuteVideo.isVisible = binding.imageMuteVideo.isVisible
        surfaceView?.isVisible = item.isVideoOn
        videoOn = item.isVideoOn

        // Avatar width is 120 dp for group voice, or for group video with more than two
        // participants; otherwise it is 230 dp. A two-person group video therefore gets 230 dp.
        val frameParams = binding.imageLayout.layoutParams as ConstraintLayout.LayoutParams
        if (item.isGroupVoice || (item.isGroupVideo && item.participants > 2)) {
            // Drop this constraint of the image in a group voice call
            if (item.isGroupVoice) frameParams.bottomToBottom = -1
            frameParams.width = context.dpToPx(120f)
        } else {
            frameParams.width = context.dpToPx(230f)
        }

        binding.imageLayout.apply { layoutParams = frameParams }
        // ">= 3" matches the "> 2" test above. The badge becomes 64 dp square with a 13 dp icon.
        // Group voice uses a 2 dp top margin and a 5 dp icon bottom margin; group video uses 25 dp
        // and 3 dp.
        if (item.isGroupVoice || (item.isGroupVideo && item.participants >= 3)) {
            val (y, b) = when {
                item.isGroupVoice -> 2f to 5f
                else -> 25f to 3f
            }
            val imageMuteParams = binding.backgroundImageMute.layoutParams as ConstraintLayout.LayoutParams
            imageMuteParams.width = context.dpToPx(64f)
            imageMuteParams.height = imageMuteParams.width
            imageMuteParams.topMargin = context.dpToPx(y)
            binding.backgroundImageMute.apply { layoutParams = imageMuteParams }
            val imageParams = binding.imageMute.layoutParams as ConstraintLayout.LayoutParams
            imageParams.width = context.dpToPx(13f)
            imageParams.height = imageParams.width
            imageParams.bottomMargin = context.dpToPx(b)
            binding.imageMute.apply { layoutParams = imageParams }
        } else if (!item.isGroupVideo) {
            val elementParams =
                binding.backgroundImageMute.layoutParams as ConstraintLayout.LayoutParams
            elementParams.width = context.dpToPx(150f)
            elementParams.height = elementParams.width
            elementParams.topMargin = context.dpToPx(60f)
            binding.backgroundImageMute.apply { layoutParams = elementParams }
        } else if (item.isGroupVideo && item.participants < 3) {
            val rectParams =
                binding.backgroundImageMute.layoutParams as ConstraintLayout.LayoutParams
            rectParams.width = context.dpToPx(180f)
            rectParams.height = rectParams.width
            rectParams.topMargin = context.dpToPx(30f)
            binding.backgroundImageMute.apply { layoutParams = rectParams }
        }
        // Self uses accent colours, others neutral. In group video the text colour is fixed to
        // textOnAccent, so only the background tint follows isSelf.
        val (textColor, labelColor) = when {
            item.isSelf -> ColorRes.textOnAccent to ColorRes.accent
            else -> ColorRes.textOnNeutral to ColorRes.neutral
        }
        binding.label.apply {
            backgroundTintList = createColorStateList(getViewColor(labelColor))
            // Group video gives the label at least 200 dp width and a 10 dp bottom margin; other
            // modes fix the width at 90 dp.
            if (item.isGroupVideo) {
                setTextColor(getViewColor(ColorRes.textOnAccent))
                setMinimumWidth(context.dpToPx(200f))
                val params = layoutParams as ConstraintLayout.LayoutParams
                params.bottomMargin = context.dpToPx(10f)
                // Drop this constraint of the label in a group video call
                params.topToBottom = -1
                layoutParams = params
            } else {
                setWidth(context.dpToPx(90f))
                setTextColor(getViewColor(textColor))
            }
        }

        with(binding.label) {
            visibility = if (item.showNickname) View.VISIBLE else View.INVISIBLE
            text = item.user.nickname
        }

        // A waiting participant gets the Gender.NONE placeholder, and the waiting string replaces
        // the nickname set just above.
        if (item.isWaiting) {
            binding.imagePlaceholderCallVoice.setImageResource(imageLoader.getImageResId(Gender.NONE))
            binding.label.setText(StringRes.callWaiting)
        } else {
            imageLoader.loadProfileImage(item.user, binding.imagePlaceholderCallVoice)
        }
    }

    /**
     * bindItem leaves at most one ripple visible: the one matching the video state, and only with
     * audio on. isGroupCall selects the smaller group video scale range in animateRipple.
     */
    fun startRipples(level: Float, isGroupCall: Boolean) {
        if (binding.viewVideoCallRipple.isVisible) {
            animateRipple(binding.viewVideoCallRipple, level, isGroupCall)
        }
        if (binding.viewVoiceCallRipple.isVisible) {
            animateRipple(binding.viewVoiceCallRipple, level, isGroupCall)
        }
    }

    override fun isForItem(item: Any): Boolean {
        return item is Item
    }

    /**
     * Casts without a check, so only Item values are valid here.
     */
    override fun getItemId(item: Any): Long {
        item as Item
        return item.user.id
    }

    /**
     * voiceSet must be cloned here, before any bind alters the layout; videoSet comes from a
     * separate layout resource. One click callback is attached to the whole tile.
     */
    override fun onAttached() {
        voiceSet.clone(binding.layoutCallUser)
        videoSet.clone(context, LayoutRes.callUserVideo)

        viewConfig.initHeaderView(binding.viewVoiceCallRipple)
        binding.layoutCallUser.setItemClickListener(onItemClick)
        viewConfig.initHeaderView(binding.viewVideoCallRipple)
    }

    /**
     * Cancelling a ViewPropertyAnimator skips its withEndAction, so a cancelled ripple does not go
     * on to fade.
     */
    override fun onViewRecycled() {
        listOf(binding.viewVoiceCallRipple, binding.imagePlaceholderCallVoice, binding.label).forEach {
            it.animate().cancel()
        }
    }

    /**
     * Per-participant state for one bind. participants is compared against 3 when sizing group
     * video tiles.
     */
    data class Item(
        val user: User,
        val isAudioOn: Boolean,
        val isVideoOn: Boolean,
        val isGroupVoice: Boolean,
        val isGroupVideo: Boolean,
        val isWaiting: Boolean,
        val isSelf: Boolean,
        val participants: Int,
        val showNickname: Boolean
    )
}
