/*
 * Builds and shows the app's shared dialogs: confirmations, list dialogs, action dialogs, a volume
 * control, a bottom-sheet menu and ad and reward prompts. Most list-style dialogs go through
 * showListDialogByResource, which resolves string resources via the view and hands off to
 * showListDialog, where a RecyclerView dialog is built and registered with the view through
 * trackDialog. The reward flow runs from showRewardDialog through a feature-flag branch to an
 * ActionDialog, then loadRewardAd, ending in either setRewardListener or an error message. A
 * single Throttler instance is shared by every runThrottled call, so throttled dialogs from
 * different methods suppress one another within the same interval.
 */
package jp.bralevio.android.core.common

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import app.call.CallController
import app.navigation.IntentFactory
import app.navigation.dialog.ActionItem
import app.date.Throttler
import com.google.android.material.bottomsheet.BottomSheetDialog
import jp.bralevio.ads.adloader.RewardedAdLoader
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.DrawableRes
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.ads.AdManager
import jp.bralevio.android.core.ads.RewardCause
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.avatar.ProgressTransformer
import jp.bralevio.android.core.base.BaseView
import jp.bralevio.android.core.binding.NestedScrollBinding
import jp.bralevio.android.core.call.VolumeControl
import jp.bralevio.android.core.common.items.ButtonItemHolder
import jp.bralevio.android.core.common.items.IconButtonHolder
import jp.bralevio.android.core.maintenance.MaintenanceDialogFactory
import jp.bralevio.android.core.setting.login.AccountTakeoverActivity
import jp.bralevio.android.core.setting.profile.ProfileSettingsActivity
import jp.bralevio.common.view.MultiBindingAdapter
import jp.bralevio.common.view.buildAlertDialog
import jp.bralevio.common.view.buildRecyclerDialog
import jp.bralevio.common.view.getContextString
import jp.bralevio.common.view.toCompletable

