/*
 * Builds a ReceiptVerifier from six scope lookups covering AppConfig, AppApi, UserInteractor,
 * CorePreferences and BanState.
 */
package jp.bralevio.android.core.di

import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.ban.BanState
import jp.bralevio.android.core.chat2.ReceiptVerifier
import jp.bralevio.android.core.chat2.UserInteractor
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SessionRepositoryDefinition : Function2<Scope, DefinitionParameters, ReceiptVerifier> {

    override fun invoke(scope: Scope, params: DefinitionParameters): ReceiptVerifier {
        // The six arguments are positional and must follow the ReceiptVerifier constructor.
        // Because UserInteractor is resolved here, a UserInteractor definition must exist before
        // any ReceiptVerifier can be created.
        val sessionRepository = ReceiptVerifier(
            scope.get<AppConfig>(),
            scope.get<AppApi>(),
            scope.get<UserInteractor>(),
            scope.get<CorePreferences>(),
            scope.get<BanState>(),
            scope.get<AppConfig>()
        )
        return sessionRepository
    }
}
