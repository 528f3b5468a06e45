/*
 * Shows at most one indefinite snackbar in the given coordinator, either a news notice or an ID
 * card check prompt. showNotice dismisses the current snackbar, asks the matching builder, which
 * returns null when its conditions fail, then styles the result and attaches a close action before
 * showing it. Each builder registers a dismiss callback that reacts to swipe or action events by
 * updating preferences, logging analytics and opening the news page or the ID check flow.
 */
package jp.bralevio.android.core.common

import android.app.Activity
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import jp.bralevio.android.core.ColorRes
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.R
import jp.bralevio.android.core.analytics.AnalyticsEvent
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.idcardcheck.IdCardCheckPresenter
import jp.bralevio.android.core.model.AnnouncementType
import jp.bralevio.common.view.getColorFromContext

class NoticeSnackbarController(
    private val activity: Activity,
    private val corePreferences: CorePreferences,
    private val appAnalytics: AnalyticsTracker,
    private val featureConfig: FeatureConfig,
    private val idCardCheckNavigator: IdCardCheckPresenter,
    private val navigator: AppNavigator,
    private val coordinator: CoordinatorLayout,
) {

    /**
     * The snackbar last shown, kept so dismissSnackbar and the next showNotice can remove it; null
     * when nothing is shown or the builder declined.
     */
    private var currentSnackbar: Snackbar? = null

    /**
     * Returns null unless the banner feature is enabled and the presenter still asks for a birth
     * date.
     */
    private fun buildIdCardCheckSnackbar(): Snackbar? =
        if (featureConfig.isIdCardCheckBannerEnabled() && idCardCheckNavigator.shouldAskBirthDate()) {
            val message = activity.getString(R.string.core_id_card_check_banner_title)
            Snackbar.make(coordinator, message, Snackbar.LENGTH_INDEFINITE).apply {
                addCallback(object : Snackbar.Callback() {
                    override fun onDismissed(snackbar: Snackbar, event: Int) {
                        // Only a tap on the close action starts the status check; swipes, timeouts
                        // and the manual dismiss from dismissSnackbar are ignored.
                        if (event == DISMISS_EVENT_ACTION) {
                            appAnalytics.logEvent(AnalyticsEvent.newsBannerAction())
                            idCardCheckNavigator.checkStatus(activity)
                        }
                    }
                })
            }
        } else {
            null
        }

    private fun buildNewsSnackbar(): Snackbar? {
        val newsUrl = corePreferences.newsUrl
        // Both the flag and a non-empty URL are required; newsUrl is captured here, so the
        // callback opens the URL read at build time.
        return if (corePreferences.shouldShowNews && !newsUrl.isNullOrEmpty()) {
            // Falls back to the generic news string when no title is stored.
            val message = corePreferences.newsTitle ?: activity.getString(R.string.core_got_news)
            Snackbar.make(coordinator, message, Snackbar.LENGTH_INDEFINITE).apply {
                addCallback(object : Snackbar.Callback() {
                    override fun onDismissed(snackbar: Snackbar, event: Int) {
                        // A swipe or an action tap marks the news as handled, so later builds
                        // return null; a manual dismiss from dismissSnackbar leaves the flag set
                        // and the notice can appear again.
                        if (event == DISMISS_EVENT_SWIPE || event == DISMISS_EVENT_ACTION) {
                            corePreferences.shouldShowNews = false
                        }
                        if (event == DISMISS_EVENT_ACTION) {
                            appAnalytics.logEvent(AnalyticsEvent.newsBannerAction())
                            navigator.openWeb(newsUrl)
                        }
                    }
                })
            }
        } else {
            null
        }
    }

    /**
     * dismiss() reports a manual event, which neither callback acts on.
     */
    fun dismissSnackbar() {
        currentSnackbar?.dismiss()
        currentSnackbar = null
    }

    fun showNotice(type: AnnouncementType) {
        // Clears the old snackbar first, even when the new builder returns null and nothing
        // replaces it.
        dismissSnackbar()
        currentSnackbar = when (type) {
            AnnouncementType.NEWS -> buildNewsSnackbar()
            AnnouncementType.ID_CARD_CHECK -> buildIdCardCheckSnackbar()
        }
        currentSnackbar?.apply {
            view.setBackgroundColor(activity.getColorFromContext(ColorRes.snackbarBackground))
            setTextColor(activity.getColorFromContext(ColorRes.snackbarText))
            setActionTextColor(activity.getColorFromContext(ColorRes.snackbarText))
            // Tapping the action dismisses the snackbar with DISMISS_EVENT_ACTION, which drives
            // each callback's action branch; the click handler itself does nothing.
            setAction(R.string.core_notice_close) { onSnackbarAction(it) }
            show()
        }
    }

    private fun onSnackbarAction(view: View) {
        // no-op
    }
}