class CommonDialogs(
    private val context: Context,
    private val view: BaseView,
    private val commonViewConfig: GenderSelectionStyle,
    private val featureConfig: FeatureConfig,
    private val adsManager: AdManager,
    private val corePreferences: CorePreferences,
    private val appAnalytics: AnalyticsTracker
) {
    /**
     * Created once when this class is constructed, sharing this instance's navigator, style config
     * and preferences; it is exposed publicly rather than used by any method here.
     */
    val maintenanceManager = MaintenanceDialogFactory(context, view.navigator, commonViewConfig, corePreferences)
    /**
     * One throttler serves showListDialog, showUserAudioVolumeDialog and showBottomSheetActions.
     * Dialogs built with ActionDialog or AlertDialog.Builder.show() do not pass through it.
     */
    private val throttler = Throttler(DIALOG_THROTTLE_INTERVAL)

    /**
     * Compact confirmation dialog. Only the positive button carries the callback; the negative
     * button is given a label and no action.
     */
    fun showPositiveDialog(onPositiveButtonClick: () -> Unit) {
        showListDialogByResource(
            fullSize = false,
            title = StringRes.core_confirm_dialog_title,
            message = StringRes.core_confirm_dialog_message,
            positiveButtonAction = ActionItem(StringRes.core_confirm_dialog_positive, onPositiveButtonClick),
            negativeButtonAction = ActionItem(StringRes.core_cancel)
        )
    }

    fun showIdCardCheckDialog(onPositiveButtonClick: () -> Unit) {
        showListDialogByResource(
            fullSize = false,
            message = StringRes.id_card_check_required_message,
            positiveButtonAction = ActionItem(StringRes.id_card_check_required_action, onPositiveButtonClick),
            negativeButtonAction = ActionItem(StringRes.id_card_check_required_skip)
        )
    }

    /**
     * Events go to the tracker passed as the argument. A button click dismisses the dialog without
     * cancelling it, so the neutral button logs through its own listener, while back or an outside
     * touch logs the same cancel event through the cancel listener. Each path therefore logs once.
     */
    fun showAccountRequiredDialog(appAnalytics: AnalyticsTracker) {
        AlertDialog.Builder(context)
            .setMessage(StringRes.core_account_required_dialog_message)
            .setPositiveButton(StringRes.core_account_required_dialog_register) { _, _ ->
                appAnalytics.logEventName("account_required_dialog_register")
                context.startActivity(Intent(context, ProfileSettingsActivity::class.java))
            }
            .setNeutralButton(StringRes.core_cancel) { _, _ ->
                appAnalytics.logEventName("account_required_dialog_cancel")
            }
            .setNegativeButton(StringRes.core_account_required_dialog_login) { _, _ ->
                appAnalytics.logEventName("account_required_dialog_login")
                context.startActivity(Intent(context, AccountTakeoverActivity::class.java))
            }
            .setOnCancelListener {
                appAnalytics.logEventName("account_required_dialog_cancel")
            }
            .show()
    }

    /**
     * Shows an ActionDialog that opens the app's store page. The first button sets hasReviewedApp
     * before it starts the store intent, so the flag is stored even if that intent does nothing
     * visible.
     */
    fun showCallStartDialog() {
        ActionDialog(
            context = context,
            commonViewConfig = commonViewConfig,
            titleRes = StringRes.core_store_dialog_title,
            messageRes = StringRes.core_store_dialog_message,
            iconRes = commonViewConfig.textColorRes,
            button1TextRes = StringRes.core_store_dialog_open,
            button2TextRes = StringRes.core_cancel,
            onActionButton1Click = {
                corePreferences.hasReviewedApp = true
                context.startActivity(IntentFactory.appInStore(context))
                true
            }
        ).show()
    }

    /**
     * Logs the shown event, then offers a full-size dialog whose open button logs a click event
     * and navigates to the VIP screen.
     */
    fun showLogoutDialog() {
        appAnalytics.logEvent(AnalyticsEvent.purchaseDialogShown)
        showListDialogByResource(
            message = StringRes.core_purchase_dialog_message,
            fullSize = true,
            positiveButtonAction = ActionItem(StringRes.core_purchase_dialog_open) {
                appAnalytics.logEvent(AnalyticsEvent.purchaseDialogClicked)
                view.navigator.vip()
            },
            negativeButtonAction = ActionItem(StringRes.core_close)
        )
    }

    /**
     * Not cancelable, has one button, and is neither throttled nor tracked. The built dialog is
     * returned so the caller can dismiss it itself.
     */
    fun showUnderageDialog(onPositiveButtonClick: () -> Unit): AlertDialog {
        return AlertDialog.Builder(context)
            .setCancelable(false)
            .setTitle(StringRes.core_user_underage_dialog_title)
            .setMessage(StringRes.core_user_underage_dialog_message)
            .setPositiveButton(StringRes.core_setting_contact) { _, _ -> onPositiveButtonClick() }
            .show()
    }

    /**
     * The content view is a VolumeControl bound to the given call and userId. The dialog is only
     * created here; trackDialog handles showing it.
     */
    fun showUserAudioVolumeDialog(call: CallController, userId: String) {
        runThrottled {
            val dialog = AlertDialog.Builder(context)
            val dialogView = VolumeControl(context, call, userId).binding
            dialog.buildAlertDialog(
                cancelable = true,
                title = context.getString(StringRes.features_call_user_audio_volume_setting_title),
                message = context.getString(StringRes.features_call_user_audio_volume_setting_message),
                view = dialogView.root
            ).create().trackDialog()
        }
    }

    fun showNotAvailableDialog() {
        showListDialogByResource(
            fullSize = true,
            title = StringRes.core_not_available_dialog_title,
            message = StringRes.core_not_available_dialog_message,
            positiveButtonAction = ActionItem(StringRes.core_got_it)
        )
    }

    fun showEventDialog(event: AnalyticsEvent) {
        ActionDialog(
            context = context,
            commonViewConfig = commonViewConfig,
            titleRes = StringRes.core_event_dialog_title,
            titleColor = ColorRes.core_highlight,
            messageRes = StringRes.core_event_dialog_message,
            iconRes = DrawableRes.core_event_dialog_image,
            button1TextRes = StringRes.core_purchase_button,
            button1Color = ColorRes.core_button_background,
            button2TextRes = StringRes.core_cancel,
            onActionButton1Click = {
                appAnalytics.logEvent(event)
                view.navigator.vip()
                true
            }
        ).show()
    }

    /**
     * With the purchase option enabled, the dialog offers both purchase and a video ad; otherwise
     * it offers only the video ad.
     */
    fun showRewardDialog(cause: RewardCause) {
        if (featureConfig.isPurchaseOptionEnabled()) {
            showRewardPointsDialog(cause)
        } else {
            showRewardUnavailableDialog(cause)
        }
    }

    /**
     * Title and message default to 0 and are resolved through view.getStringOrNull, with a null
     * result replaced by an empty string. showIdCardCheckDialog, for example, passes no title, so
     * its title is whatever that lookup returns for 0.
     */
    fun showListDialogByResource(
        fullSize: Boolean = true,
        title: Int = 0,
        message: Int = 0,
        positiveButtonAction: ActionItem? = null,
        negativeButtonAction: ActionItem? = null,
        neutralButtonAction: ActionItem? = null,
        items: List<Any> = listOf()
    ) {
        showListDialog(
            fullSize = fullSize,
            title = view.getStringOrNull(title) ?: "",
            message = view.getStringOrNull(message) ?: "",
            positiveButtonAction = positiveButtonAction,
            negativeButtonAction = negativeButtonAction,
            neutralButtonAction = neutralButtonAction,
            items = items
        )
    }

    /**
     * Throttled, so a second call within the throttle interval of an earlier throttled dialog is
     * dropped rather than queued.
     */
    fun showListDialog(
        fullSize: Boolean = true,
        title: String = "",
        message: String = "",
        positiveButtonAction: ActionItem? = null,
        negativeButtonAction: ActionItem? = null,
        neutralButtonAction: ActionItem? = null,
        items: List<Any> = listOf()
    ) {
        runThrottled {
            // Declared before the adapter and assigned after it, so the holder click lambdas can
            // capture the variable and dismiss whichever dialog was finally built.
            var dialog: AlertDialog? = null
            val adapter = MultiBindingAdapter(
                { ButtonItemHolder { dialog?.dismiss() } },
                { IconButtonHolder { dialog?.dismiss() } }
            )
            adapter.items = items
            val builder = AlertDialog.Builder(context)
            dialog = builder.buildRecyclerDialog(
                adapter,
                fullSize,
                title,
                message,
                positiveButtonAction,
                negativeButtonAction,
                neutralButtonAction
            )
            // Safe call: the builder result is held in a nullable variable, and tracking (and,
            // through it, showing) is skipped if it is null.
            dialog?.trackDialog()
        }
    }

    /**
     * One-button prompt. The tapped action loads an interstitial and shows it on success; on
     * failure it shows the no-ad error message instead.
     */
    fun showInterstitialAd(message: Int) {
        showListDialogByResource(
            fullSize = false,
            message = message,
            positiveButtonAction = ActionItem(StringRes.core_watch_ad) {
                // Read into a local once, so the loader that is loaded is the same instance that
                // is later shown.
                val adLoader = view.adLoader
                // The subscription is registered with the view, and the load is wrapped in
                // ProgressTransformer bound to that view.
                view.addDisposable(
                    adsManager.loadInterstitialAd(adLoader)
                        .compose(ProgressTransformer<Unit>(view))
                        .subscribe({ adLoader.show() }, {
                            showErrorMessage(StringRes.core_ads_no_ad_dialog_message)
                        })
                )
            }
        )
    }

    /**
     * Buttons appear in the map's key iteration order. A tap runs the mapped action first and
     * dismisses the sheet afterwards.
     */
    fun showBottomSheetActions(actions: Map<MenuAction, () -> Unit>) {
        runThrottled {
            // Inflated without a parent and attached only through setContentView further down.
            val nestedBinding = NestedScrollBinding.inflate(LayoutInflater.from(context))
            val dialogInstance = BottomSheetDialog(context)
            nestedBinding.listView.apply {
                layoutManager = LinearLayoutManager(context)
                adapter =
                    ActionButtonAdapter(
                        commonViewConfig,
                        actions.keys.toList()
                    ) { item ->
                        actions[item]?.invoke()
                        dialogInstance.dismiss()
                    }
            }
            dialogInstance.setContentView(nestedBinding.root)
            dialogInstance.trackDialog()
        }
    }

    /**
     * Logs a footprint event when shown. The first button logs a purchase click and opens the VIP
     * screen; the second starts the reward ad load for this cause.
     */
    private fun showRewardPointsDialog(cause: RewardCause) {
        appAnalytics.logEvent(AnalyticsEvent.vipAdsClickBannerFootprint())
        ActionDialog(
            context = context,
            commonViewConfig = commonViewConfig,
            titleRes = cause.titleResId,
            messageRes = cause.messageResId,
            iconRes = commonViewConfig.paddingRes,
            button1TextRes = StringRes.core_purchase_button,
            button1Color = ColorRes.core_highlight,
            button2TextRes = StringRes.core_watch_video_ad,
            onActionButton1Click = {
                appAnalytics.logEvent(AnalyticsEvent.rewardDialogPurchaseClicked)
                view.navigator.vip()
                true
            },
            onActionButton2Click = {
                loadRewardAd(cause)
                true
            }
        ).show()
    }

    /**
     * Same title, message and icon as the points variant, but the only button is the video-ad
     * option.
     */
    private fun showRewardUnavailableDialog(cause: RewardCause) {
        ActionDialog(
            context = context,
            commonViewConfig = commonViewConfig,
            titleRes = cause.titleResId,
            messageRes = cause.messageResId,
            iconRes = commonViewConfig.paddingRes,
            button1TextRes = StringRes.core_watch_video_ad,
            onActionButton1Click = {
                loadRewardAd(cause)
                true
            }
        ).show()
    }

    /**
     * Uses the default full size, with a single OK button and no callback.
     */
    fun showNoticeDialog() {
        showListDialogByResource(
            title = StringRes.core_notice_dialog_title,
            message = StringRes.core_notice_dialog_message,
            positiveButtonAction = ActionItem(StringRes.core_ok)
        )
    }

    /**
     * A resource that getContextString cannot resolve falls back to an empty message.
     */
    fun showErrorMessage(message: Int) {
        showMessage(context.getContextString(message) ?: "")
    }

    /**
     * Goes through showListDialog, so it shares the throttle window with other list dialogs.
     */
    fun showMessage(message: String) {
        showListDialog(
            title = "",
            message = message,
            positiveButtonAction = ActionItem(StringRes.core_ok)
        )
    }

    /**
     * A new reward loader is created on every call. Success passes it on to showRewardAd, and
     * failure routes to onRewardAdError with the same cause.
     */
    private fun loadRewardAd(cause: RewardCause) {
        val adLoader = view.createRewardAdLoader()
        view.addDisposable(
            adsManager.loadRewardAd(adLoader)
                .compose(ProgressTransformer<Unit>(view))
                .subscribe({ showRewardAd(adLoader, cause) }, { onRewardAdError(cause, it) })
        )
    }

    /**
     * Hands the loaded loader and its cause to adsManager.setRewardListener; nothing further
     * happens here.
     */
    private fun showRewardAd(adLoader: RewardedAdLoader, cause: RewardCause) {
        adsManager.setRewardListener(adLoader, cause)
    }

    /**
     * The reward count for this cause is reset before the error is shown. The message is sent
     * through view.dialogs rather than this instance's own showErrorMessage.
     */
    private fun onRewardAdError(cause: RewardCause, throwable: Throwable) {
        adsManager.resetRewardCount(cause)
        view.dialogs.showErrorMessage(StringRes.core_error_no_video_ads)
    }

    // Shows the dialog and keeps its subscription alive for as long as the view lives.
    private fun Dialog.trackDialog() {
        // The resulting subscription joins the view's disposables, so its lifetime follows
        // whatever the view does with them.
        view.addDisposable(this.toCompletable().subscribe())
    }

    // Ignores dialog requests that arrive too quickly after one another.
    private fun runThrottled(action: () -> Unit) {
        // All three throttled entry points pass through this call, so they share one time window.
        throttler.runIfNotThrottled(action)
    }

    private companion object {
        /**
         * Interval handed to the shared Throttler; it applies across every throttled dialog method
         * in this class.
         */
        private const val DIALOG_THROTTLE_INTERVAL = 500L
    }
}
