/*
 * Exposes device and app facts plus small system-service helpers. Build fields and version data
 * are read once at construction, and each helper looks up its system service on each call.
 */
package app.navigation

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Point
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.view.WindowManager
import androidx.core.content.getSystemService
import jp.bralevio.common.view.Size
import jp.bralevio.common.view.getVersionCode
import jp.bralevio.common.view.getVersionName

class DeviceInfo(private val context: Context) {

    val model: String = Build.MODEL
    val osVersion: String = Build.VERSION.RELEASE
    val appName: String = context.getVersionName()
    val appVersionCode: Int = context.getVersionCode()
    private val labelResId = context.applicationInfo.labelRes

    fun copyToClipboard(text: String) {
        // Does nothing if the clipboard service is unavailable; the clip's label is "text".
        context.getSystemService<ClipboardManager>()
            ?.setPrimaryClip(ClipData.newPlainText("text", text))
    }

    @SuppressLint("HardwareIds")
    fun getAndroidId(): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    }

    fun getScreenSize(): Size {
        // The !! throws NullPointerException if no WindowManager is returned; the size follows the
        // current rotation.
        val wm = context.getSystemService<WindowManager>()!!
        val size = Point()
        wm.defaultDisplay.getSize(size)
        return Size(size.x, size.y)
    }

    @SuppressLint("MissingPermission")
    fun isOnWifi(): Boolean {
        return context.getSystemService<ConnectivityManager>()
            ?.activeNetworkInfo
            ?.let { info -> info.isConnectedOrConnecting && info.type == ConnectivityManager.TYPE_WIFI } ?: false
    }
}
