/*
 * Renders a post's image attachments as a grid of square thumbnails, three per row, inside a
 * ConstraintLayout held by this FrameLayout. bind clears the old views, pairs each thumbnail with
 * its full image URL, adds one ImageView per image and then lays them out. layoutImages must run
 * after the views are added because it clones constraints from the current children. Outside
 * preview, tapping a thumbnail logs an analytics event and opens the image viewer on the whole
 * list.
 */
package jp.bralevio.android.core.timeline

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.ui.drawable.ButtonStateDrawable
import app.media.imaging.ImageLoader
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.DrawableRes
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.common.AppNavigator
import jp.bralevio.android.core.model.Post
import jp.bralevio.common.view.setClickAction
import jp.bralevio.common.view.viewDpToPx

internal class PostItemImageView(context: Context) : FrameLayout(context) {
  companion object

  private val layout = ConstraintLayout(context)
      .apply {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
      }

  /**
   * viewId is the Android view id, used both for the ImageView and for every ConstraintSet link.
   */
  private data class Image(
      var viewId: Int,
      val thumbnailUrl: String,
      val imageUrl: String
  )

  /**
   * Builds the first row: the first image is pinned to the parent's top and start, up to two more
   * are linked start to end in a horizontal chain aligned on the first one's top, and the last in
   * the row is pinned to the parent's end. It calls first(), so the list must not be empty, which
   * bind ensures.
   */
  private fun constrainChain(imageViews: List<Image>, constraints: ConstraintSet) {
    var prev = imageViews.first()
    constraints.connect(prev.viewId, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
    constraints.connect(
        prev.viewId,
        ConstraintSet.START,
        ConstraintSet.PARENT_ID,
        ConstraintSet.START
    )
    /**
     * With 2 images the loop runs for index 1 only and the chain is 1, 2, parent end; with 5 it
     * stops after index 2.
     */
    for (i in 1 until Math.min(imageViews.size, 3)) {
      val imageView = imageViews[i]
      constraints.connect(prev.viewId, ConstraintSet.END, imageView.viewId, ConstraintSet.START)
      constraints.connect(imageView.viewId, ConstraintSet.START, prev.viewId, ConstraintSet.END)
      constraints.connect(imageView.viewId, ConstraintSet.TOP, prev.viewId, ConstraintSet.TOP)
      prev = imageView
    }
    constraints.connect(prev.viewId, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
  }

  // Each image after the first row sits below the image three positions earlier.
  private fun constrainRows(imageViews: List<Image>, constraints: ConstraintSet) {
    for (i in 3 until imageViews.size) {
      val imageView = imageViews[i]
      // For 5 images, index 3 sits under index 0 and index 4 under index 1, sharing their start
      // and end so each column keeps its width.
      val topImageView = imageViews[i - 3]
      constraints.connect(
          imageView.viewId,
          ConstraintSet.TOP,
          topImageView.viewId,
          ConstraintSet.BOTTOM
      )
      constraints.connect(
          topImageView.viewId, ConstraintSet.BOTTOM, imageView.viewId, ConstraintSet.TOP
      )
      constraints.connect(
          imageView.viewId, ConstraintSet.START, topImageView.viewId, ConstraintSet.START
      )
      constraints.connect(
          imageView.viewId, ConstraintSet.END, topImageView.viewId, ConstraintSet.END
      )
    }
  }

  private fun layoutImages(imageViews: List<Image>) {
    val constraints = ConstraintSet().apply {
      clone(layout)
    }
    imageViews.forEach { imageView ->
      constraints.setDimensionRatio(imageView.viewId, "1:1")
      constraints.constrainWidth(imageView.viewId, 0)
      constraints.constrainHeight(imageView.viewId, 0)
    }
    constrainChain(imageViews, constraints)
    constrainRows(imageViews, constraints)
    constraints.applyTo(layout)
  }

  private fun createImageView(
      imageLoader: ImageLoader,
      navigator: AppNavigator,
      appAnalytics: AnalyticsTracker,
      clickable: Boolean,
      imageViews: List<Image>,
      imageView: Image
  ): ImageView {
    return ImageView(context)
        .apply {
          id = imageView.viewId
          val margin = viewDpToPx(1f)
          setPadding(margin, margin, margin, margin)
          scaleType = ImageView.ScaleType.CENTER_CROP
          background = ButtonStateDrawable(
              resources,
              ColorRes.imageBackground,
              ColorRes.imageBorder,
              strokeWidth = 1f,
              cornerRadius = 0f
          )
          imageLoader.loadInto(
              this,
              imageView.thumbnailUrl,
              placeholderId = DrawableRes.imagePlaceholder
          )

          if (clickable) {
            // Every image in the post goes to the viewer, which opens at the tapped one; indexOf
            // returns the first match, so a repeated URL opens at its earlier position.
            val images = imageViews.map { it.imageUrl }
            setClickAction {
              appAnalytics.logEvent(AnalyticsEvent.postOpenImage())
              navigator.imageViewer(images, images.indexOf(imageView.imageUrl))
            }
          }
        }
  }

  private fun getAttachmentThumbnails(post: Post): List<String> {
    return listOfNotNull(
        post.attachmentThumbnail,
        post.attachment_2Thumbnail,
        post.attachment_3Thumbnail,
        post.attachment_4Thumbnail,
        post.attachment_5Thumbnail,
        post.attachment_6Thumbnail,
        post.attachment_7Thumbnail,
        post.attachment_8Thumbnail,
        post.attachment_9Thumbnail
    )
  }

  /**
   * Each full image URL falls back to its thumbnail when missing, and slots where both are null
   * are dropped.
   */
  private fun getAttachmentUrls(post: Post): List<String> {
    return listOfNotNull(
        post.attachment ?: post.attachmentThumbnail,
        post.attachment_2 ?: post.attachment_2Thumbnail,
        post.attachment_3 ?: post.attachment_3Thumbnail,
        post.attachment_4 ?: post.attachment_4Thumbnail,
        post.attachment_5 ?: post.attachment_5Thumbnail,
        post.attachment_6 ?: post.attachment_6Thumbnail,
        post.attachment_7 ?: post.attachment_7Thumbnail,
        post.attachment_8 ?: post.attachment_8Thumbnail,
        post.attachment_9 ?: post.attachment_9Thumbnail
    )
  }

  /**
   * zip pairs thumbnails and URLs by position and stops at the shorter list; ids count from 1,
   * which keeps them apart from ConstraintSet.PARENT_ID, 0.
   */
  private fun buildImages(post: Post) = getAttachmentThumbnails(post)
      .zip(getAttachmentUrls(post)) { thumbnailUrl, url ->
        Image(
            viewId = -1,
            thumbnailUrl = thumbnailUrl,
            imageUrl = url
        )
      }
      .mapIndexed { index, imageItem -> imageItem.copy(viewId = index + 1) }

  fun bind(
      imageLoader: ImageLoader,
      navigator: AppNavigator,
      appAnalytics: AnalyticsTracker,
      post: Post,
      preview: Boolean = false
  ) {
    // Clearing first lets a reused view be bound to another post without leftover images.
    layout.removeAllViews()
    val images = buildImages(post)
    if (images.isNotEmpty()) {
      images.forEach { imageView ->
        layout.addView(
            createImageView(
                imageLoader,
                navigator,
                appAnalytics,
                !preview,
                images,
                imageView
            )
        )
      }
      layoutImages(images)
    }
  }

  init {
    addView(layout)
  }
}
