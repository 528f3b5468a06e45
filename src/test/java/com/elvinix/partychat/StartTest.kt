/*
 * Starts the app as a launcher would: the manifest's launch activity is set up, and the activity
 * it starts next is used as the intent for MainActivity. Each of the five tabs is then selected,
 * and the shown texts and a PNG of the screen are printed or written for inspection. NATIVE
 * graphics mode makes draw produce real pixels, at xxhdpi density.
 */
package com.elvinix.partychat

import android.graphics.Bitmap
import android.os.Looper
import android.widget.TextView
import com.elvinix.partychat.main.MainActivity
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** The launcher from the manifest opens the home screen with its five tabs. Also the README's start command. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
class StartTest {
    @Test
    fun launcherOpensHomeWithFiveTabs() {
        val app = RuntimeEnvironment.getApplication()
        // Comes from the manifest's launcher entry, so the test follows what the manifest
        // declares.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val splash = Robolectric.buildActivity(Class.forName(launch.component!!.className).asSubclass(android.app.Activity::class.java), launch).setup().get()
        // The intent the launch activity started, which carries on to MainActivity.
        val next = shadowOf(splash).nextStartedActivity
        // visible attaches the window so layout runs and the root gets a real size.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val root = main.window.decorView
        val tabs = all(root).filterIsInstance<TabLayout>().first()
        assertEquals(5, tabs.tabCount)
        for (i in 4 downTo 0) {
            tabs.getTabAt(i)!!.select()
            shadowOf(Looper.getMainLooper()).idle()
            // Confirms each select took effect after the looper ran.
            assertEquals(i, tabs.selectedTabPosition)
        }
        println("Screen texts: " + all(root).filter { it is TextView && it.isShown && it.text.isNotBlank() }
            .joinToString(" | ") { (it as TextView).text })
        // Bitmap.createBitmap throws for a zero width or height, so each side is at least 1.
        val shot = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(android.graphics.Canvas(shot))
        // The output path comes from the screenshot system property; without it the !! throws.
        val file = File(System.getProperty("screenshot")!!)
        file.outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: " + file.absolutePath)
    }
}
