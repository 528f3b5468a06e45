package jp.bralevio.android.core.setting.login

import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.binding.ImageTextBinding3
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.BindingHolder
import jp.bralevio.common.view.unsafeLazy

internal class RestoreUserBindingHolder(
  private val imageLoader: ImageLoader,
  private val onItemClick: (item: User) -> Unit
) : BindingHolder<User>() {
  override val binding: ImageTextBinding3 by unsafeLazy {
    // The row is inflated with attachToRoot false, so parent is used only for layout params and
    // the RecyclerView adds the view itself.
    ImageTextBinding3.inflate(inflater, parent, false)
  }

  override fun onBindData(data: User) {
    imageLoader.loadProfileImage(data, binding.imageAvatar)
    binding.label.text = data.nickname
  }

  override fun isTarget(item: Any): Boolean = item is User

  override fun onCreated() {
    // Tapping anywhere on the row passes its User to onItemClick.
    setItemClickListener(binding.root, onItemClick)
  }
}
