/*
 * Shows a cooldown item as an icon, title and banner, dimming the icon and sweeping a progress
 * circle while the cooldown runs. onAttached styles the views, and bindItem subscribes to the
 * controller's state stream on the main thread, sending each state to setReady or startCountdown.
 * The running animator is kept in a field so setReady can stop it, and subscriptions live until
 * onViewRecycled clears them.
 */
package jp.bralevio.common.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.graphics.drawable.Drawable
import android.view.View
import android.view.animation.LinearInterpolator
import app.shared.core.databinding.CountdownBinding
import app.date.Clock
import app.navigation.dialog.CooldownController
import app.navigation.dialog.CooldownController.CooldownState
import app.ui.drawable.ButtonStateDrawable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

internal class CountdownViewHolder(
    private val text: String,
    private val drawable: Drawable,
    private val progressColor: Int,
    private val strokeColor: Int,
    private val bannerColor: Int,
    private val fillColor: Int,
    private val cornerRadius: Float,
    private val onItemClick: (CooldownController) -> Unit,
) : BindingHolder<CooldownController>() {
  /**
   * Holds the state subscriptions from bindItem; clearing them on recycle stops the view from
   * reacting to its previous item.
   */
  private val disposables = CompositeDisposable()
  private var animator: Animator? = null
  override val binding: CountdownBinding by lazyNone {
    CountdownBinding.inflate(inflater, parent, false)
  }

  /**
   * A Cooldown state carries the full length, while the start time comes from the controller, so a
   * late bind picks up the circle partway through.
   */
  override fun bindItem(item: CooldownController) {
    disposables.add(
        item.stateChanges.observeOn(AndroidSchedulers.mainThread())
            .subscribe { state: CooldownState ->
              when (state) {
                CooldownState.Disabled -> setReady(false)
                CooldownState.Enabled -> setReady(true)
                is CooldownState.Cooldown -> startCountdown(item.cooldownStart, state.millis)
              }
            }
    )
  }

  override fun isForItem(item: Any): Boolean {
    return item is CooldownController
  }

  override fun onAttached() {
    with(binding) {
      title.text = text
      icon.setImageDrawable(drawable)
      root.setItemClickListener(onItemClick)
      progressCircle.run {
        visibility = View.INVISIBLE
        setColor(context.getColorFromContext(progressColor))
        setStrokeWidth(context.dpToPx(cornerRadius + 1))
      }
      icon.background = ButtonStateDrawable(
          resources,
          strokeColor = strokeColor,
          color = fillColor,
          cornerRadius = cornerRadius
      )
      banner.setBackgroundColor(context.getColorFromContext(bannerColor))
    }
  }

  override fun onViewRecycled() {
    disposables.clear()
    super.onViewRecycled()
  }

  private fun setReady(ready: Boolean) {
    if (ready) {
      // Listeners are removed before cancel, otherwise cancel would fire onAnimationCancel, which
      // calls back into setReady(true).
      animator?.removeAllListeners()
      animator?.cancel()
      animator = null
      binding.progressCircle.visibility = View.INVISIBLE
    }
    binding.icon.alpha = if (ready) 1.0f else 0.5f
  }

  private fun startCountdown(cooldownStart: Long, millis: Long) {
    // The time left is start plus length minus now, never below zero; for example, start 1000,
    // length 10000 and now 4000 give 7000 ms.
    val countdownRemaining =
        (cooldownStart - Clock.currentMillis() + millis).coerceAtLeast(0)
    binding.progressCircle.run {
      visibility = View.VISIBLE
      setProgress(0f)
      // Starts at the fraction already elapsed, so the example above runs from 0.3 to 1 over 7000
      // ms.
      ValueAnimator.ofFloat(
          1f - (countdownRemaining.toFloat() / millis.toFloat()),
          1f
      ).apply {
        duration = countdownRemaining
        interpolator = LinearInterpolator()
        addUpdateListener { setProgress(it.animatedValue as Float) }
        addListener(object : Animator.AnimatorListener {
          override fun onAnimationRepeat(animator: Animator) {}
          // End and cancel both restore the icon and hide the circle, while start only dims the
          // icon.
          override fun onAnimationEnd(animator: Animator) {
            setReady(true)
          }

          override fun onAnimationCancel(animator: Animator) {
            setReady(true)
          }

          override fun onAnimationStart(animator: Animator) {
            setReady(false)
          }
        })
      }
          .also { animation ->
            animation.start()
            animator = animation
          }
    }
  }
}
