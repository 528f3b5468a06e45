/*
 * Decides whether the current user sees the ID card check prompt or the timeline posting blocker
 * by combining a feature switch, the user's verified state, server flags held in CorePreferences,
 * a pending review and a grace period after sign-up. Both public predicates run the same gates in
 * order: verification must be required, the matching server flag must be on and no single
 * submission may be under review, and then the new-user window decides. Both read currentUser with
 * !! only after isIdVerificationRequired has returned true, which it does only when a user is
 * present.
 */
package jp.bralevio.android.core.chat2

import app.date.Clock

import io.realm.RealmObject

import java.util.concurrent.TimeUnit

import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.model.CheckStatus
import jp.bralevio.android.core.model.realm.User
import jp.bralevio.android.core.store.LocalDataSource

/**
 * Decides whether the ID card check or its blocker is shown to the current user.
 */
class IdCardCheckPolicy(
    private val appConfig: AppConfig,
    private val featureConfig: FeatureConfig,
    private val corePreferences: CorePreferences,
    private val dataStore: LocalDataSource<RealmObject>,
    private val userInteractor: UserInteractor,
) {
    private fun getIdCheckState(): CheckStatus = CheckStatus.fromValue(corePreferences.idCardCheckStatus)

    /**
     * Pending means exactly one recorded submission while the stored status is a checking state;
     * with two or more submissions it no longer counts as pending.
     */
    private fun isPendingCheck(): Boolean = corePreferences.idCardCheckSubmittedCount == 1L && isCheckInProgress()

    /**
     * The window runs inclusively from createdAt, given in seconds and converted to millis, to
     * idCheckFreeDays later; with 3 free days, a user created at 0 s stays inside until
     * 259,200,000 ms.
     */
    private fun isWithinNewUserWindow(userCreatedAtEpochSeconds: Long): Boolean {
        val freeDaysStart = TimeUnit.SECONDS.toMillis(userCreatedAtEpochSeconds)
        val freeDaysEnd = freeDaysStart + TimeUnit.DAYS.toMillis(appConfig.idCheckFreeDays)
        val now = Clock.currentMillis()
        return freeDaysStart <= now && now <= freeDaysEnd
    }

    private fun isIdVerificationRequired(): Boolean {
        if (!featureConfig.isIdVerificationEnabled()) return false

        val user: User = userInteractor.currentUser ?: return false
        return !user.idVerified
    }

    // region UI state predicates

    fun isCheckInProgress(): Boolean {
        val status = getIdCheckState()
        return status == CheckStatus.CHECKING || status == CheckStatus.ALREADY_CHECKING
    }

    // endregion

    // region ID checking

    fun isDailyCooldownElapsed(): Boolean {
        // The span passed is one day in milliseconds, 86,400,000, measured from the stored last
        // submit time.
        return Clock.hasElapsed(corePreferences.lastIdCardCheckSubmitTime, TimeUnit.DAYS.toMillis(1L))
    }

    fun shouldShowIdCardCheck(userId: Long): Boolean {
        if (!isIdVerificationRequired()) return false
        if (!corePreferences.idCardCheckRequiredBlockerViewEnabled || isPendingCheck()) return false

        // Applies only when the data source reports a block between userId and the current user.
        if (!dataStore.isBlocked(userId, userInteractor.currentUser!!.id)) return false

        // Either server flag skips the new-user grace period.
        if (corePreferences.idCardCheckRequired || corePreferences.isIdCardCheckForced) return true

        // Don't block new users for the initial [idCheckFreeDays] after sign-up.
        return !isWithinNewUserWindow(userInteractor.currentUser!!.createdAt)
    }

    fun shouldShowIdBlocker(): Boolean {
        if (!isIdVerificationRequired()) return false
        if (!corePreferences.idCardCheckRequiredForPostingInTimeline || isPendingCheck()) return false
        // Don't block new users for the initial [idCheckFreeDays] after sign-up.
        return !isWithinNewUserWindow(userInteractor.currentUser!!.createdAt)
    }

    // endregion
}
