/*
 * Binds one User into a cell that shows their avatar and nickname for the restore list. A click on
 * the cell passes the User to the callback supplied at construction.
 */
package jp.bralevio.android.core.setting.login

import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.binding.ImageTextBinding3
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.lazyNone

internal class RestoreUserBindingHolder(
  private val imageLoader: ImageLoader,
  private val onItemClick: (item: User) -> Unit
) : BindingHolder<User>() {
  override val binding: ImageTextBinding3 by lazyNone {
    ImageTextBinding3.inflate(inflater, parent, false)
  }

  override fun bindItem(data: User) {
    imageLoader.loadProfileImage(data, binding.imageAvatar)
    binding.label.text = data.nickname
  }

  override fun isForItem(item: Any): Boolean = item is User

  override fun onAttached() {
    // The listener is attached when the holder is attached, not in bindItem.
    binding.root.setItemClickListener(onItemClick)
  }
}
