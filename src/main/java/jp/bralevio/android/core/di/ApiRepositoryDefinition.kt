/*
 * Builds a UserInteractor for the Koin container by resolving its eleven constructor dependencies
 * from the given scope and passing them in a fixed positional order. Because the object is a plain
 * function of scope and parameters, it can be handed to a Koin single or factory declaration as
 * its definition.
 */
package jp.bralevio.android.core.di

import app.navigation.DeviceInfo
import app.verify.ui.IdentityRepository
import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.FeatureConfig
import jp.bralevio.android.core.api.AppApi
import jp.bralevio.android.core.api.CassandraApi
import jp.bralevio.android.core.chat2.ApiConfig
import jp.bralevio.android.core.chat2.PhotoUploader
import jp.bralevio.android.core.chat2.UserInteractor
import io.realm.RealmObject
import jp.bralevio.android.core.store.LocalDataSource
import jp.bralevio.features.network.CommonApi
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object ApiRepositoryDefinition : Function2<Scope, DefinitionParameters, UserInteractor> {

    /**
     * The params argument is not read, so every dependency comes from the scope. Each of the
     * eleven types must be declared in the container, or Koin's get throws when this runs.
     */
    override fun invoke(scope: Scope, params: DefinitionParameters): UserInteractor {
        // Arguments are positional and must follow the UserInteractor constructor, so reordering
        // them requires the same change there.
        val userInteractor = UserInteractor(
            scope.get<AppApi>(),
            scope.get<CassandraApi>(),
            scope.get<CommonApi>(),
            scope.get<LocalDataSource<RealmObject>>(),
            scope.get<CorePreferences>(),
            scope.get<IdentityRepository>(),
            scope.get<FeatureConfig>(),
            scope.get<AppConfig>(),
            scope.get<ApiConfig>(),
            scope.get<DeviceInfo>(),
            scope.get<PhotoUploader>()
        )
        return userInteractor
    }
}
