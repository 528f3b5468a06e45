/*
 * Builds a menu for a debug build, with entries for test dialogs, a logcat view of analytics
 * output, an analytics toast toggle and the Ad Inspector. showDebugMenu returns at once unless
 * AppConfig reports a debug build. Otherwise it builds the dialog, lists the entries and keeps a
 * reference so that dismiss can close it. The toggle's state lives in the companion object, so
 * every DebugMenu instance shares it for the life of the process. Each instance, however, attaches
 * its own ToastSink to the tracker.
 */
package jp.bralevio.android.core

import android.util.Log
import app.navigation.AppLog
import app.navigation.attachArgs
import app.navigation.toRealmJson
import com.google.android.gms.ads.MobileAds
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.analytics.ToastSink
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.ActionDialog
import jp.bralevio.android.core.matchcall.MatchCallThankYouDialogFragment
import jp.bralevio.common.view.DebugMenu as DebugMenuDialog

class DebugMenu(
    private val activity: BaseActivity,
    private val appConfig: AppConfig,
    private val userInteractor: UserInteractor,
    private val appAnalytics: AnalyticsTracker,
    private val commonViewConfig: GenderSelectionStyle
)
{
    companion object
    {
        // これはアプリが起動中だけ保持する（再起動するとデフォルトに戻る）
        @Volatile
        private var localToastAnalytics = false
    }

    private var debugMenuDialog: DebugMenuDialog? = null
    /**
     * The setter below passes this same per-instance object to both addSink and removeSink.
     */
    private val analyticsSink = ToastSink(activity.applicationContext)

    /**
     * Reading it returns the shared flag. Writing true stores the flag and attaches analyticsSink
     * to appAnalytics, and writing false detaches that sink.
     */
    private var isLocalToastAnalyticsEnabled: Boolean
        get() = DebugMenu.localToastAnalytics
        set(value) {
            DebugMenu.localToastAnalytics = value
            if (value)
                appAnalytics.addSink(analyticsSink)
            else
                appAnalytics.removeSink(analyticsSink)
        }

    private fun filterLogcat(keyword: String): String
    {
        // "logcat -d" dumps the current buffer and exits, so reading ends, and use closes the
        // reader. Matching lines are joined with newlines, and if no line matches the result is an
        // empty string.
        return Runtime.getRuntime().exec("logcat -d")
            .inputStream
            .bufferedReader()
            .use { reader ->
                reader.readLines().filter { it.contains(keyword) }
            }
            .joinToString("\n")
    }

    private fun showMatchCallThankYouDialog()
    {
        // If currentUser is null, the !! throws before any dialog is built.
        MatchCallThankYouDialogFragment()
            .attachArgs(MatchCallThankYouDialogFragment.Args(userInteractor.currentUser!!.toRealmJson()))
            .let { dialog ->
                runCatching { activity.supportFragmentManager.beginTransaction().add(dialog, MatchCallThankYouDialogFragment::class.java.name).commitAllowingStateLoss() }
                    .onFailure {
                        if (AppLog.logLevel >= 1)
                        {
                            Log.e(AppLog.getTag(dialog), AppLog.withThreadName("showAllowingStateLoss error $it"))
                        }
                    }
            }
    }

    private fun showNoImageAlert()
    {
        ActionDialog(context = activity,
                     commonViewConfig = commonViewConfig,
                     titleRes = StringRes.noImageAlertTitle,
                     messageRes = StringRes.noImageAlertMessage,
                     button1TextRes = StringRes.noImageAlertButton1,
                     button2TextRes = StringRes.noImageAlertButton2
        )
            .show()
    }

    fun dismiss()
    {
        // If the menu was never shown this does nothing, because only showDebugMenu stores the
        // dialog.
        debugMenuDialog?.close()
    }

    fun showDebugMenu()
    {
        if (!appConfig.isDebug)
        {
            return
        }

        DebugMenuDialog(activity).apply {

            showItems(
                addChoice("dialogs",
                          addAction("maintenance", activity.dialogs.maintenanceManager::showDialog),
                          addAction("matchCallThankYou", this@DebugMenu::showMatchCallThankYouDialog),
                          addAction("noImage", this@DebugMenu::showNoImageAlert)),

                addTextInput("Analytics log") { filterLogcat("LogAnalyticsSink") },
                addProperty("Analytics toast", this@DebugMenu::isLocalToastAnalyticsEnabled),
                addAction("Ad Inspector") { MobileAds.openAdInspector(activity) { } }
            )

            // The dialog is stored after its entries are shown; a later call replaces this
            // reference, so dismiss closes only the newest dialog.
            debugMenuDialog = this
        }
    }
}
