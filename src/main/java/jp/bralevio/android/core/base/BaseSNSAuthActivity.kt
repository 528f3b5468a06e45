/*
 * Gives activities login and account linking through LINE and Twitter, and reports success through
 * four open hooks that do nothing unless a subclass overrides them. The Twitter flows call
 * userInteractor directly and show a progress dialog that doFinally hides. The LINE flows launch
 * the LINE login screen with a request code and finish in onActivityResult, where that code
 * chooses between login and linking. twitterAuthClient is created in onCreate, so no flow and no
 * activity result may arrive before it.
 */
package jp.bralevio.android.core.base

import android.content.Intent
import android.os.Bundle
import android.util.Log
import app.navigation.AppLog
import app.navigation.setCompletionReason
import com.linecorp.linesdk.LineApiResponseCode
import com.linecorp.linesdk.Scope
import com.linecorp.linesdk.auth.LineAuthenticationParams
import com.linecorp.linesdk.auth.LineLoginApi
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.identity.TwitterAuthClient
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.StringRes
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.common.ActivityRequest
import org.koin.android.ext.android.inject

abstract class BaseSNSAuthActivity : BaseActivity() {
    private lateinit var twitterAuthClient: TwitterAuthClient

    protected val userInteractor: UserInteractor by inject()

    fun loginWithLine() {
        startLineLogin(ActivityRequest.LINE_LOGIN.index)
    }

    fun loginWithTwitter() {
        showProgress(getString(StringRes.common_connecting))

        // On success the event is logged before onTwitterLogin runs. A TwitterException fails
        // quietly, while any other error is passed to showError.
        userInteractor.loginWithTwitter(this, twitterAuthClient)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .doFinally { hideProgressDialog() }
            .subscribe({
                appConfig.logEventName("account_login_with_twitter")
                onTwitterLogin()
            }, {
                if (it !is TwitterException) {
                    showError(it)
                }
            })
            .setCompletionReason()
    }

    fun connectLine() {
        startLineLogin(ActivityRequest.LINE_CONNECT.index)
    }

    fun connectTwitter() {
        showProgress(getString(StringRes.common_connecting))

        // Handled the same way as loginWithTwitter, but it logs the save event and calls
        // onTwitterConnect.
        userInteractor.connectTwitterAccount(this, twitterAuthClient)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally { hideProgressDialog() }
            .subscribe({
                appConfig.logEventName("account_save_with_twitter")
                onTwitterConnect()
            }, {
                if (it !is TwitterException) {
                    showError(it)
                }
            })
            .setCompletionReason()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the Twitter client first, whatever its request code, before the
        // LINE codes are checked.
        twitterAuthClient.onActivityResult(requestCode, resultCode, data)

        if (requestCode == ActivityRequest.LINE_CONNECT.index || requestCode == ActivityRequest.LINE_LOGIN.index) {
            val result = LineLoginApi.getLoginResultFromIntent(data)
            when (result.responseCode) {
                LineApiResponseCode.SUCCESS -> {
                    val accessToken = result.lineCredential?.accessToken?.tokenString
                    // A success without an access token does nothing: no progress, no call and no
                    // hook.
                    if (accessToken != null) {
                        showProgress(getString(StringRes.common_connecting))
                        // The request code picks the flow: LINE_LOGIN calls loginWithLine and then
                        // onLineLogin, and LINE_CONNECT calls connectLineAccount and then
                        // onLineConnect. Unlike the Twitter flows, every error here, of any type,
                        // goes to showError.
                        val isLogin = requestCode == ActivityRequest.LINE_LOGIN.index
                        (if (isLogin) {
                            userInteractor.loginWithLine(accessToken)
                        } else {
                            userInteractor.connectLineAccount(accessToken)
                        })
                            .observeOn(AndroidSchedulers.mainThread())
                            .doFinally { hideProgressDialog() }
                            .subscribe({
                                if (isLogin) {
                                    onLineLogin()
                                } else {
                                    onLineConnect()
                                }
                            }, {
                                showError(it)
                            })
                    }
                }
                else -> {
                    // Any other response code, including cancellation, is only logged, and only
                    // when AppLog.logLevel is at least 1. No callback runs.
                    if (AppLog.logLevel >= 1) {
                        Log.e(AppLog.getTag(this), AppLog.withThreadName("Line login FAILED"))
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        twitterAuthClient = TwitterAuthClient()
    }

    private fun startLineLogin(requestCode: Int) {
        try {
            // Asks only for the PROFILE scope and uses the LINE channel id from coreServices. The
            // request code passed in comes back in onActivityResult.
            val intent = LineLoginApi.getLoginIntent(this, coreServices.lineChannelId,
                LineAuthenticationParams.Builder()
                    .scopes(listOf(Scope.PROFILE))
                    .build())
            startActivityForResult(intent, requestCode)
        } catch (e: Exception) {
            // A failure to start the LINE login is ignored
        }
    }

    /**
     * Called on the main thread after a successful Twitter login; empty unless overridden.
     */
    open fun onTwitterLogin() {}

    open fun onTwitterConnect() {}

    open fun onLineLogin() {}

    open fun onLineConnect() {}
}
