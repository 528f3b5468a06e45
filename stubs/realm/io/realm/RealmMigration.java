// Stand-in for Realm Java's io.realm.RealmMigration (Realm needs native code; see RealmSchema).
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
