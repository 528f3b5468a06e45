/*
 * Backs in-app purchase handling: it picks the gift product key that matches the time left on a
 * ban, checks product ids against that key prefix, and sends purchase receipts to the server. Both
 * receipt calls first fetch a server timestamp, then sign the receipt, product id, shared store
 * key and that timestamp with md5, so the signature and timestamp always come from the same
 * response. The VIP calls finish by reloading the current user's profile.
 */
package jp.bralevio.android.core.chat2

import android.util.Log
import app.navigation.AppLog
import app.date.Clock
import app.text.md5
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.api.UserResponse
import jp.bralevio.android.core.ban.BanState

class ReceiptVerifier(
    private val config: AppConfig,
    private val api: AppApi,
    private val userInteractor: UserInteractor,
    private val corePreferences: CorePreferences,
    private val ban: BanState,
    private val appConfig: AppConfig
) {

    /**
     * Rounds the remaining ban time up to the next tier of 1, 3, 7, 15 or 30 days. For example, 2
     * days left gives 3 and a key ending in _3, while a ban that is already over (negative
     * difference) gives 1.
     */
    fun penaltyDays(): String {
        val differenceMillis = ban.getBannedUntil() - Clock.currentMillis()

        return when {
            differenceMillis < TimeUnit.DAYS.toMillis(1) -> 1
            differenceMillis < TimeUnit.DAYS.toMillis(3) -> 3
            differenceMillis < TimeUnit.DAYS.toMillis(7) -> 7
            differenceMillis < TimeUnit.DAYS.toMillis(15) -> 15
            else -> 30
        }.let { buildKey(it) }
    }

    private fun buildKey(days: Int) = "${appConfig.iapGiftPrefix}_$days"

    fun isAppProduct(productId: String) = productId.startsWith(appConfig.iapGiftPrefix)

    /**
     * andThen subscribes to the profile fetch only after the refresh completes; the profile itself
     * is dropped, and only completion or error is reported.
     */
    fun refreshVip() = api.refreshVipSubscription()
        .subscribeOn(Schedulers.io())
        .andThen(userInteractor.getUserProfile(corePreferences.currentUserId))
        .ignoreElement()

    fun removePenalty(receiptData: String, productId: String) = api.getTimestamp()
        .flatMapCompletable { response ->
            val timestamp = response.time
            val signedInfo = "$receiptData$productId${config.sharedStoreKey}$timestamp".md5()

            logBasic { "productId: $productId" }
            logBasic { "timestamp: $timestamp"}

            api.removePenalty(receiptData, productId, signedInfo, timestamp)
        }

    /**
     * False when no user is cached; otherwise true for a non-VIP user whose vipUntil is not
     * earlier than the last recorded subscription check time.
     */
    fun isRecentlyLapsedVip(): Boolean {
        val currentUser = userInteractor.currentUser ?: return false
        return !currentUser.vip && currentUser.vipUntil >= corePreferences.lastVipSubscriptionCheckedTime
    }

    fun subscribeVip(
        receiptData: String,
        productId: String,
        signature: String,
        orderId: String
    ): Single<UserResponse> {
        return api.getTimestamp()
            .flatMapCompletable { response ->
                val timestamp = response.time
                val signedInfo = "$receiptData$productId${config.sharedStoreKey}$timestamp".md5()

                logBasic { "signature: $signature" }
                logBasic { "orderId: $orderId" }
                logBasic { "productId: $productId" }
                logBasic { "timestamp: $timestamp" }

                api.subscribeVip(
                    receiptData,
                    orderId,
                    productId,
                    timestamp,
                    signedInfo
                )
            }.andThen(userInteractor.getUserProfile(corePreferences.currentUserId))
    }

    // Debug log; the message is only built and written at log level 2 or higher.
    private inline fun logBasic(message: () -> String) {
        if (AppLog.logLevel >= 2) {
            Log.d(AppLog.getTag(this), AppLog.withThreadName(message()))
        }
    }

    companion object
}
