/*
 * Starts Koin when the app process starts, with the core library's modules plus this app's
 * settings, core and image-loader modules, and then starts AppCore.
 */
package com.elvinix.partychat

import android.app.Application
import com.elvinix.partychat.di.appSettingsModule
import com.elvinix.partychat.di.coreModule as appModule
import com.elvinix.partychat.di.imageLoaderModule
import jp.bralevio.android.core.AppCore
import jp.bralevio.android.core.di.coreModules
import org.koin.android.ext.android.get
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin

/** Starts Koin with the core's modules and the app's own, then AppCore. */
open class PartyChatApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        startKoin {
            androidContext(this@PartyChatApplication)
            modules(coreModules + listOf(appSettingsModule, appModule, imageLoaderModule))
        }
        // AppCore can only be fetched after startKoin has returned, because get reads the Koin
        // context that startKoin set up.
        get<AppCore>().start()
    }
}
