/*
 * Builds an IdCardCheckPolicy from AppConfig, FeatureConfig, CorePreferences, the Realm-typed
 * LocalDataSource and UserInteractor, all resolved from the Koin scope.
 */
package jp.bralevio.android.core.di

import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.chat2.IdCardCheckPolicy
import jp.bralevio.android.core.chat2.UserInteractor
import io.realm.RealmObject
import jp.bralevio.android.core.store.LocalDataSource
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object SettingsRepositoryDefinition : Function2<Scope, DefinitionParameters, IdCardCheckPolicy> {

    override fun invoke(scope: Scope, params: DefinitionParameters): IdCardCheckPolicy {
        // LocalDataSource is requested as LocalDataSource<RealmObject>, but Koin matches on the
        // erased class, so the type argument is not checked at lookup.
        val settingRepository = IdCardCheckPolicy(
            scope.get<AppConfig>(),
            scope.get<FeatureConfig>(),
            scope.get<CorePreferences>(),
            scope.get<LocalDataSource<RealmObject>>(),
            scope.get<UserInteractor>()
        )
        return settingRepository
    }
}
