// Stand-in for Realm Java's io.realm.RealmObjectSchema (Realm needs native code): the fields of
// one class in a RealmSchema (see DynamicRealm).
package io.realm;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class RealmObjectSchema {

    /** A field: its value type (a Java class, or the linked class's schema) and attributes. */
    static final class FieldInfo {
        final Class<?> type;
        final RealmObjectSchema linkedClass;
        final Set<FieldAttribute> attributes;

        FieldInfo(Class<?> type, RealmObjectSchema linkedClass, Set<FieldAttribute> attributes) {
            this.type = type;
            this.linkedClass = linkedClass;
            this.attributes = attributes;
        }
    }

    String className;
    private final Map<String, FieldInfo> fields = new LinkedHashMap<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public boolean hasField(String fieldName) {
        return fields.containsKey(fieldName);
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        checkNewField(fieldName);
        Set<FieldAttribute> set = EnumSet.noneOf(FieldAttribute.class);
        set.addAll(Arrays.asList(attributes));
        if (set.contains(FieldAttribute.PRIMARY_KEY)) {
            for (FieldInfo info : fields.values()) {
                if (info.attributes.contains(FieldAttribute.PRIMARY_KEY)) {
                    throw new IllegalStateException("A primary key is already defined in " + className);
                }
            }
        }
        // The field type is not checked here, whereas Realm rejects a class it cannot store.
        fields.put(fieldName, new FieldInfo(fieldType, null, set));
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        checkNewField(fieldName);
        fields.put(fieldName, new FieldInfo(null, objectSchema, EnumSet.noneOf(FieldAttribute.class)));
        return this;
    }

    private void checkNewField(String fieldName) {
        if (fields.containsKey(fieldName)) {
            throw new IllegalArgumentException("Field already exists in '" + className + "': " + fieldName);
        }
    }
}
