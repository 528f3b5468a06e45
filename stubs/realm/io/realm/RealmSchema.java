// Stand-in for Realm Java's io.realm.RealmSchema (Realm needs native code): the classes of a
// schema by name, with the calls a migration makes (see DynamicRealm).
package io.realm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Only holds names and fields: creating or renaming a class here changes no stored data, unlike a
 * migration's schema in Realm.
 */
public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new LinkedHashMap<>();

    /** The class schema, or null when the schema has no class of that name. */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }

    public boolean contains(String className) {
        return classes.containsKey(className);
    }

    public RealmObjectSchema create(String className) {
        if (classes.containsKey(className)) {
            throw new IllegalArgumentException("Class already exists: " + className);
        }
        RealmObjectSchema objectSchema = new RealmObjectSchema(className);
        classes.put(className, objectSchema);
        return objectSchema;
    }

    public RealmObjectSchema rename(String oldClassName, String newClassName) {
        RealmObjectSchema objectSchema = classes.remove(oldClassName);
        if (objectSchema == null) {
            throw new IllegalArgumentException("Class does not exist: " + oldClassName);
        }
        if (classes.containsKey(newClassName)) {
            classes.put(oldClassName, objectSchema);
            throw new IllegalArgumentException("Class already exists: " + newClassName);
        }
        objectSchema.className = newClassName;
        classes.put(newClassName, objectSchema);
        return objectSchema;
    }
}
