/*
 * Shows a post as a card in a PopupWindow anchored below a given view. show fills the card from
 * the post and sizes the window to the screen width minus 32dp. A tap on the avatar or on the card
 * dismisses the popup before calling the matching callback. The card then waits for its first
 * layout pass before playing a circular reveal animation.
 */
package jp.bralevio.android.core.custom

import android.content.Context
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewAnimationUtils
import android.view.ViewGroup
import android.widget.PopupWindow
import app.navigation.DeviceInfo
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.binding.CardBinding
import jp.bralevio.android.core.model.Post
import jp.bralevio.android.core.model.statusText
import jp.bralevio.common.view.dpToPx
import jp.bralevio.common.view.onClickDebounced

class PostPopup(
    private val context: Context,
    private val device: DeviceInfo,
    private val featureConfig: FeatureConfig,
    private val imageLoader: ImageLoader,
    private val onPostUserClick: (Post) -> Unit,
    private val onPostItemClick: (Post) -> Unit
) {
    fun show(post: Post, fromView: View) {
        val binding = CardBinding.inflate(LayoutInflater.from(context))
        imageLoader.loadProfileImage(post.user, binding.imageAvatar)
        post.user?.let { user ->
            binding.titleText.text = user.nickname
            binding.subtitleText.text = user.statusText(context.resources, featureConfig)
        }
        // The post body goes into dateText and the relative creation time into priceText.
        binding.dateText.text = post.text
        // createdAt is multiplied by 1000 because getRelativeTimeSpanString takes milliseconds, so
        // the stored value is treated as seconds.
        binding.priceText.text = DateUtils.getRelativeTimeSpanString(
            post.createdAt * 1000L,
            System.currentTimeMillis(),
            0, DateUtils.FORMAT_ABBREV_ALL)

        // Width example: a 1080px screen at 3x density gives 1080 - 96 = 984px.
        val popupWindow = PopupWindow(
            binding.root,
            device.getScreenSize().width - context.dpToPx(32f),
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Both handlers dismiss first, so the callback runs with the popup already closed.
        binding.imageAvatar.onClickDebounced {
            popupWindow.dismiss()
            onPostUserClick(post)
        }
        binding.root.onClickDebounced {
            popupWindow.dismiss()
            onPostItemClick(post)
        }
        // Lets touches outside the popup's bounds be delivered to the window.
        popupWindow.isOutsideTouchable = true
        popupWindow.showAsDropDown(fromView)
        // The reveal is deferred to the first layout, because the animator needs a laid-out view.
        binding.root.revealOnLayout()
    }

    private fun View.revealOnLayout() {
        addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // The listener removes itself first, so the reveal plays once per show and not on
                // later relayouts.
                this@revealOnLayout.removeOnLayoutChangeListener(this)
                this@revealOnLayout.reveal()
            }
        })
    }

    /**
     * アニメーション表示
     */
    private fun View.reveal() {
        val widthpx = device.getScreenSize().width
        visibility = View.INVISIBLE
        // The circle is centred on the top-left corner and grows from radius 0 to the full screen
        // width over 300 ms.
        ViewAnimationUtils.createCircularReveal(
            this, 0, 0, 0f,
            widthpx.toFloat()
        ).setDuration(300).let { animator ->
            visibility = View.VISIBLE
            animator.start()
        }
    }
}
