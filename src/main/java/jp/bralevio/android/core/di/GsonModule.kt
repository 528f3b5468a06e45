/*
 * Provides one shared Gson for the container. Field names use lowercase with underscores,
 * Identifiable and all its subtypes are handled by EnumSerializer, and fields declared on
 * RealmObject itself are skipped.
 */
package jp.bralevio.android.core.di

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.realm.RealmObject
import jp.bralevio.android.core.api.EnumSerializer
import jp.bralevio.android.core.model.Identifiable
import org.koin.core.module.Module
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

object GsonModule {
    fun defineModule(module: Module) {
        module.single<Gson>(definition = GsonFactory)
    }

    object GsonFactory : (Scope, DefinitionParameters) -> Gson {
        /**
         * With LOWER_CASE_WITH_UNDERSCORES, a field named roomId is read and written as room_id,
         * unless the field sets its own serialized name.
         */
        override fun invoke(scope: Scope, params: DefinitionParameters): Gson {
            // A hierarchy adapter applies to Identifiable and every subtype, so all API enums go
            // through EnumSerializer.
            return GsonBuilder()
                .registerTypeHierarchyAdapter(
                    Identifiable::class.java,
                    EnumSerializer()
                )
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .setExclusionStrategies(RealmExclusionStrategy())
                .create()
        }

        // Leaves out fields that Realm's base class declares
        class RealmExclusionStrategy : ExclusionStrategy {
            override fun shouldSkipField(f: FieldAttributes): Boolean {
                // The comparison is on the exact declaring class, so fields declared in
                // RealmObject subclasses are still serialized.
                return f.declaringClass == RealmObject::class.java
            }

            /**
             * No whole class is ever excluded; filtering happens only per field.
             */
            override fun shouldSkipClass(clazz: Class<*>): Boolean {
                return false
            }
        }
    }
}
