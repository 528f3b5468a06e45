/*
 * Binds a Post carrying a conference call into a card: call icon and colour, first participant's
 * avatar, a grid of participant icons, two state texts and a join button. bindItem acts only when
 * the post has a conferenceCall. It recreates the grid's layout manager and adapter on every bind
 * before calling bindParticipants, which reads that layout manager's span count, so the order
 * matters. Texts and button come from the active, locked and isFull flags. Click callbacks are
 * wired once in onAttached.
 */
package jp.bralevio.android.core.call

import android.content.res.ColorStateList
import androidx.recyclerview.widget.GridLayoutManager
import app.date.formatTimeSpan
import java.util.concurrent.TimeUnit
import jp.bralevio.android.core.R
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.binding.FrameButtonBinding
import jp.bralevio.android.core.common.getConferenceColorRes
import jp.bralevio.android.core.common.getConferenceIconRes
import jp.bralevio.android.core.model.Post
import jp.bralevio.android.core.model.realm.ConferenceCall
import jp.bralevio.android.core.timeline.UserIconView
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.SpacingItemDecoration
import jp.bralevio.common.view.createColorStateList
import jp.bralevio.common.view.dpToPx
import jp.bralevio.common.view.getColorFromContext
import jp.bralevio.common.view.getViewColor
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setClickAction

