/*
 * Base activity that implements BaseView for screens. It pulls services from Koin and applies the
 * stored dark-theme mode, portrait orientation and locale helper at startup. It collects Rx
 * subscriptions in one container that onDestroy clears. showError turns each failure into a
 * maintenance dialog, a captcha flow, no dialog at all, or a non-cancelable alert. The captcha
 * flow keeps a reference to its dialog so a later successful verification can dismiss it.
 */
package jp.bralevio.android.core.base

import android.content.Context
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import app.navigation.AppLocale
import app.navigation.SupportLanguage
import app.net.util.RecaptchaVerifier
import app.navigation.dialog.ActionItem
import app.date.Throttler
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import jp.bralevio.ads.adloader.InterstitialAdLoader
import jp.bralevio.ads.adloader.NativeAdLoader
import jp.bralevio.ads.adloader.RewardedAdLoader
import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.DebugMenu
import jp.bralevio.android.core.R
import jp.bralevio.android.core.ads.AdsConfig
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.animation.GenderSelectionStyle
import jp.bralevio.android.core.api.ApiErrorMapper
import jp.bralevio.android.core.common.ActionDialog
import jp.bralevio.android.core.common.AppNavigator
import jp.bralevio.android.core.common.CommonDialogs
import jp.bralevio.android.core.common.PermissionType
import jp.bralevio.android.core.maintenance.MaintenanceDialog
import jp.bralevio.android.core.model.InquiryCategory
import jp.bralevio.android.core.post.PostErrorObserver
import jp.bralevio.android.core.report.ReportInquiryActivity
import jp.bralevio.common.view.ProgressDialogController
import jp.bralevio.common.view.applyValueTo
import jp.bralevio.common.view.lazyNone
import jp.bralevio.features.network.CommonApi
import org.koin.android.ext.android.get
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf

abstract class BaseActivity : AppCompatActivity(), BaseView {

    /**
     * Built on first access and passes coreServices through as the appConfig argument.
     */
    override val navigator by lazyNone {
        AppNavigator(
            intents = get(),
            appConfig = coreServices,
            featureConfig = get(),
            activity = this@BaseActivity,
        )
    }

