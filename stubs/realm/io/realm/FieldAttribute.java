// Stand-in for Realm Java's io.realm.FieldAttribute (Realm needs native code; see RealmSchema).
package io.realm;

public enum FieldAttribute {
    INDEXED,
    PRIMARY_KEY,
    REQUIRED
}
