/*
 * Sets up application-wide services when start is called. It sets the shared log tag and level,
 * sends RxJava errors that have no other handler to the error log, and initializes the Twitter SDK
 * with keys from AppConfig. It then starts two background requests whose results are written into
 * fields of RequestHeaderInterceptor. Finally it registers the analytics tracker and the lifecycle
 * controller for activity callbacks and clears a stale call notification. The constructor only
 * stores its dependencies, so none of this happens until start is called.
 */
package jp.bralevio.android.core

import android.app.Application
import android.util.Log
import app.navigation.AppLog
import app.navigation.setCompletionReason
import app.net.util.Downloader
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterConfig
import io.reactivex.schedulers.Schedulers
import jp.bralevio.android.core.analytics.AnalyticsTracker
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.api.UserTimestampResponse
import jp.bralevio.android.core.api.client.RequestHeaderInterceptor
import jp.bralevio.android.core.call.ValueSlot
import jp.bralevio.android.core.fcm.FcmNotifier

class AppCore(application: Application,
              private val appConfig: AppConfig,
              private val headerInterceptor: RequestHeaderInterceptor,
              private val appApi: AppApi,
              private val callSession: ValueSlot,
              private val appAnalytics: AnalyticsTracker,
              private val appLifeCycle: AppLifecycleController)
{
    private val application: Application

    init
    {
        this.application = application
    }

    /**
     * Nothing in this class sets it to true, so start sets the log level to 0 and initTwitter
     * passes false as the SDK debug flag.
     */
    private var debugMode = false

    private fun logError(exception: Throwable)
    {
        // Only level 1 or higher logs; with start's level of 0, errors routed here are not logged.
        if (AppLog.logLevel >= 1)
        {
            Log.e(AppLog.getTag(this), AppLog.withThreadName(exception.toString()))
        }
    }

    private fun initTwitter()
    {
        val twitterConfig = TwitterConfig.Builder(application)
            .twitterAuthConfig(TwitterAuthConfig(appConfig.twitterConsumerKey, appConfig.twitterConsumerSecret))
            .debug(debugMode)
            .build()

        Twitter.initialize(twitterConfig)
    }

    // Puts the client IP and the measured connection speed into the request headers
    private fun fetchClientInfo()
    {
        appApi.getTimestamp()
            .subscribeOn(Schedulers.io())
            .subscribe { setClientIp(it) }
            .setCompletionReason()

        Downloader.measureDownload("${appConfig.baseUrl}kaeru.jpg")
            .subscribe { setConnectionSpeed(it) }
            .setCompletionReason()
    }

    private fun setClientIp(response: UserTimestampResponse)
    {
        // A missing address becomes an empty string, so the header field always receives a
        // non-null value.
        headerInterceptor.clientIp = response.ipAddress ?: ""
    }

    private fun setConnectionSpeed(speedKbps: Long)
    {
        // For example, a measured value of 850 is stored as "850 kbps".
        headerInterceptor.connectionSpeed = "$speedKbps kbps"
    }

    fun start()
    {
        AppLog.tag = "ChatAppCore"

        AppLog.logLevel = if (debugMode) 2 else 0
        // This handler is installed before fetchClientInfo subscribes because those subscriptions
        // supply no error callback, and RxJava passes their failures to this global handler.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler { error -> logError(error) }
        initTwitter()
        fetchClientInfo()

        application.registerActivityLifecycleCallbacks(appAnalytics)
        application.registerActivityLifecycleCallbacks(appLifeCycle)

        // A call notification left over from an earlier run is removed when no call is active.
        if (callSession.value == null)
        {
            FcmNotifier.cancelCallNotification(application)
        }
    }
}
