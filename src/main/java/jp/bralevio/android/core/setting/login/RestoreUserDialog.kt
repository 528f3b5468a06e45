/*
 * Builds the dialog that lists restorable users in a vertical grid with three columns. Each cell
 * is a RestoreUserBindingHolder that shares this dialog's imageLoader and onUserClick, so picking
 * a user hands that User back to the caller.
 */
package jp.bralevio.android.core.setting.login

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import jp.bralevio.android.core.R
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.DialogController
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.binding.RecyclerListBinding
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.getColorFromContext

internal class RestoreUserDialog(
  private val imageLoader: ImageLoader,
  private val context: Context,
  private val users: List<User>,
  private val onUserClick: (user: User) -> Unit
) : DialogController() {
  override fun createDialog(): Dialog {
    val binding = RecyclerListBinding.inflate(LayoutInflater.from(context))
    binding.recycler.layoutManager =
      StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL)
    // The factory makes a new holder for each cell, and every holder gets the same loader and
    // callback.
    binding.recycler.adapter = MultiBindingAdapter({
      RestoreUserBindingHolder(imageLoader, onItemClick = onUserClick)
    }).apply {
      items = users
    }
    // Because the dialog is cancelable, the back key dismisses it without calling onUserClick.
    return AlertDialog.Builder(context, R.style.CoreDialogTheme)
      .setCancelable(true)
      .setView(binding.root)
      .create().apply {
        // The tint is applied after create(). If there is no window, decor view or background, the
        // tint is skipped.
        window?.decorView?.background?.setTint(context.getColorFromContext(R.color.core_bg))
      }
  }
}
