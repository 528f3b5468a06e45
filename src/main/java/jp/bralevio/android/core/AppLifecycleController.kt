/*
 * Watches activity lifecycle events and runs its checks only on the BaseActivity that is in front.
 * On creation it starts the ban-word fetch, creates notification channels on Oreo and above, and,
 * for a logged-in user, rechecks a lapsed VIP subscription and registers the push token. When the
 * home activity resumes, it checks maintenance, prompts for an ID card check, refreshes the user
 * and checks the OS version. Ban-state changes send the current screen to a banned screen.
 * currentActivity is set on resume and cleared on pause, so dialogs appear only while a
 * BaseActivity is in front.
 */
package jp.bralevio.android.core

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import app.navigation.AppLog
import app.billing.BillingManager
import app.date.Clock
import app.navigation.setCompletionReason
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.ban.BanState
import jp.bralevio.android.core.ban.BannedActivity
import jp.bralevio.android.core.ban.TemporaryBannedActivity
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.base.DialogController
import jp.bralevio.android.core.common.AgeRestrictDialog
import jp.bralevio.android.core.common.AppNavigator
import jp.bralevio.android.core.common.OutdatedOsDialogController
import jp.bralevio.android.core.chat2.ConfigSyncRepository
import jp.bralevio.android.core.chat2.ReceiptVerifier
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.fcm.FcmNotifier
import jp.bralevio.android.core.maintenance.MaintenanceGate
import jp.bralevio.android.core.model.InquiryCategory
import jp.bralevio.android.core.report.ReportInquiryActivity

