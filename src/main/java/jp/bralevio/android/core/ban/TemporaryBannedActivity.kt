/*
 * Shows the screen for a ban with an end time and lets the user shorten or lift it. The init block
 * chains startBilling onto the ban's onChange, so setting an active timed ban opens a billing
 * connection. pay launches a purchase, and each purchase goes to removePenaltyForPurchase, which
 * verifies it on the server, clears the ban and consumes it. Reward events from AdManager go to
 * onRewardVideoCompleted, which cuts the penalty on the server and then locally. The dialog is
 * shown on resume and dismissed on pause, and onDestroy restores the app's listener.
 */
package jp.bralevio.android.core.ban

import android.os.Bundle
import android.util.Log
import androidx.lifecycle.Lifecycle
import app.navigation.AppLog
import app.billing.BillingManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.R
import jp.bralevio.android.core.ads.AdManager
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.avatar.ProgressTransformer
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.chat2.ReceiptVerifier
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.common.view.lazyNone
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject

class TemporaryBannedActivity : BaseActivity() {

    /**
     * Only the first SKU is checked. Purchases the verifier does not treat as an app product are
     * ignored and not consumed.
     */
    private fun removePenaltyForPurchase(purchase: Purchase) {
        val sku = purchase.skus.first()
        if (!paymentInteractor.isAppProduct(sku)) {
            return
        }

        val disposable = paymentInteractor.removePenalty(purchase.purchaseToken, sku)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(ProgressTransformer<Unit>(this))
            .doFinally {
                // Runs after success or failure, so every verified-or-rejected purchase is handed
                // to consumePurchase.
                currentBillingHelper?.consumePurchase(purchase)
            }
            .subscribe({
                appConfig.logEvent(
                    AnalyticsEvent.purchaseConsumableSuccess(
                        sku
                    )
                )
                // turnOff sets the end to zero without firing onChange, so startBilling is not run
                // again.
                ban.turnOff()
            }, { error ->
                appConfig.logEvent(
                    AnalyticsEvent.purchaseConsumableFailed(
                        sku
                    )
                )
                // The server's error message is appended in parentheses after the localized text.
                dialogs.showMessage(
                    message = getString(R.string.core_payment_verify_fail) + "(${error.message})"
                )
            })
        addDisposable(disposable)
    }

    private fun onRewardVideoCompleted() {
        if (AppLog.logLevel >= 2) {
            Log.d(AppLog.getTag(this), AppLog.withThreadName("Reward video completed"))
        }
        // Without a signed-in user the reward is dropped.
        val user = userInteractor.currentUser ?: return
        val disposable = userInteractor.reduceKentaPenalty(user.id)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The local end moves only after the server accepted the reduction. For example,
                // 30 minutes left becomes 20.
                ban.decrease()
                // While paused the dialog is dismissed, so it is only reshown when resumed;
                // onResume shows it otherwise.
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED))
                    dialogHolder.showDialog()
            }, { showError(it) })
        addDisposable(disposable)
    }

    private val dialogHolder: TemporaryBanDialog by lazyNone {
        // this::pay becomes the dialog's purchase action.
        TemporaryBanDialog(
            this,
            navigator,
            get<GenderSelectionStyle>(),
            ban,
            penaltyStore,
            this::pay,
            coreServices
        )
    }

    private fun pay() {
        // Requires a helper created by startBilling; with none, the !! throws.
        val b = currentBillingHelper!!
        if (b.isReady()) {
            // The product id comes from the verifier and is bought as a one-time in-app item.
            val productId = paymentInteractor.penaltyDays()
            b.launchBillingFlow(
                this,
                productId,
                BillingClient.SkuType.INAPP
            )
        } else {
            dialogs.showErrorMessage(R.string.core_payment_unavailable)
        }
    }

    // billing is only set up for a ban that is active and has an end time
    private fun startBilling() {
        // For example, an end of Long.MAX_VALUE fails hasEndTime, and an end of zero fails
        // isBanned, so neither opens billing.
        if (ban.isBanned() && ban.hasEndTime()) {
            currentBillingHelper = BillingManager(this) {
                removePenaltyForPurchase(it)
            }.apply {
                startConnection()
            }
        }
    }

    /**
     * Stays null until startBilling runs; onDestroy ends the connection only if set.
     */
    private var currentBillingHelper: BillingManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_temporary_ban)
        // A successfully fetched profile clears the ban on each resume.
        lifecycle.addObserver(
            BanLifecycleObserver(
                get(),
                get()
            )
        )

        addDisposable(
            penaltyStore
                .rewardEvents
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    onRewardVideoCompleted()
                }
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // After this, setting a ban no longer calls this destroyed activity's startBilling.
        ban.onChange = appBanListener
        currentBillingHelper?.endConnection()
    }

    override fun onPause() {
        super.onPause()
        // Paired with onResume so the dialog never outlives the visible screen.
        dialogHolder.dismissDialog()
    }

    override fun onResume() {
        super.onResume()
        dialogHolder.showDialog()
    }

    override fun onBackPressed() {
        // do nothing
    }

    private val penaltyStore: AdManager by inject()
    private val ban: BanState by inject()
    private val userInteractor: UserInteractor by inject()
    private val paymentInteractor: ReceiptVerifier by inject()

    /**
     * Captured before init replaces onChange, so this holds the app's listener.
     */
    private val appBanListener = ban.onChange

    /**
     * Must stay below the ban declaration: initializers run in order, so earlier the delegate
     * would not exist yet. The app's listener keeps running and is put back in onDestroy.
     */
    init {
        ban.onChange = {
            appBanListener()
            startBilling()
        }
    }
}
