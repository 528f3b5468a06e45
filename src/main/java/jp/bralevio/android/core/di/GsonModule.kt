package jp.bralevio.android.core.di

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import io.realm.RealmObject
import jp.bralevio.android.core.api.EnumSerializer
import jp.bralevio.android.core.model.ApiEnum
import k.b.b.h.a

object GsonModule {
    fun defineModule(module: a) {
        module.a.a(k.b.b.e.a(
            module.b,
            Gson::class,
            null,
            GsonFactory,
            k.b.b.e.e_2.Single,
            emptyList(),
            module.e(false, false)
        ))
    }

    object GsonFactory : (k.b.b.l.a, k.b.b.i.a) -> Gson {
        override fun invoke(scope: k.b.b.l.a, params: k.b.b.i.a): Gson {
            // A hierarchy adapter applies to ApiEnum and every subtype, so all API enums go
            // through EnumSerializer.
            return GsonBuilder()
                .registerTypeHierarchyAdapter(
                    ApiEnum::class.java,
                    EnumSerializer()
                )
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .setExclusionStrategies(RealmExclusionStrategy())
                .create()
        }

        // Leaves out fields that Realm's base class declares
        class RealmExclusionStrategy : ExclusionStrategy {
            /**
             * Only fields declared on RealmObject itself are skipped; fields of its subclasses are
             * still serialized.
             */
            override fun shouldSkipField(f: FieldAttributes): Boolean {
                return f.declaringClass == RealmObject::class.java
            }

            /**
             * No whole class is excluded.
             */
            override fun shouldSkipClass(clazz: Class<*>): Boolean {
                return false
            }
        }
    }
}
