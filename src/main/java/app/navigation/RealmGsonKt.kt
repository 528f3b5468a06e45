/*
 * Builds Gson that serializes Realm model objects without fields declared on RealmObject itself.
 */
package app.navigation

import com.google.gson.ExclusionStrategy
import com.google.gson.FieldAttributes
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import io.realm.RealmObject

fun gsonForRealm(
        convertLowercaseWithUnderscores: Boolean
) = GsonBuilder().apply {
    if (convertLowercaseWithUnderscores) {
        // For example, a field named userId becomes user_id.
        setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
    }
    setExclusionStrategies(object : ExclusionStrategy {
        override fun shouldSkipClass(clazz: Class<*>): Boolean = false
        override fun shouldSkipField(f: FieldAttributes): Boolean = f.declaringClass == RealmObject::class.java
    })
}.create()

/**
 * Builds a new Gson on each call, so callers in loops pay that cost each time.
 */
fun Any.toRealmJson(convertLowercaseWithUnderscores: Boolean = false): String =
    gsonForRealm(convertLowercaseWithUnderscores).toJson(this)