/** アプリライフサイクルイベントを処理し、特に画面中心のタスクを扱う。 */
class AppLifecycleController(
    application: Application,
    private val appConfig: AppConfig,
    private val featureConfig: FeatureConfig,
    private val configInteractor: ConfigSyncRepository,
    private val userInteractor: UserInteractor,
    private val paymentInteractor: ReceiptVerifier,
    private val corePreferences: CorePreferences,
    private val maintenance: MaintenanceGate,
    private val notificationCreator: FcmNotifier,
    private val ban: BanState,
    private val intents: AppNavigator.IntentFactory,
    private val updater: OutdatedOsDialogController
) : Application.ActivityLifecycleCallbacks {

    /**
     * Set in onActivityResumed and cleared in onActivityPaused; helpers that need a screen return
     * early when it is null.
     */
    private var currentActivity: BaseActivity? = null
    /**
     * Holds the age-restriction dialog so dismissAlerts can close it when the activity pauses.
     */
    private var maintenanceAlert: DialogController? = null
    private var visibleDialog: Dialog? = null

    init {
        this.initializeOnCreate(application)
        // The callback starts an activity, so it hops to the current screen's UI thread; if no
        // BaseActivity is resumed, the change is not acted on here.
        this.ban.onChange = {
            val activity = currentActivity
            activity?.runOnUiThread {
                this.showBannedScreenIfBanned()
            }
        }
    }

    private fun showIdCardCheckIfNeeded() {
        if (this.userInteractor.needsIdCardCheck()) {
            // The non-null assertion relies on this running only from onActivityResumed, right
            // after currentActivity is set.
            val activity = this.currentActivity!!
            // A feature flag picks a non-cancelable AgeRestrictDialog or the activity's own
            // dialog, whose action opens the inquiry screen with the ID card category.
            if (this.featureConfig.useIdCardCheckDialog()) {
                this.maintenanceAlert = AgeRestrictDialog(activity, activity.navigator, isCancelable = false, isContactUsVisible = true).also { it.showDialog() }
            } else {
                activity.dialogs.showIdCardCheckDialog {
                    ReportInquiryActivity.start(activity, InquiryCategory.ID_CARD_CHECK)
                }
            }
        }
    }

    /** メンテナンスを確認して表示・非表示を切り替える。 */
    private fun checkMaintenance() {
        if (AppLog.logLevel >= 2) {
            Log.d(AppLog.getTag(this), AppLog.withThreadName("Checking maintenance"))
        }
        // Shows the maintenance alert from the already known state first, without waiting for the
        // network.
        if (this.maintenance.isEnabled) {
            this.setMaintenanceAlertVisible(true)
        }
        // The fetched config is discarded; once it completes, maintenance is read again to show or
        // hide the alert, on the main thread because this touches dialogs.
        this.configInteractor.fetchAppConfig()
            .ignoreElement()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe {
                // If the screen paused before completion, currentActivity is null and
                // setMaintenanceAlertVisible does nothing.
                this.setMaintenanceAlertVisible(this.maintenance.isEnabled)
            }
            .setCompletionReason()
    }

    /** 表示中のアラートをまとめて閉じる。 */
    private fun dismissAlerts() {
        this.maintenanceAlert?.dismissDialog()
        this.maintenanceAlert = null
        this.visibleDialog?.dismiss()
        this.visibleDialog = null
    }

    private fun isBannedScreen(activity: Activity): Boolean {
        return activity is BannedActivity || activity is TemporaryBannedActivity
    }

    private fun isHomeActivity(activity: Activity): Boolean {
        // A screen counts as home when its class name equals the main intent's component class; a
        // null component never matches.
        return this@AppLifecycleController.intents.getMainIntent(activity).component?.className == activity.javaClass.name
    }

    private fun initializeOnCreate(application: Application) {
        // Fire-and-forget on the io scheduler; success and failure are only logged.
        this.configInteractor
            .fetchBanWords()
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    if (AppLog.logLevel >= 2) {
                        Log.d(AppLog.getTag(this), AppLog.withThreadName("ban word save succeed"))
                    }
                },
                {
                    if (AppLog.logLevel >= 1) {
                        Log.e(AppLog.getTag(this), AppLog.withThreadName("ban word save error"))
                    }
                }
            )
            .setCompletionReason()

        // Create FCM notification channels on Android Oreo or above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Notification channels exist only from Oreo, hence the version guard.
            this.notificationCreator.createChannels(application)
            if (AppLog.logLevel >= 2) {
                Log.d(AppLog.getTag(this), AppLog.withThreadName("Created notification channels"))
            }
        }

        // Push work runs only when a user is logged in.
        if (this.userInteractor.currentUser != null) {
            this.setupPushRegistration(application)
            this.userInteractor.getAndRegisterPushToken()
                .subscribe()
                .setCompletionReason()
        }
    }

    /** ユーザー情報を更新しバン状態を解除する。 */
    private fun refreshUser() {
        val userId = this.corePreferences.currentUserId
        // A stored id of 0 means no logged-in user, so nothing is fetched.
        if (userId != 0L) {
            if (AppLog.logLevel >= 2) {
                Log.d(AppLog.getTag(this), AppLog.withThreadName("refreshing user"))
            }
            this.userInteractor.getUserProfile(userId)
                .ignoreElement()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe { this.ban.turnOff() }
                .setCompletionReason()
        }
    }

    private fun setupPushRegistration(application: Application) {
        // Re-check the VIP subscription with the billing client
        if (this.featureConfig.isVipRenewalCheckEnabled() && this.paymentInteractor.isRecentlyLapsedVip()) {
            val billingManager = BillingManager(application)
            billingManager.startConnection {
                val isSubscribed =
                    billingManager.hasActiveSubscription(this@AppLifecycleController.appConfig.iapProductIdVip)
                // The check time is stored in seconds whatever the result, and the connection is
                // closed before any VIP refresh.
                this@AppLifecycleController.corePreferences.lastVipSubscriptionCheckedTime = Clock.currentSeconds()
                billingManager.endConnection()
                if (isSubscribed) {
                    this@AppLifecycleController.paymentInteractor.refreshVip().subscribe()
                }
            }
        }
    }

    /**
     * メンテナンス状態に応じてアラートの表示・非表示を切り替える。
     */
    private fun setMaintenanceAlertVisible(visible: Boolean) {
        // With no resumed BaseActivity, there is no manager and the call is dropped.
        val manager = this.currentActivity?.dialogs?.maintenanceManager ?: return

        if (visible) {
            manager.showDialog()
            return
        }
        manager.dismissDialog()
    }

    private fun showBannedScreenIfBanned() {
        val activity = this.currentActivity ?: return
        // Skips screens that are already banned screens so they are not stacked; a ban with an end
        // time goes to the temporary screen.
        if (this.ban.isBanned() && !this.isBannedScreen(activity)) {
            val nextClass = if (this.ban.hasEndTime()) TemporaryBannedActivity::class.java
            else BannedActivity::class.java
            activity.startActivity(Intent(activity, nextClass))
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {
        // Activities that are not a BaseActivity are ignored and leave currentActivity unchanged.
        val baseActivity = activity as? BaseActivity ?: return
        this.currentActivity = baseActivity
        if (this.isHomeActivity(activity)) {
            this.checkMaintenance()
            this.showIdCardCheckIfNeeded()
            this.refreshUser()
            this.updater.checkOsVersionAndPrompt(activity, baseActivity.navigator)
        }
    }

    /**
     * Runs for every activity, so all alerts close and currentActivity is cleared before the next
     * screen resumes.
     */
    override fun onActivityPaused(activity: Activity) {
        this.dismissAlerts()
        this.updater.dismissDialog()
        this.currentActivity = null
    }
}
