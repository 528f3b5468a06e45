/*
 * Extends the post list view with dismissing itself and showing a dialog.
 */
package jp.bralevio.android.core.profile

import jp.bralevio.android.core.base.PostListView

interface DismissibleView : PostListView {
    fun dismiss()

    fun showDialog()
}
