/*
 * Creates the OutdatedOsDialogController, filling its two positional constructor arguments from
 * the scope, each resolved by its parameter type.
 */
package jp.bralevio.android.core.di

import jp.bralevio.android.core.common.OutdatedOsDialogController
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object CommonServiceFactory : Function2<Scope, DefinitionParameters, OutdatedOsDialogController> {
    override fun invoke(scope: Scope, params: DefinitionParameters) =
        OutdatedOsDialogController(scope.get(), scope.get())
}
