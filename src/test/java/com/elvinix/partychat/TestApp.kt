/*
 * Sets up the test application before the real one starts: the test server URL goes into a system
 * property, the previous test's Koin is stopped and the RxJava schedulers are restarted, all
 * before super.onCreate, which starts the app with these in place.
 */
package com.elvinix.partychat

import android.provider.Settings
import backend.Backend
import io.reactivex.schedulers.Schedulers
import org.koin.core.context.stopKoin

/** The app as tests start it (robolectric.properties): the server stand-in runs first, the previous test's Koin is stopped. */
class TestApp : PartyChatApplication() {
    override fun onCreate() {
        System.setProperty("app.server.url", server.baseUrl())
        // Koin's global context outlives a test, and starting it again while running would fail.
        stopKoin()
        // Restarts the schedulers that onTerminate shut down at the end of the previous test.
        Schedulers.start()
        // A device has an id; Robolectric's has none until it is set.
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        super.onCreate()
    }

    /** Robolectric ends each test here: the test's timers and background work stop, so none of it reaches the next test's main looper. */
    override fun onTerminate() {
        Schedulers.shutdown()
        super.onTerminate()
    }

    companion object {
        /** One server per Robolectric sandbox, on a free loopback port; the app finds it through app.server.url. */
        val server: Backend by lazy { Backend.start(0) }
    }
}
