package jp.bralevio.android.core.di

import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.chat2.UserInteractor
import jp.bralevio.android.core.matchcall2.MatchCallManager
import k.b.b.h.a

object RepositoryModule {
    fun defineModule(module: a) {
        // Registered as Single, so every request for MatchCallManager gets the one instance built
        // by ApiRepositoryDefinition.
        module.a.a(k.b.b.e.a(
            module.b,
            MatchCallManager::class,
            null,
            ApiRepositoryDefinition,
            k.b.b.e.e_2.Single,
            emptyList(),
            module.e(false, false)
        ))
    }

    /**
     * Needs AppApi and UserInteractor, neither of which this module defines.
     */
    object ApiRepositoryDefinition : (k.b.b.l.a, k.b.b.i.a) -> MatchCallManager {
        override fun invoke(scope: k.b.b.l.a, params: k.b.b.i.a): MatchCallManager {
            return MatchCallManager(
                scope.g(AppApi::class, null, null),
                scope.g(UserInteractor::class, null, null)
            )
        }
    }
}
