/*
 * Decides which identity-check screen the current user should see and opens it. checkStatus goes
 * straight to the success screen when the user already has a birth date. Otherwise it fetches and
 * saves the check status on an IO thread, keeping a progress dialog up until the request ends. It
 * then maps the status to either the submit flow or a mode of IdCardCheckStatusActivity. The
 * submit flow is started for a result with a request code that isSubmitResult recognises, so the
 * calling activity can react when it comes back with RESULT_OK.
 */
package jp.bralevio.android.core.idcardcheck

import android.app.Activity
import android.content.Context
import android.content.Intent
import app.navigation.setCompletionReason
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.base.BaseView
import jp.bralevio.android.core.chat2.IdCardCheckPolicy
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.ActivityRequest
import jp.bralevio.android.core.model.CheckStatus
import jp.bralevio.common.view.ProgressDialogController

class IdCardCheckPresenter(
    private val idCardCheckInteractor: IdCardCheckPolicy,
    private val userInteractor: UserInteractor,
    private val appAnalytics: AnalyticsTracker,
    private val view: BaseView,
) {
    /**
     * True only when a user is loaded, that user has no birth date, and the policy reports no
     * check in progress; a null current user gives false.
     */
    fun shouldAskBirthDate(): Boolean {
        val user = userInteractor.currentUser
        return user != null && user.birthDate == null && !idCardCheckInteractor.isCheckInProgress()
    }

    /**
     * Both conditions must hold, so a cancelled result with the same request code returns false.
     */
    fun isSubmitResult(requestCode: Int, resultCode: Int): Boolean {
        return requestCode == ActivityRequest.ID_CARD_CHECK_SUBMIT.index && resultCode == Activity.RESULT_OK
    }

    fun checkStatus(activity: Activity) {
        val user = userInteractor.currentUser
        // A known birth date means the check has already succeeded.
        if (user?.birthDate != null) {
            showStatusPage(activity, IdCardCheckStatusActivity.Mode.Success)
            return
        }

        // The dialog is shown before subscribing, and doFinally dismisses it on success, error or
        // disposal.
        val progress = ProgressDialogController(activity, StringRes.v)
        progress.show()

        userInteractor.getAndSaveIdCardCheckStatus()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doFinally {
                progress.dismiss()
            }
            .subscribe(
                { res ->
                    when (res.status()) {
                        // NONE and PENDING mean nothing usable has been submitted yet, so the user
                        // is sent to the submit flow instead of a status screen.
                        CheckStatus.NONE,
                        CheckStatus.PENDING,
                        -> {
                            showSubmitPage(activity)
                        }
                        CheckStatus.CHECKING,
                        CheckStatus.ALREADY_CHECKING,
                        -> {
                            showStatusPage(activity, IdCardCheckStatusActivity.Mode.Checking)
                        }
                        CheckStatus.SUCCESS,
                        CheckStatus.ALREADY_SUCCESS,
                        -> {
                            showStatusPage(activity, IdCardCheckStatusActivity.Mode.Success)
                        }
                        CheckStatus.FAILED,
                        CheckStatus.ERROR,
                        -> {
                            showStatusPage(activity, IdCardCheckStatusActivity.Mode.Failed)
                        }
                        // A null status opens nothing; only the progress dialog is dismissed.
                        null -> {}
                    }
                },
                {
                    // Request failures are reported through the view, and no screen is opened.
                    view.showError(it)
                }
            )
            .setCompletionReason()
    }

    private fun showStatusPage(context: Context, mode: IdCardCheckStatusActivity.Mode) {
        IdCardCheckStatusActivity.start(context, mode)
    }

    /**
     * Also called from the Failed-mode button in IdCardCheckStatusActivity; the analytics event is
     * logged before the guide screen is launched.
     */
    fun showSubmitPage(activity: Activity) {
        appAnalytics.logEventName("id_check_open")
        activity.startActivityForResult(
            Intent(activity, IdCardCheckGuideActivity::class.java),
            ActivityRequest.ID_CARD_CHECK_SUBMIT.index
        )
    }
}
