/*
 * Shows a web page under a toolbar, taking the URL, optional title and optional menu label from
 * the Parcelable Args in the launching intent. With a menu label, back does nothing and the menu
 * item finishes with RESULT_OK. Without one, the navigation icon closes the screen.
 */
package jp.bralevio.android.core.common

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.MenuItem
import app.navigation.argsFromIntent
import jp.bralevio.android.core.base.BaseActivity
import jp.bralevio.android.core.binding.WebViewToolbarBinding
import jp.bralevio.common.view.lazyNone
import jp.bralevio.common.view.setMenuItemClickAction
import jp.bralevio.common.web.IntentFallbackWebViewClient

internal class WebActivity : BaseActivity() {

    // === Navigation ===

    class Args(
        val url: String,
        val titleRes: Int?,
        val menuRes: Int?,
    ) : Parcelable {
        override fun describeContents(): Int = 0

        /**
         * Each nullable resource is written as a 0/1 flag, then the value only when present. For
         * example, a null titleRes and a menuRes of 7 write url, 0, 1, 7.
         */
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeString(url)
            if (titleRes == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(titleRes)
            }
            if (menuRes == null) {
                out.writeInt(0)
            } else {
                out.writeInt(1)
                out.writeInt(menuRes)
            }
        }

        companion object CREATOR : Parcelable.Creator<Args> {
            /**
             * Reads in the order writeToParcel wrote, and each flag decides whether the next int
             * is read. Changing the order on either side shifts every later field.
             */
            override fun createFromParcel(parcel: Parcel): Args {
                return Args(
                    url = parcel.readString() as String,
                    titleRes = if (parcel.readInt() == 0) null else parcel.readInt(),
                    menuRes = if (parcel.readInt() == 0) null else parcel.readInt(),
                )
            }

            override fun newArray(size: Int): Array<Args?> = arrayOfNulls(size)
        }
    }

    /**
     * Read from the intent on first use in onBackPressed or onCreate.
     */
    private val args by lazyNone {
        intent.argsFromIntent<Args>()
    }

    override fun onBackPressed() {
        // With a menu label, back is ignored so the menu action is the way out.
        if (args.menuRes == null) super.onBackPressed()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val binding = WebViewToolbarBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.toolbar.run {
            // With no title resource the title is empty.
            title = args.titleRes?.let(::getString) ?: ""

            // The navigation icon is removed here, so the toolbar offers only the menu item, which
            // sets RESULT_OK.
            args.menuRes?.let { menuRes ->
                navigationIcon = null
                menu.add(menuRes).run {
                    setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                    setMenuItemClickAction {
                        setResult(Activity.RESULT_OK)
                        finish()
                    }
                }
            } ?: setNavigationOnClickListener {
                finish()
            }
        }

        binding.webView.run {
            webViewClient = IntentFallbackWebViewClient()
            settings.apply {
                javaScriptEnabled = true
            }
            loadUrl(args.url)
        }
    }
}
