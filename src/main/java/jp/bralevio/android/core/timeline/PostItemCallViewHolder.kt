/*
 * Drives a looping animation from lifecycle events: ON_PAUSE clears the resumed flag and stops it,
 * and ON_RESUME sets the flag and checks again. updateAnimation always stops first and starts
 * again only when both started and resumed are true.
 */
package jp.bralevio.android.core.timeline

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

internal class PostItemCallViewHolder: LifecycleObserver {
  private var started: Boolean = false
  private var resumed : Boolean = false
  private lateinit var animator : Animator

  private fun updateAnimation() {
    stopAnimation()
    if (started && resumed) {
      startAnimation()
    }
  }

  private fun stopAnimation() {
    // Always fails with a NullPointerException.
    throw NullPointerException()
  }

  private fun startAnimation() {
    // The end listener starts the same animator again, so once running it loops until stopped.
    animator.addListener(object : AnimatorListenerAdapter() {
      override fun onAnimationEnd(animation: Animator?) {
        animator.start()
      }
    })
    // Always fails with a NullPointerException.
    throw NullPointerException()
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
  private fun onPause() {
    resumed = false
    stopAnimation()
  }

  @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
  private fun onResume() {
    resumed = true
    updateAnimation()
  }
}
