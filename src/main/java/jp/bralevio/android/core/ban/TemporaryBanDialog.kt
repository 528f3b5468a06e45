/*
 * Shows a dialog that cannot be cancelled during a temporary ban. Its message counts down the
 * remaining ban time once per second, and its buttons open the rules, pay, play a reward ad and
 * open an inquiry under the temporary-ban category. createDialog builds the views and stores the
 * message TextView. The dialog's show listener then starts refreshCountdown, which redraws the
 * message through updateBanMessage and reposts itself on that view until ban.isBanned() turns
 * false, then finishes the activity. Paying only calls the onPayClick callback passed in.
 */
package jp.bralevio.android.core.ban

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Typeface
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.TextView
import app.date.Clock
import app.date.formatTimeSpan
import app.text.applySpans
import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.ads.AdManager
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.avatar.ProgressTransformer
import jp.bralevio.android.core.base.DialogController
import jp.bralevio.android.core.binding.ImageTextItemBinding
import jp.bralevio.android.core.common.AppNavigator
import jp.bralevio.android.core.common.CommonDialog
import jp.bralevio.android.core.model.InquiryCategory
import jp.bralevio.android.core.report.ReportInquiryActivity
import jp.bralevio.common.view.getColorFromResources
import jp.bralevio.common.view.onClickDebounced

class TemporaryBanDialog(
    private val activity: TemporaryBannedActivity,
    private val navigator: AppNavigator,
    private val commonViewConfig: GenderSelectionStyle,
    private val ban: BanState,
    private val adsManager: AdManager,
    private val onPayClick: () -> Unit,
    private val appConfig: AppConfig
) : DialogController() {
    private val resources: Resources = activity.resources

    /**
     * Set in createDialog before the dialog is shown. refreshCountdown and updateBanMessage read
     * it, so neither may run before createDialog.
     */
    private lateinit var textContentMessage: TextView

    private fun playRewardAd() {
        val adMobRewardAdLoader = activity.createRewardAdLoader()
        // The load runs under a ProgressTransformer bound to the activity. On success only the
        // reward listener is set, with a null cause, and any load error shows the no-video-ads
        // message. The subscription is handed to the activity's addDisposable.
        val disposable = adsManager.loadRewardAd(adMobRewardAdLoader)
            .compose(ProgressTransformer<Unit>(activity))
            .subscribe({
                adsManager.setRewardListener(adMobRewardAdLoader, cause = null)
            }, {
                activity.dialogs.showErrorMessage(StringRes.core_error_no_video_ads)
            })
        activity.addDisposable(disposable)
    }

    private fun contactAdmin() {
        ReportInquiryActivity.start(activity, InquiryCategory.ACCOUNT_TEMPORARY_BANNED)
    }

    private fun refreshCountdown() {
        if (ban.isBanned()) {
            updateBanMessage()

            // Reposts itself on the message view every 1000 ms, so the text ticks each second
            // until the ban check fails.
            textContentMessage.postDelayed({ refreshCountdown() }, 1000)
        } else {
            activity.finish()
        }
    }

    private fun updateBanMessage() {
        // Clamped at zero so that a ban ending between the isBanned check and this read shows
        // zero, not a negative span: with bannedUntil 10_000 and now 12_000 the difference is
        // -2000, shown as 0.
        val remainingTime = (ban.getBannedUntil() - Clock.currentMillis()).coerceAtLeast(0)
        val timeString = formatTimeSpan(remainingTime, resources)
        val text = resources.getString(StringRes.core_temporary_ban_dialog_message, timeString)
        textContentMessage.text = text.applySpans(
            listOf(
                ForegroundColorSpan(resources.getColorFromResources(ColorRes.text_highlight)),
                StyleSpan(Typeface.BOLD)
            )
        )
    }

    override fun createDialog(): Dialog {
        val b = ImageTextItemBinding.inflate(activity.layoutInflater).apply {
            image.setImageResource(commonViewConfig.backgroundRes)
            textContentMessage = text
        }

        val d = Dialog(activity)
        // The back key cannot close this dialog; the countdown ends it by finishing the activity.
        d.setCancelable(false)
        d.setOnShowListener { refreshCountdown() }
        val dialogBinding = CommonDialog(d, commonViewConfig, b.root).binding
        dialogBinding.statusText.setText(StringRes.core_temporary_ban_dialog_title)
        dialogBinding.buttonAction1.apply {
            setText(StringRes.core_temporary_ban_dialog_rules)
            onClickDebounced(navigator::rules)
        }
        dialogBinding.buttonAction2.apply {
            // The pay button is only offered when a gift prefix is configured
            visibility = if (appConfig.iapGiftPrefix.isNotEmpty()) View.VISIBLE else View.GONE
            setText(StringRes.core_temporary_ban_dialog_pay)
            onClickDebounced(onPayClick)
        }
        dialogBinding.buttonAction3.apply {
            setText(StringRes.core_temporary_ban_dialog_reward_ad)
            onClickDebounced(::playRewardAd)
        }
        dialogBinding.buttonAction4.apply {
            setText(StringRes.core_temporary_ban_contact)
            onClickDebounced(::contactAdmin)
        }
        return d
    }
}
