// Stand-in for Realm Java's io.realm.Sort (Realm needs native code; see RealmStore).
package io.realm;

/**
 * Lacks Realm's getValue() (true for ASCENDING, false for DESCENDING).
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
