/*
 * Binding holder that shows a square user avatar of imageSize pixels, built once as a plain
 * ImageView that is also the binding root. bindItem loads the user's profile image, or a default
 * icon when the item has no user, and onAttached attaches the optional click action.
 */
package jp.bralevio.android.core.timeline

import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewbinding.ViewBinding
import jp.bralevio.android.core.DrawableRes
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setClickAction

internal class UserIconView(
    private val imageSize: Int,
    private val imageLoader: ImageLoader,
    private val onItemClick: (() -> Unit)? = null
) : BindingHolder<UserIconView.Item>() {
  class Item(
      val user: User?
  )

  private val imageView by lazyNone {
    ImageView(context).apply {
      layoutParams = ViewGroup.LayoutParams(imageSize, imageSize)
    }
  }

  override val binding = ViewBinding { imageView }

  override fun bindItem(item: Item) {
    imageView.let { v ->
      val user = item.user
      when {
        user == null -> v.setImageResource(DrawableRes.defaultUserIcon)
        else -> imageLoader.loadProfileImage(user, v)
      }
    }
  }

  override fun isForItem(item: Any): Boolean {
    return item is Item
  }

  override fun onAttached() {
    super.onAttached()
    // Without onItemClick no click action is set.
    onItemClick?.let { imageView.setClickAction(action = it) }
  }
}
