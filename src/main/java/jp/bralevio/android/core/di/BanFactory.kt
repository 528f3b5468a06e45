/*
 * Supplies a new BanState with no dependencies; neither the scope nor the definition parameters
 * are used.
 */
package jp.bralevio.android.core.di

import jp.bralevio.android.core.ban.BanState
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object BanFactory : Function2<Scope, DefinitionParameters, BanState> {
    override fun invoke(scope: Scope, params: DefinitionParameters) = BanState()
}
