/*
 * Shows a non-cancelable dialog that asks whether to join a match call with the given user, and
 * reports the answer through onAccept or onCancel. createDialog wraps the prebuilt UserInfoView,
 * wires the accept and cancel buttons and starts a countdown shown on the accept button. Accepting
 * switches to a waiting state and restarts the countdown, and when that countdown completes it
 * still calls onCancel. Dismissing the dialog disposes the countdown, so it can no longer fire.
 */
package jp.bralevio.android.core.matchcall

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.View
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.R
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.avatar.ImageLoader
import jp.bralevio.android.core.base.DialogController
import jp.bralevio.android.core.binding.ButtonProgressBinding
import jp.bralevio.android.core.common.CommonDialog
import jp.bralevio.android.core.common.UserInfoView
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.common.view.onClickDebounced

/**
 * マッチコール開始前に、通話に同意するかを確認するダイアログを表示するクラス
 *
 * - 同意・キャンセルはコールバックで外部に通知する
 * - 待機時間のカウントダウンが終わるとキャンセルとして通知する
 */
class MatchAcceptDialogPresenter(
    // ==== 生成時に渡される依存関係・入力データ ====

    private val context: Context,
    private val commonViewConfig: GenderSelectionStyle,
    featureConfig: FeatureConfig,
    imageLoader: ImageLoader,
    private val user: User,
    private val waitSeconds: Long,

    // ==== 外部通知用コールバック ====
    // 「同意」が押されたことを外部に通知
    private val onAccept: () -> Unit,
    // 「キャンセル」が押された、またはカウントダウンが終わったことを外部に通知
    private val onCancel: () -> Unit
) : DialogController() {

    /**
     * Set once the user accepts. It blocks a second accept and stops countdown ticks from
     * overwriting the accept button text. createDialog resets it to false.
     */
    private var accepted = false
    private var binding: ButtonProgressBinding? = null
    private var countdownDisposable: Disposable? = null


    // ==== ユーザー情報表示用View ====
    // 相手ユーザーの情報（アイコン・名前など）を表示するView
    private val dialogBuilder: UserInfoView = UserInfoView(context, imageLoader, featureConfig).apply {
        bind(user)
        setMessage(context.getString(R.string.core_call_match_accept_dialog_message_talk))
    }

    /**
     * Runs from the accept button. A fresh countdown replaces the running one. Because accepted is
     * already true, its ticks leave the cleared accept button alone while the progress view shows.
     */
    private fun showWaitingState() {
        accepted = true
        startCountdown()
        dialogBuilder.setMessage(context.getString(R.string.core_call_match_accept_dialog_message_wait, user.nickname.orEmpty()))
        binding?.apply {
            buttonAction1.text = ""
            buttonAction4.setText(R.string.cancel)
            progress.visibility = View.VISIBLE
        }
    }

    private fun onDialogDismissed(dialog: DialogInterface) {
        cancelCountdown()
    }

    private fun remainingSeconds(total: Long, elapsed: Long): Long {
        return (total - elapsed).coerceAtLeast(0)
    }

    /**
     * Countdown errors are dropped, so an error calls neither onCancel nor onAccept.
     */
    private fun ignoreError(error: Throwable) {
        // no-op
    }

    private fun cancelCountdown() {
        countdownDisposable?.dispose()
        countdownDisposable = null
    }

    private fun updateCountdownText(remaining: Long) {
        if (!accepted) binding?.buttonAction1?.text = context.getString(R.string.core_call_match_accept_dialog_button_accept, remaining)
    }

    private fun startCountdown() {
        cancelCountdown()
        // Shows the full count at once, because interval emits its first value only after one
        // second.
        updateCountdownText(waitSeconds)

        // With waitSeconds = 5, take(5) lets through the values 0 to 4, and total - elapsed turns
        // them into 4, 3, 2, 1, 0, one per second. Completion then calls onCancel. With
        // waitSeconds = 0, take completes at once and onCancel runs immediately.
        val total = waitSeconds - 1
        countdownDisposable = Observable.interval(1, 1, TimeUnit.SECONDS)
            .take(waitSeconds)
            .map { remainingSeconds(total, it) }
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ::updateCountdownText,
                ::ignoreError,
                onCancel,
            )
    }

    override fun createDialog(): Dialog {
        accepted = false
        return Dialog(context).apply {
            setCancelable(false)
            setOnDismissListener { onDialogDismissed(it) }
        }.apply {
            // ---- ダイアログレイアウト生成 ----
            // 共通ダイアログに相手ユーザー情報のレイアウトを載せて生成
            binding = CommonDialog(this, commonViewConfig, dialogBuilder.binding.root).binding.apply {
                // ---- ステータスメッセージ ----
                statusText.setText(R.string.core_call_match_accept_dialog_title)

                // ---- 同意ボタン ----
                buttonAction1.apply {
                    visibility = View.VISIBLE
                    // The accepted check ignores repeat taps once waiting has begun.
                    onClickDebounced {
                        if (!accepted) {
                            showWaitingState()
                            onAccept()
                        }
                    }
                }
                // 使用しないため非表示
                buttonAction2.visibility = View.GONE
                buttonAction3.visibility = View.GONE

                // ---- キャンセルボタン ----
                buttonAction4.apply {
                    visibility = View.VISIBLE
                    setText(R.string.core_call_match_accept_dialog_button_cancel)
                    // Cancel calls onCancel directly. It does not dispose the countdown; that
                    // happens only when the dialog is dismissed.
                    onClickDebounced(onCancel)
                }
            }
            // Starts after binding is assigned, so the first text update reaches the accept
            // button.
            startCountdown()
        }
    }
}