class ConferenceCallViewHolder(
  private val imageLoader: ImageLoader,
  private val onBackgroundClick: () -> Unit,
  private val onProfileClick: (Post) -> Unit,
  private val onJoinClick: (Post) -> Unit,
  private val onMoreClick: (Post) -> Unit
) : BindingHolder<Post>() {

  /**
   * Grid column count; bindParticipants also multiplies the layout manager's span count by it, so
   * with 6 columns the grid caps at 6 × 6 = 36 cells.
   */
  private val spanCount = 6

  override val binding by lazyNone { FrameButtonBinding.inflate(inflater, parent, false) }

  /**
   * Builds the title text. A full active call shows the full text without a count, and locked is
   * not considered here.
   */
  private fun describeCallState(call: ConferenceCall): String =
    when {
      call.active && call.isFull -> context.getString(R.string.features_call_state_full_details)
      call.active ->
        context.getString(
          R.string.features_call_state_members_joining,
          call.participantCount,
          resources.getQuantityString(R.plurals.common_users, call.participantCount)
        )
      else -> {
        // call.duration is in seconds and is converted to milliseconds. The span is formatted down
        // to minutes, so 125 seconds becomes 125000 ms shown at minute precision.
        val duration =
          formatTimeSpan(
            TimeUnit.SECONDS.toMillis(call.duration),
            resources = context.resources,
            minimumTimeUnit = TimeUnit.MINUTES
          )
        context.getString(
          R.string.features_call_state_members_joined,
          duration,
          call.participantCount,
          resources.getQuantityString(R.plurals.common_users, call.participantCount)
        )
      }
    }

  private fun pickStatusTextRes(call: ConferenceCall): Int {
    // Chooses the video or voice set of strings first, so the state checks below need only one
    // branch per state.
    val (fullRes, activeRes, inactiveRes) =
      if (call.isVideo) {
        Triple(
          R.string.features_call_state_full_video,
          R.string.features_call_state_active_video,
          R.string.features_call_state_ended_video
        )
      } else {
        Triple(
          R.string.features_call_state_full_voice,
          R.string.features_call_state_active_voice,
          R.string.features_call_state_ended_voice
        )
      }
    // Locked is checked before full, so an active call that is both locked and full shows the
    // locked text. An ended call shows the ended text whatever its other flags.
    return when {
      call.active && call.locked -> R.string.features_call_state_locked
      call.active && call.isFull -> fullRes
      call.active -> activeRes
      else -> inactiveRes
    }
  }

  private fun bindJoinButton(call: ConferenceCall) = binding.buttonJoin.run {
    setText(
      when {
        // Ended wins over locked, and locked wins over full, for the label.
        !call.active -> R.string.features_call_button_ended
        call.locked -> R.string.features_call_state_locked
        call.isFull -> R.string.features_call_button_full
        else -> R.string.features_call_button_join
      }
    )
    // The enabled state and the tint depend only on active and locked, not on isFull.
    isEnabled = call.active && !call.locked
    backgroundTintList =
      ColorStateList.valueOf(
        when {
          call.active && !call.locked -> if (call.isVideo) R.color.call_video else R.color.call_voice
          else -> R.color.call_disabled
        }.let(context::getColorFromContext)
      )
  }

  /**
   * Makes one item per participantCount using getOrNull. With a count of 4 and 2 users, the grid
   * gets 2 user items and 2 items holding null.
   */
  private fun bindParticipants(call: ConferenceCall) {
    (0 until call.participantCount)
      .map { call.conferenceCallUsers.getOrNull(it) }
      .map { UserIconView.Item(it) }
      .let { items ->
        val itemCount = ((binding.recyclerView.layoutManager as? GridLayoutManager)?.spanCount ?: 1)
          .times(this.spanCount)
        // With more participants than cells, the last cell is left free.
        val itemsToShow = when {
          // With 40 participants and 36 cells, 35 items are shown.
          items.size > itemCount -> items.take(itemCount - 1)
          else -> items
        }
        (binding.recyclerView.adapter as MultiBindingAdapter).items = itemsToShow
      }
  }

  private fun bindTexts(call: ConferenceCall) {
    binding.subtitleText.setTextColor(
      createColorStateList(
        activated = binding.subtitleText.getViewColor(R.color.call_state_activated),
        default = binding.subtitleText.getViewColor(R.color.call_state_default)
      )
    )
    // The activated colour applies to any active call that is not full, including locked ones.
    binding.subtitleText.isActivated = call.active && !call.isFull
    binding.subtitleText.setText(pickStatusTextRes(call))
    binding.titleText.text = describeCallState(call)
  }

  override fun bindItem(item: Post) {
    // A Post without a conferenceCall changes none of the views.
    item.conferenceCall?.let { call ->
      binding.imageView.run {
        setImageResource(call.getConferenceIconRes())
        backgroundTintList = createColorStateList(getViewColor(call.getConferenceColorRes()))
      }

      // Uses the first user in conferenceCallUsers; an empty list skips the avatar.
      call.conferenceCallUsers.firstOrNull()?.let { imageLoader.loadProfileImage(it, binding.imageAvatar) }

      binding.recyclerView.run {
        // A fresh GridLayoutManager and adapter are set on every bind. bindParticipants relies on
        // this manager's span count.
        layoutManager = GridLayoutManager(context, this@ConferenceCallViewHolder.spanCount)
        adapter =
          MultiBindingAdapter({
            UserIconView(
              imageSize = context.dpToPx(30f),
              imageLoader = imageLoader
            )
          })
        // Decorations stay on the RecyclerView across rebinds, so this check keeps the spacing
        // from stacking each time.
        if (itemDecorationCount == 0) {
          addItemDecoration(SpacingItemDecoration(spacing = 6f, spacingHorizontal = false))
          addItemDecoration(SpacingItemDecoration(spacing = 6f, spacingHorizontal = true))
        }
      }

      bindParticipants(call)
      bindTexts(call)
      bindJoinButton(call)
    }
  }

  /**
   * Accepts every Post, including ones without a conference call, which bindItem then leaves
   * unbound.
   */
  override fun isForItem(item: Any): Boolean = item is Post

  override fun onAttached() {
    // Clips the content's children to the layout's outline shape.
    binding.contentLayout.clipToOutline = true
    binding.layoutBackground.setClickAction { onBackgroundClick() }
    binding.buttonJoin.setItemClickListener(onJoinClick)
    binding.imageAvatar.setItemClickListener(onProfileClick)
    binding.buttonMenu.setItemClickListener(onMoreClick)
  }
}
