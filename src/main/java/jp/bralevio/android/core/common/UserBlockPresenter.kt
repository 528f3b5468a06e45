/*
 * Confirms and performs blocking a user. showBlockDialog shows a confirm dialog, and confirming
 * runs performBlock, which blocks through the chat interactor with a progress indicator on the
 * view and then runs the caller's callback.
 */
package jp.bralevio.android.core.common

import app.navigation.dialog.ActionItem
import io.reactivex.android.schedulers.AndroidSchedulers
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.avatar.ProgressTransformer
import jp.bralevio.android.core.base.BaseView
import jp.bralevio.android.core.chat2.ChatRoomInteractor
import jp.bralevio.android.core.model.realm.User

class UserBlockPresenter(
    private val view: BaseView,
    private val chatInteractor: ChatRoomInteractor,
    private val appAnalytics: AnalyticsTracker,
) {

    private fun performBlock(user: User, doAfterBlocked: () -> Unit) {
        appAnalytics.logEventName("user_block_confirm")
        // Emissions are observed on the main thread, so the success log and doAfterBlocked run
        // there; the view holds the disposable.
        val disposable = chatInteractor.blockUser(user.id)
            .observeOn(AndroidSchedulers.mainThread())
            .compose(ProgressTransformer<Unit>(view))
            .subscribe {
                appAnalytics.logEventName("user_block")
                doAfterBlocked()
            }
        view.addDisposable(disposable)
    }

    fun showBlockDialog(user: User, showTitle: Boolean, doAfterBlocked: () -> Unit) {
        // A title of 0 is passed when showTitle is false, and the cancel button only logs an
        // event.
        view.dialogs.showListDialogByResource(
            title = if (showTitle) StringRes.titleConfirmBlock else 0,
            message = StringRes.messageConfirmBlock,
            positiveButtonAction = ActionItem(StringRes.buttonConfirmBlock) { performBlock(user, doAfterBlocked) },
            negativeButtonAction = ActionItem(StringRes.buttonCancel) { appAnalytics.logEventName("user_block_cancel") }
        )
    }
}
