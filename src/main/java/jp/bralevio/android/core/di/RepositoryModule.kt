/*
 * Registers one MatchCallManager for the container, built from an AppApi and a UserInteractor that
 * other modules must provide.
 */
package jp.bralevio.android.core.di

import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.matchcall2.MatchCallManager
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object RepositoryModule {
    fun defineModule(module: Module) {
        // No params are read, so a plain get() returns the shared instance.
        module.single<MatchCallManager>(definition = ApiRepositoryDefinition)
    }

    object ApiRepositoryDefinition : (Scope, DefinitionParameters) -> MatchCallManager {
        override fun invoke(scope: Scope, params: DefinitionParameters): MatchCallManager {
            return MatchCallManager(
                scope.get<AppApi>(),
                scope.get<UserInteractor>()
            )
        }
    }
}
