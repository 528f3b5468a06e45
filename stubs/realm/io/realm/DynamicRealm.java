// Stand-in for Realm Java's io.realm.DynamicRealm (Realm needs native code), as far as a
// RealmMigration uses it: access to the schema. The in-memory store (RealmStore) starts empty at
// the configured schema version in every process, so it never has an older file to migrate;
// a DynamicRealm exists only for code that builds one around a RealmSchema.
package io.realm;

public class DynamicRealm {

    private final RealmSchema schema;

    /**
     * Public here, while real DynamicRealm instances come from DynamicRealm.getInstance.
     */
    public DynamicRealm(RealmSchema schema) {
        this.schema = schema;
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
