/*
 * Builds the FcmNotifier by resolving its eight collaborators from the Koin scope by type. These
 * include two separate view configs, the chat and user interactors and CorePreferences. Definition
 * parameters are ignored.
 */
package jp.bralevio.android.core.di

import jp.bralevio.android.core.fcm.FcmNotifier
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FcmServiceFactory : Function2<Scope, DefinitionParameters, FcmNotifier> {
    override fun invoke(scope: Scope, params: DefinitionParameters) =
        FcmNotifier(
            appContext = scope.get(),
            commonViewConfig = scope.get(),
            chatViewConfig = scope.get(),
            chatInteractor = scope.get(),
            userInteractor = scope.get(),
            intents = scope.get(),
            corePreferences = scope.get(),
            featureConfig = scope.get(),
        )
}
