/*
 * Builds intents for system settings, the store, text sharing and the browser; none are started
 * here.
 */
package app.navigation

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Browser
import android.provider.Settings

object IntentFactory {

    fun appSettingsIntent(context: Context): Intent {
        return Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .addCategory(Intent.CATEGORY_DEFAULT)
                .setData(Uri.parse("package:${context.packageName}"))
    }

    fun appInStore(context: Context, packageName: String = context.packageName): Intent {
        return try {
            Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")).also {
                // A null resolve result goes through the same catch as a thrown one, so devices
                // without a market handler get the https store page.
                if (it.resolveActivity(context.packageManager) == null) throw ActivityNotFoundException()
            }
        } catch (e: ActivityNotFoundException) {
            Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName"))
        }
    }

    fun shareTextIntent(text: String): Intent {
        return Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text)
    }

    fun browserIntent(
        context: Context,
        url: String
    ): Intent {
        return Intent(Intent.ACTION_VIEW, Uri.parse(url))
                .putExtra(Browser.EXTRA_APPLICATION_ID, context.packageName)
    }
}
