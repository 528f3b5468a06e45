/*
 * Lists what a screen exposes to shared code: ad loaders, common dialogs, disposable tracking,
 * strings, error display, progress, permission requests and navigation.
 */
package jp.bralevio.android.core.base

import android.content.Context
import io.reactivex.disposables.Disposable
import jp.bralevio.ads.adloader.InterstitialAdLoader
import jp.bralevio.ads.adloader.NativeAdLoader
import jp.bralevio.ads.adloader.RewardedAdLoader
import jp.bralevio.android.core.common.AppNavigator
import jp.bralevio.android.core.common.CommonDialogs
import jp.bralevio.android.core.common.PermissionType

interface BaseView {
    val adLoader: InterstitialAdLoader
    val rewardAdLoader: NativeAdLoader
    val dialogs: CommonDialogs

    fun addDisposable(disposable: Disposable)
    fun createRewardAdLoader(): RewardedAdLoader
    fun getString(id: Int, vararg args: Any?): String
    /**
     * Treats resource id 0 as no string and returns null. Any other id goes to getString with no
     * format arguments.
     */
    fun getStringOrNull(id: Int): String? {
        return if (id == 0) null else getString(id)
    }
    fun showError(error: Throwable)
    fun refresh()
    fun showProgress(message: String?)
    fun hideProgressDialog()
    fun requireContext(): Context
    fun requestPermissions(type: PermissionType, action: (Boolean) -> Unit)
    val navigator: AppNavigator
}
