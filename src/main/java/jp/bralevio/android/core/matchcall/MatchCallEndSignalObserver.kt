/*
 * Shows a thank-you dialog for the opponent when a match call ends, and holds it back until the
 * screen is resumed. From ON_CREATE to ON_DESTROY it listens to matchCallManager.eventSubject on
 * the main thread. If the lifecycle is RESUMED, an event is shown at once. Otherwise the opponent
 * is saved in corePreferences and onResume shows it. Showing the dialog clears the saved opponent.
 */
package jp.bralevio.android.core.matchcall

import android.util.Log
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import app.navigation.AppLog
import app.navigation.attachArgs
import app.navigation.toRealmJson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.model.realm.User

/**
 * マッチコール終了シグナルを受け取り、
 * ライフサイクルに合わせてお礼ダイアログを表示するクラス。
 *
 * - ログインユーザーがいない場合、マッチコールが有効でない場合は何もしない
 * - 画面が RESUMED 状態ならすぐにダイアログを表示する
 * - そうでなければ相手ユーザーを保存し、onResume で表示する
 */
class MatchCallEndSignalObserver(
    // 「今の画面がまだ生きているか？」を調べるため
    private val lifecycleOwner: LifecycleOwner,
    private val fragmentManager: FragmentManager,
    private val matchCallManager: MatchCallManager,
    private val corePreferences: CorePreferences,
    private val userInteractor: UserInteractor,
) : LifecycleObserver {

        private var disposable: Disposable? = null

        private fun isUserMissing(): Boolean {
        return userInteractor.currentUser == null
    }
        private fun handleMatchCallEnd(event: MatchCallEndedEvent) {
        if (isUserMissing()) return
        if (!matchCallManager.active) return

        // RESUMED is the highest lifecycle state, so this holds only while the screen is in the
        // foreground.
        val isResumed = lifecycleOwner.lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)
        if (isResumed) {
            showThankYouDialog(event.opponentUser)
        } else {
            // Overwrites any opponent saved earlier, so only the latest pending one is shown.
            corePreferences.matchCallOpponentUser = event.opponentUser
        }
    }
        private fun showThankYouDialog(user: User) {
        val fragment = MatchCallThankYouDialogFragment().attachArgs(
            MatchCallThankYouDialogFragment.Args(
                userJson = user.toRealmJson()
            )
        )

        // commitAllowingStateLoss lets the add go through even after state is saved. Any thrown
        // error is only logged, and only at log level 1 or above.
        runCatching {
            fragmentManager.beginTransaction()
                .add(fragment, MatchCallThankYouDialogFragment::class.java.name)
                .commitAllowingStateLoss()
        }.onFailure { e ->
            if (AppLog.logLevel >= 1) {
                Log.e(AppLog.getTag(fragment), AppLog.withThreadName("showAllowingStateLoss error $e"))
            }
        }

        // Cleared even if the commit failed, so a failed dialog is not retried on the next resume.
        corePreferences.matchCallOpponentUser = null
    }

        private fun disposeSubscription() {
        disposable?.dispose()
        disposable = null
    }

        @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        disposable = matchCallManager.eventSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(::handleMatchCallEnd)
    }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy() {
        disposeSubscription()
    }

        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        // Without a logged-in user the saved opponent is kept, not cleared.
        // matchCallManager.active is not checked on this path.
        if (isUserMissing()) return

        // showThankYouDialog clears the saved value, so later resumes do not show it again.
        corePreferences.matchCallOpponentUser?.let {
            showThankYouDialog(it)
        }
    }
}
