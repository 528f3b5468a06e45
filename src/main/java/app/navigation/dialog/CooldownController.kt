/*
 * Tracks whether a dialog action is enabled, disabled or cooling down, and publishes each state
 * through a BehaviorSubject. New subscribers get the latest state at once. startCooldown records
 * the start time, emits Cooldown, then emits Enabled when a timer fires.
 */
package app.navigation.dialog

import app.date.Clock
import app.navigation.setCompletionReason
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.concurrent.TimeUnit

internal class CooldownController {
    private val stateSubject: BehaviorSubject<CooldownState> = BehaviorSubject.createDefault(CooldownState.Enabled)
    /**
     * Repeats of Enabled or Disabled are dropped because they are singletons, but each Cooldown is
     * a new instance and always passes.
     */
    val stateChanges: Observable<CooldownState> = stateSubject.hide().distinctUntilChanged()
    var cooldownStart = 0L
        private set

    fun setEnabled(enabled: Boolean) {
        stateSubject.onNext(if (enabled) CooldownState.Enabled else CooldownState.Disabled)
    }

    fun startCooldown(cooldownMs: Long) {
        cooldownStart = Clock.currentMillis()
        stateSubject.onNext(CooldownState.Cooldown(cooldownMs))
        // Completable.timer runs on RxJava's computation scheduler, so Enabled is emitted from
        // that thread.
        Completable.timer(cooldownMs, TimeUnit.MILLISECONDS)
            .subscribe { onCooldownEnd() }
            .setCompletionReason()
    }

    private fun onCooldownEnd() {
        stateSubject.onNext(CooldownState.Enabled)
    }

    sealed class CooldownState {
        object Disabled : CooldownState()
        object Enabled : CooldownState()
        class Cooldown(@Suppress("unused") val millis: Long) : CooldownState()
    }
}
