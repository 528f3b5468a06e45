/*
 * Wraps one Play Billing client per instance to connect, fetch SKU details, start purchases, and
 * acknowledge, consume or check them. startConnection must succeed first, and launchBillingFlow
 * refuses to run until isReady is true. A purchase goes from Play to the client listener, then
 * through onPurchasesUpdated to the onPurchased callback, and the caller can hand it back to
 * acknowledgePurchase or consumePurchase. Debug output is written when AppLog.logLevel is at least
 * 2, and errors are written at 1 or more.
 */
package app.billing

import android.app.Activity
import android.content.Context
import android.util.Log
import app.navigation.AppLog
import app.navigation.toRealmJson
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

/**
 * Helper to connect and talk to Google Play Billing Library service.
 */
class BillingManager(context: Context, private val onPurchased: (Purchase) -> Unit = {})  {
    // Every purchase update from Play reaches onPurchasesUpdated through this listener, including
    // updates that follow launchBillingFlow.
    private val billingClient: BillingClient = BillingClient
        .newBuilder(context)
        .enablePendingPurchases()
        .setListener(::onPurchasesUpdated)
        .build()

    // Acknowledges a delivered purchase by its token; the result is only logged, so the caller
    // never learns whether it failed.
    fun acknowledgePurchase(purchase: Purchase) {
        val params = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        billingClient.acknowledgePurchase(params) {
            if (AppLog.logLevel >= 2)
                Log.d(AppLog.getTag(this), AppLog.withThreadName("acknowledgePurchase ${it.toRealmJson()}"))
        }
    }

    // Consumes the purchase by its token so that the same SKU can be bought again; as with
    // acknowledgePurchase, the outcome only goes to the log.
    fun consumePurchase(purchase: Purchase) {
        val params = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        billingClient.consumeAsync(params) { result, purchaseToken ->
            if (AppLog.logLevel >= 2)
                Log.d(
                    AppLog.getTag(this),
                    AppLog.withThreadName("consumeAsync result=${result.toRealmJson()} purchaseToken=${purchaseToken.toRealmJson()}"),
                )
        }
    }

    // Reads the subscription purchases synchronously and returns true only if a purchase lists sku
    // and is still auto-renewing. A cancelled subscription therefore counts as inactive, and a
    // null list counts as no purchases.
    fun hasActiveSubscription(sku: String): Boolean {
        val purchasesResult: Purchase.PurchasesResult = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
        if (AppLog.logLevel >= 2)
            Log.d(AppLog.getTag(this), AppLog.withThreadName("checkSubscriptionStatus result=${purchasesResult.toRealmJson()}"))
        return (purchasesResult.purchasesList ?: emptyList<Purchase>())
            .any { purchase -> sku in purchase.skus && purchase.isAutoRenewing }
    }

    // Both failure paths of startConnection end up here, and the close is skipped while the client
    // is not ready.
    fun endConnection() {
        if (!isReady()) return
        billingClient.endConnection()
    }

    fun querySkuDetails(skus: List<String>, skuType: String, onGetSkuDetailsList: (Boolean, List<SkuDetails>) -> Unit) {
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skus)
            .setType(skuType)
            .build()

        billingClient.querySkuDetailsAsync(
            params
        ) { result, skuDetailsList ->
            if (AppLog.logLevel >= 2)
                Log.d(
                    AppLog.getTag(this),
                    AppLog.withThreadName(
                        "getSkuDetails result=${result.toRealmJson()} " +
                                "skuDetailsList=${skuDetailsList?.toRealmJson()}"
                    ),
                )
            // The callback gets a success flag, which is true only for an OK response code, and a
            // non-null list, because a null list is replaced with an empty one.
            onGetSkuDetailsList(result.isResultOk(), skuDetailsList ?: emptyList())
        }
    }

    fun isReady(): Boolean = billingClient.isReady

    /**
     * Launch the billing flow for [sku] once its details have been loaded.
     */
    fun launchBillingFlow(activity: Activity, sku: String, skuType: String) {
        // If the client is not ready, this logs an error and returns, and no callback or purchase
        // update follows.
        if (!isReady()) {
            if (AppLog.logLevel >= 1) Log.e(AppLog.getTag(this), AppLog.withThreadName("launchBillingFlow error: BillingClient is not ready"))
            return
        }
        // BillingFlowParams needs SkuDetails, so they are fetched first. A failed or empty lookup
        // ends silently; otherwise the first entry starts the flow, and the result comes back
        // through onPurchasesUpdated.
        querySkuDetails(listOf(sku), skuType) { success, detailsList ->
            if (success && detailsList.isNotEmpty()) {
                val billingParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(detailsList.first())
                    .build()
                billingClient.launchBillingFlow(activity, billingParams)
            }
        }
    }

    private fun BillingResult.isResultOk(): Boolean = responseCode == BillingClient.BillingResponseCode.OK

    private fun onPurchasesUpdated(
        result: BillingResult,
        purchases: List<Purchase>?
    ) {
        if (AppLog.logLevel >= 2)
            Log.d(
                AppLog.getTag(this),
                AppLog.withThreadName(
                    "onPurchasesUpdated result=${result.toRealmJson()} " +
                            "purchases=${purchases?.toRealmJson()}"
                ),
            )
        // Any non-OK code, such as a cancelled purchase, drops the whole batch without calling
        // onPurchased.
        if (!result.isResultOk()) return

        // Only completed purchases are passed on
        purchases
            ?.filter { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            ?.forEach(onPurchased)
    }

    // Connects asynchronously and runs onSetupFinished only after an OK setup. A failed setup or a
    // later disconnect ends the connection, and nothing here reconnects.
    fun startConnection(onSetupFinished: () -> Unit = {}) {
        billingClient.startConnection(
            object : BillingClientStateListener {
                override fun onBillingSetupFinished(result: BillingResult) {
                    if (AppLog.logLevel >= 2)
                        Log.d(AppLog.getTag(this), AppLog.withThreadName("startConnection.onBillingSetupFinished result=${result.toRealmJson()}"))
                    if (result.isResultOk()) onSetupFinished() else endConnection()
                }

                override fun onBillingServiceDisconnected() {
                    if (AppLog.logLevel >= 1) Log.e(AppLog.getTag(this), AppLog.withThreadName("startConnection.onBillingServiceDisconnected"))
                    endConnection()
                }
            }
        )
    }
}