    protected val coreServices by inject<AppConfig>()
    protected val appConfig by inject<AnalyticsTracker>()
    protected val preferences by inject<CorePreferences>()
    /**
     * Created with the activity itself rather than injected, so each instance has its own.
     */
    protected val stateCache = Throttler()
    private val errorLogger by inject<GenderSelectionStyle>()
    private val commonApi by inject<CommonApi>()
    /**
     * The activity is passed to the Koin factory as a parameter; onCreate shows the resulting
     * debug menu and onDestroy dismisses it.
     */
    private val appSession by inject<DebugMenu> { parametersOf(this) }
    /**
     * Set from preferences in onCreate.
     */
    private var supportLanguage: SupportLanguage = SupportLanguage.AUTO
    private val disposables = CompositeDisposable()
    /**
     * Created on first use with an injected dependency and this activity; attachBaseContext,
     * onCreate and onResume all reach it.
     */
    private val tracker by lazyNone {
        AppLocale.LocaleApplier(get(), this)
    }
    /**
     * Uses plain lazy with a default loading message; showProgress can pass a null message.
     */
    private val progressDialog by lazy { ProgressDialogController(this, R.string.message_loading_data) }
    private val maintenanceHandler by lazyNone { MaintenanceDialog(this) }
    override fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }
    /**
     * The activity is handed to the factory twice as two separate parameters.
     */
    override val dialogs by inject<CommonDialogs> { parametersOf(this, this) }
    /**
     * The subscription joins disposables, so a pending request is dropped in onDestroy. On denial
     * a dialog offers a shortcut to the app settings, and onChecked still runs with the result in
     * both cases.
     */
    override fun requestPermissions(permissions: PermissionType, onChecked: (granted: Boolean) -> Unit) {
        addDisposable(RxPermissions(this)
            .request(*permissions.permissions)
            .subscribe { granted ->
                if (!granted) dialogs.showListDialog(
                    message = getString(R.string.features_permission_no_permission_message, getString(permissions.titleRes)),
                    positiveButtonAction = ActionItem(R.string.navigation_item_settings) { navigator.goAppSettings() },
                    negativeButtonAction = ActionItem(R.string.common_button_label_cancel)
                )
                onChecked(granted)
            }
        )
    }

    /**
     * Each ad loader is built on first access and then reused, so the getters below always return
     * the same instance.
     */
    private val adsCoordinator by lazyNone {
        NativeAdLoader(this, get<AdsConfig>().adMobNativeAdUnitId)
    }
    private val bannerLoader by lazyNone { InterstitialAdLoader(this) }
    private val rewardedLoader by lazyNone { RewardedAdLoader(this) }
    override val adLoader: InterstitialAdLoader get() = bannerLoader
    override val rewardAdLoader: NativeAdLoader get() = adsCoordinator
    override fun createRewardAdLoader(): RewardedAdLoader = rewardedLoader
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs after super.onCreate, applying the stored dark-theme preference to the AppCompat
        // delegate.
        delegate.applyValueTo(preferences.darkThemeMode)
        // Setting a fixed orientation can throw IllegalStateException on some platform versions;
        // it is ignored so onCreate still finishes.
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: IllegalStateException) {
        }
        supportLanguage = preferences.language
        // The observer is tied to the activity lifecycle and sends any errors it reports through
        // showError.
        lifecycle.addObserver(PostErrorObserver(get()) { showError(it) })
        tracker.rememberSelection()
        appSession.showDebugMenu()
    }

    override fun onDestroy() {
        // clear disposes every subscription but leaves the container usable, and it runs before
        // super.onDestroy.
        disposables.clear()
        appSession.dismiss()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        tracker.recreateIfChanged()
    }

    override fun onSupportNavigateUp(): Boolean {
        // When this activity is the task root, finishing would leave the app, so the main screen
        // is opened as well; returning true marks the up action as handled.
        androidx.core.app.ActivityCompat.finishAfterTransition(this)
        if (isTaskRoot) navigator.openMain()
        return true
    }

    override fun showError(throwable: Throwable) {
        showErrorDialog(throwable)
    }

    /**
     * The response is parsed first so its error code can feed both the mapping and the title. A
     * null code leaves the title without a suffix, while a code of 503 appends " (503)".
     */
    private fun showErrorDialog(e: Throwable, doAfterDismiss: () -> Unit = {}) {
        val errorResponse = ApiErrorMapper.parseErrorResponse(e)
        val errorCode = errorResponse?.errorCode
        val type = ApiErrorMapper.toApiError(e, errorCode)
        when (type) {
            ApiErrorMapper.ApiError.FeatureMaintenance -> maintenanceHandler.showDialog()
            // Banned users get no dialog here at all.
            ApiErrorMapper.ApiError.UserTemporaryBanned,
            ApiErrorMapper.ApiError.UserBanned -> Unit
            ApiErrorMapper.ApiError.CaptchaRequired -> showCaptchaDialog()
            else -> {
                val errorCodeSuffix = if (errorCode != null) " ($errorCode)" else ""
                val title = getString(R.string.common_text_error) + errorCodeSuffix
                val message = when (type) {
                    ApiErrorMapper.ApiError.Offline -> getString(R.string.core_error_offline)
                    else -> ApiErrorMapper.getErrorMessage(this, errorCode)
                }
                // The dialog can't be cancelled, so only the OK button closes it, and that button
                // runs doAfterDismiss.
                AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(R.string.common_button_label_ok) { _, _ -> doAfterDismiss() }
                    .apply {
                        if (message == getString(R.string.common_description_error_offline)) {
                            setPositiveButton(R.string.common_reply_bug_report) { _, _ ->
                                ReportInquiryActivity.start(this@BaseActivity, InquiryCategory.BUG_REPORT, errorCode)
                            }
                        }
                    }
                    .show()
            }
        }
    }

    /**
     * Null until a captcha dialog is shown, then cleared again after verification succeeds; each
     * new captcha dialog replaces the stored reference.
     */
    private var reCaptchaDialog: ActionDialog? = null

    // Non-cancelable; it is dismissed once the captcha token has been verified.
    private fun showCaptchaDialog() {
        // The dialog is stored before it is shown so that verifyCaptcha can dismiss it later. Its
        // button callback starts verification.
        reCaptchaDialog = ActionDialog(
            context = this,
            commonViewConfig = errorLogger,
            titleRes = R.string.message_captcha_verification,
            messageRes = R.string.message_captcha_verification_description,
            iconRes = R.drawable.ic_bolt_white,
            button1Color = R.color.colorStandardQuestion,
            button1TextRes = R.string.common_button_label_closer,
            onActionButton1Click = {
                verifyCaptcha()
                false
            }
        ).apply {
            setCancelable(false)
            show()
        }
    }

    private fun verifyCaptcha() {
        // A new verifier is built on every attempt, using the site key from coreServices.
        val recaptcha = RecaptchaVerifier(this, coreServices.recaptchaSiteKey)
        // The token is checked on the io scheduler and the result is observed on the main thread,
        // so the dialog is dismissed on the UI thread. Any failure goes back through
        // showErrorDialog, and if it maps to CaptchaRequired a fresh captcha dialog opens.
        recaptcha.verify(
            onSuccess = { token ->
                commonApi.verifyCaptcha(token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            reCaptchaDialog?.dismiss()
                            reCaptchaDialog = null
                        },
                        { showErrorDialog(it) }
                    )
                    .let { addDisposable(it) }
            },
            onError = { error ->
                showErrorDialog(error) {}
            }
        )
    }

    override fun attachBaseContext(context: Context) {
        // The locale helper runs before super.attachBaseContext, and the incoming context is
        // passed on unchanged.
        tracker.applyLocale()
        super.attachBaseContext(context)
    }

    /**
     * Choosing the language already stored does nothing. A different choice is saved and the
     * activity finishes.
     */
    protected fun changeSupportLanguage(newSupportLanguage: SupportLanguage) {
        if (preferences.language != newSupportLanguage) {
            preferences.language = newSupportLanguage
            finish()
        }
    }

    override fun hideProgressDialog() {
        progressDialog.dismiss()
    }

    override fun showProgress(message: String?) {
        progressDialog.show(message)
    }

    override fun refresh() {
        maintenanceHandler.showDialog()
    }

    /**
     * The activity is its own context for BaseView callers.
     */
    override fun requireContext(): Context = this
}
