/*
 * Registers local storage as three singles: a Realm-backed chat store, a file cache and
 * CorePreferences, each built from the application Context on first request. The Realm factory
 * must initialise Realm before building its configuration, and preferences are migrated before
 * anyone receives them.
 */
package jp.bralevio.android.core.di

import android.content.Context
import io.realm.Realm
import io.realm.RealmConfiguration
import jp.bralevio.android.core.AppConfig
import jp.bralevio.android.core.CorePreferences
import jp.bralevio.android.core.store.AppRealmMigration
import jp.bralevio.android.core.store.FileCache
import jp.bralevio.android.core.store.LocalDataSource
import jp.bralevio.android.core.store.RealmChatStore
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object StorageModule {
    fun declareBindings(m: Module) = m.run {
        // Bound only as LocalDataSource<*>, so consumers must request that type; RealmChatStore
        // itself is not resolvable.
        single<LocalDataSource<*>>(definition = RealmStoreFactory)

        single<FileCache>(definition = ContextStoreFactory)

        single<CorePreferences>(definition = PreferencesFactory)
    }

    private object RealmStoreFactory : Function2<Scope, DefinitionParameters, LocalDataSource<*>> {
        override fun invoke(scope: Scope, params: DefinitionParameters): LocalDataSource<*> {
            val context = scope.get<Context>()
            // Realm must be initialised before a RealmConfiguration.Builder can be created; moving
            // this call below the builder would throw.
            Realm.init(context)
            val appConfig = scope.get<AppConfig>()
            val config = RealmConfiguration.Builder()
                .name(appConfig.databaseName)
                .schemaVersion(11)
                .migration(AppRealmMigration())
                .allowWritesOnUiThread(true)
                .allowQueriesOnUiThread(true)
                .build()

            return RealmChatStore(config)
        }
    }

    private object PreferencesFactory : Function2<Scope, DefinitionParameters, CorePreferences> {
        override fun invoke(scope: Scope, params: DefinitionParameters): CorePreferences {
            val context = scope.get<Context>()
            // Migration runs before the instance is returned, and it runs only once per container
            // because this is a single.
            return CorePreferences(context)
                .also(CorePreferences::migrateAllVersions)
        }
    }

    private object ContextStoreFactory : Function2<Scope, DefinitionParameters, FileCache> {
        override fun invoke(scope: Scope, params: DefinitionParameters): FileCache {
            return FileCache(scope.get<Context>())
        }
    }
}
