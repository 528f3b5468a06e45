package jp.bralevio.android.core.di

import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.call.CallRepository
import jp.bralevio.android.core.call.ConferenceCallManager
import jp.bralevio.android.core.call.GroupCallManager
import jp.bralevio.android.core.call.ValueSlot
import jp.bralevio.android.core.matchcall.MatchCallManager
import app.call.CallController
import app.call.RoomScreen
import app.call.RtcChannel
import org.koin.core.module.Module

internal object CallModule {
    fun declareBindings(m: Module) = m.run {
        single { ValueSlot(get()) }

        single { CallRepository(get()) }
        single { ConferenceCallManager(get()) }
        single { MatchCallManager(get()) }
        single { GroupCallManager(get()) }
        single {
            // Arguments are positional, so each one must keep its slot; the three { false } slots
            // always supply false and are never backed by preferences.
            val preferences = get<CorePreferences>()
            // Call settings are read from and written back to the preferences
            CallController(
                get(),
                preferences::callMicMuted,
                { false },
                preferences::callSpeakerOn,
                preferences::callVideoEnabled,
                { false },
                { false },
                preferences::callBeautyEnabled,
                preferences::callNoiseSuppression,
                preferences::callVolume,
            )
        }
        // Registered only under RoomScreen, so asking Koin for RtcChannel directly will not
        // resolve this instance.
        single<RoomScreen> {
            RtcChannel(context = get(), agoraAppId = get<AppConfig>().agoraAppId)
        }
    }
}
