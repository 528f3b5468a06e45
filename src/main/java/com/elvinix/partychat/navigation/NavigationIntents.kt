/*
 * Points the core library's navigation requests at this app's activities: sign-in opens the
 * takeover screen, and main and fallback open MainActivity.
 */
package com.elvinix.partychat.navigation

import android.content.Context
import android.content.Intent
import app.navigation.putArgsToIntent
import com.elvinix.partychat.main.MainActivity
import jp.bralevio.android.core.common.AppNavigator
import jp.bralevio.android.core.setting.login.AccountTakeoverActivity

/** The app's screens behind the intents the core library asks for. */
class NavigationIntents : AppNavigator.IntentFactory {

    override fun loginIntent(context: Context, forResult: Boolean): Intent =
        Intent(context, AccountTakeoverActivity::class.java)

    /**
     * CLEAR_TOP plus SINGLE_TOP reuses a running MainActivity, clears the screens above it and
     * delivers the new intent to it. The tab travels in MainActivity.Args.
     */
    override fun getMainIntent(context: Context, tab: AppNavigator.MainTab): Intent =
        Intent(context, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .putArgsToIntent(MainActivity.Args(tab))

    override fun fallbackIntent(context: Context): Intent = getMainIntent(context)
}
