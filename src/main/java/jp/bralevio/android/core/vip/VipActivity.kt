/*
 * Shows the VIP subscription screen: price and rules text, policy links, a two-column feature grid
 * and a purchase button. The button is hidden when the current user is already VIP. onCreate
 * starts the billing connection and onDestroy ends it. The button starts a subscription flow. The
 * billing callback onPurchased sends the token, signature and order id to the receipt verifier on
 * an IO thread, then acknowledges the purchase whether verification succeeded or failed. Button
 * visibility is refreshed in onResume and after a verification that succeeds.
 */
package jp.bralevio.android.core.vip

import android.graphics.Typeface
import android.os.Bundle
import android.text.style.StyleSpan
import android.text.style.UnderlineSpan
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import app.billing.BillingManager
import app.text.applySpans
import com.android.billingclient.api.Purchase
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.DrawableRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.binding.ProfileBinding
import jp.bralevio.android.core.chat2.ReceiptVerifier
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.onClickDebounced
import jp.bralevio.common.view.setClickAction
import org.koin.android.ext.android.inject

class VipActivity : BaseActivity() {

    private val paymentInteractor: ReceiptVerifier by inject()
    private val userInteractor: UserInteractor by inject()
    /**
     * Built on first use in onCreate, registering onPurchased as the purchase callback.
     */
    private val billingHelper by lazyNone {
        BillingManager(this, ::onPurchased)
    }

    private val iapProductId = coreServices.iapProductIdVip
    private val binding by lazyNone { ProfileBinding.inflate(layoutInflater) }

    /*************************************
     * Init
     *************************************/

    private fun init() {
        binding.run {
            // The VIP price is inserted into the detail string.
            bodyText.text = getString(StringRes.core_vip_detail, coreServices.vipPriceJpYen)

            // Underline and bold spans are applied to the rules text.
            footerText.text = getString(StringRes.core_vip_detail_rule).applySpans(
                listOf(UnderlineSpan(), StyleSpan(Typeface.BOLD))
            )

            purchaseButton.onClickDebounced(::purchase)

            textVipCancel.setClickAction { navigator.browser("https://play.google.com/store/account/subscriptions") }
            textTerms.setClickAction(navigator::goTermsOfUse)
            textPrivacy.setClickAction(navigator::goPrivacyPolicy)
            textTransactionAct.setClickAction(navigator::goTransactionAct)
        }
    }

    private fun setupFeatureList() {
        val recyclerView = binding.recyclerView
        // Two features per row.
        recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 2)
        recyclerView.setHasFixedSize(true)

        val adapter = MultiBindingAdapter({
            PromoItemDelegate()
        })
        adapter.items = getVipFeatures()

        recyclerView.adapter = adapter
    }

    /*******************
     * Purchasing
     *******************/

    private fun showPaymentError(message: String) {
        // The message is appended straight after the localized prefix; onPurchased passes it
        // already wrapped in parentheses.
        dialogs.showMessage("${getString(StringRes.core_payment_error)}$message")
    }

    private fun onPurchased(purchase: Purchase) {
        // Ignores purchases whose skus do not contain the VIP product id.
        if (iapProductId !in purchase.skus) return

        showProgress(getString(StringRes.common_loading))

        val disposable = paymentInteractor.subscribeVip(
            receiptData = purchase.purchaseToken,
            productId = iapProductId,
            signature = purchase.signature,
            orderId = purchase.orderId
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally {
                // doFinally runs after success or error, so the progress dialog closes and the
                // purchase is acknowledged either way.
                hideProgressDialog()
                billingHelper.acknowledgePurchase(purchase)
            }
            .subscribe(
                {
                    dialogs.showErrorMessage(StringRes.core_payment_success_dialog_message)

                    // Hides the purchase button if the current user now reports VIP.
                    showVipStatus()
                    appConfig.logEvent(AnalyticsEvent.subscriptionSuccess(productId = iapProductId))
                },
                {
                    showPaymentError("(${it.message})")

                    appConfig.logEvent(AnalyticsEvent.subscriptionFailed(productId = iapProductId))
                    // The failure is logged as an analytics event and also reported as an error.
                    appConfig.reportError(it)
                }
            )

        // Registered with the activity so the verification request is tracked with its other
        // disposables.
        addDisposable(disposable)
    }

    private fun purchase() {
        // Not ready shows "unavailable". Ready with an active subscription shows "already
        // subscribed". Otherwise it launches the "subs" flow.
        if (billingHelper.isReady()) {
            if (!billingHelper.hasActiveSubscription(iapProductId)) {

                billingHelper.launchBillingFlow(this, iapProductId, "subs")
            } else {
                dialogs.showErrorMessage(StringRes.core_payment_already_subscribed)
            }
        } else {
            dialogs.showErrorMessage(StringRes.core_payment_unavailable)
        }
    }

    /*****************
     * Lifecycle
     ****************/

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        setTitle(StringRes.core_vip_title)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        init()
        setupFeatureList()
        // Started after the UI is set up; this first access creates billingHelper.
        billingHelper.startConnection()
    }

    override fun onDestroy() {
        super.onDestroy()
        billingHelper.endConnection()
    }

    override fun onResume() {
        super.onResume()
        showVipStatus()
    }

    private fun showVipStatus() {
        // Shown unless vip is exactly true; a null user or a null vip flag keeps the button
        // visible.
        binding.purchaseButton.isVisible =
            userInteractor.currentUser?.vip != true
    }

    private fun getVipFeatures(): List<VipFeature> {
        // Four fixed features, in grid order.
        return listOf(
            VipFeature(DrawableRes.vip_feature_icon_first, StringRes.core_vip_feature_first),
            VipFeature(DrawableRes.vip_feature_icon_second, StringRes.core_vip_feature_second),
            VipFeature(DrawableRes.vip_feature_icon_third, StringRes.core_vip_feature_third),
            VipFeature(DrawableRes.vip_feature_icon_fourth, StringRes.core_vip_feature_fourth)
        )
    }

    companion object

}
