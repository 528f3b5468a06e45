/*
 * Registers call services in a Koin module as seven singles, each built lazily on first request
 * and then shared by every consumer. The private factory objects are two-argument functions of
 * scope and parameters, which Koin accepts as definitions. Each one pulls its collaborators from
 * the scope by their declared parameter types and ignores the parameters. A collaborator with no
 * binding in any loaded module fails only when the service needing it is first resolved.
 */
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
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CallModule : (Module) -> Unit {
    override fun invoke(module: Module) {
        module.apply {
            single(definition = CallStateFactory)
            single(definition = CallRepositoryFactory)
            single(definition = CallManagerFactory)
            single(definition = MatchCallManagerFactory)
            single(definition = CallServiceFactory)
            single(definition = CallAudioSettingsFactory)
            // Bound under the RoomScreen interface, so consumers must ask for RoomScreen; a
            // request for RtcChannel itself finds no definition. The Agora app id is read from
            // AppConfig when the channel is first built.
            single<RoomScreen> {
                RtcChannel(context = get(), agoraAppId = get<AppConfig>().agoraAppId)
            }
        }
    }

    // Call States
    private object CallStateFactory : (Scope, DefinitionParameters) -> ValueSlot {
        /**
         * Because this is a single, every component that asks for a ValueSlot shares this one
         * instance for the life of the container.
         */
        override fun invoke(scope: Scope, it: DefinitionParameters): ValueSlot = ValueSlot()
    }

    // Call Repository
    private object CallRepositoryFactory : (Scope, DefinitionParameters) -> CallRepository {
        override fun invoke(scope: Scope, it: DefinitionParameters): CallRepository = CallRepository(
            api = scope.get(),
            dataStore = scope.get(),
        )
    }

    // Conference Call Manager
    private object CallManagerFactory : (Scope, DefinitionParameters) -> ConferenceCallManager {
        /**
         * All ten collaborators, such as the notification creator and feature config, must be
         * bound in some loaded module before this manager is first requested.
         */
        override fun invoke(scope: Scope, it: DefinitionParameters): ConferenceCallManager {
            return ConferenceCallManager(
                engine = scope.get(),
                context = scope.get(),
                api = scope.get(),
                dataStore = scope.get(),
                callSession = scope.get(),
                analytics = scope.get(),
                notificationCreator = scope.get(),
                userInteractor = scope.get(),
                corePreferences = scope.get(),
                featureConfig = scope.get()
            )
        }
    }

    // MatchCall Manager
    private object MatchCallManagerFactory : (Scope, DefinitionParameters) -> MatchCallManager {
        override fun invoke(
            scope: Scope,
            it: DefinitionParameters,
        ): MatchCallManager = MatchCallManager(
            engine = scope.get(),
            context = scope.get(),
            api = scope.get(),
            notificationCreator = scope.get(),
            callSession = scope.get(),
            analytics = scope.get(),
            userInteractor = scope.get(),
            corePreferences = scope.get(),
        )
    }

    // Group Call Manager, starts observing conference updates once created
    private object CallServiceFactory : (Scope, DefinitionParameters) -> GroupCallManager {
        override fun invoke(
            scope: Scope,
            it: DefinitionParameters,
        ): GroupCallManager {
            return GroupCallManager(
                engine = scope.get(),
                dataStore = scope.get(),
                userInteractor = scope.get(),
                call = scope.get(),
                api = scope.get(),
                appAnalytics = scope.get(),
                callInteractor = scope.get(),
                context = scope.get(),
                corePreferences = scope.get()
            ).apply {
                // Observation begins as soon as the manager is constructed. Since this single is
                // lazy, that happens on the first request, not at app start, so anything that
                // relies on conference updates must resolve GroupCallManager first.
                observeConferenceUpdates()
            }
        }
    }

    // Volume and microphone / speaker settings, backed by CorePreferences or the group call states
    private object CallAudioSettingsFactory : (Scope, DefinitionParameters) -> CallController {
        override fun invoke(scope: Scope, it: DefinitionParameters): CallController {
            // Resolved once, so every bound property reference below goes to this one preferences
            // instance.
            val preferences = scope.get<CorePreferences>()
            // Arguments are positional and several share a type, so swapping two references still
            // compiles but mixes up the settings; the order must follow CallController's
            // constructor. Passing property references lets the controller read each setting at
            // the moment of use instead of receiving a copied value.
            return CallController(
                scope.get(),
                preferences::callBgmVolumePercentage,
                ::localBgmVolumePercentage,
                preferences::callAudioInputVolumePercentage,
                preferences::callAudioOutputVolumePercentage,
                ::groupCallMicrophoneOn,
                ::groupCallSpeakerOn,
                preferences::isPrivateCallMicrophoneOn,
                preferences::isPrivateCallSpeakerOn,
                preferences::isCallNoiseCancellingOn
            )
        }
    }
}
