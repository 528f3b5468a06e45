/*
 * Loops a shake animation on one view. start resets rotation and alpha, then adds a listener that
 * restarts the animator each time it ends. stop resets the same properties after cancelling.
 */
package jp.bralevio.android.core.chat

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.view.View
import jp.bralevio.android.core.R

class ShakeAnimator(private val targetView: View) {
    private val animator: Animator = AnimatorInflater.loadAnimator(targetView.context, R.animator.core_shake_shake)

    fun start() {
        targetView.rotation = 0f
        targetView.alpha = 1f
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                animator.start()
            }
        })
        animator.setTarget(targetView)
        animator.start()
    }

    fun stop() {
        // Listeners are removed before cancel, because cancel also fires onAnimationEnd, which
        // would otherwise restart the loop.
        animator.removeAllListeners()
        animator.cancel()
        targetView.rotation = 0f
        targetView.alpha = 1f
    }
}
