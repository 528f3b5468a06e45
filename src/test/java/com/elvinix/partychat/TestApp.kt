package com.elvinix.partychat

import android.provider.Settings
import backend.Backend
import org.koin.core.context.stopKoin

/** The app as tests start it (robolectric.properties): the server stand-in runs first, the previous test's Koin is stopped. */
class TestApp : PartyChatApplication() {
    override fun onCreate() {
        System.setProperty("app.server.url", server.baseUrl())
        stopKoin()
        // A device has an id; Robolectric's has none until it is set.
        Settings.Secure.putString(contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
        super.onCreate()
    }

    companion object {
        /** One server per Robolectric sandbox, on a free loopback port; the app finds it through app.server.url. */
        val server: Backend by lazy { Backend.start(0) }
    }
}
