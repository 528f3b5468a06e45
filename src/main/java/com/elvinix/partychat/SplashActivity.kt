/*
 * Launcher screen: it shows the splash layout, then starts the main screen from the injected
 * AppNavigator.IntentFactory with no tab given. It finishes at once, so Back skips it.
 */
package com.elvinix.partychat

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.elvinix.partychat.databinding.SplashActivityBinding
import jp.bralevio.android.core.common.AppNavigator
import org.koin.android.ext.android.get

/** The launcher: shows the splash image, opens the home screen and finishes. */
class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(SplashActivityBinding.inflate(layoutInflater).root)
        startActivity(get<AppNavigator.IntentFactory>().getMainIntent(this))
        finish()
    }
}
