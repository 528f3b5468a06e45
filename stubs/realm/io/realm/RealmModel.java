// Stand-in for Realm Java's io.realm.RealmModel (Realm needs native code; see RealmStore): the
// marker interface of model classes.
package io.realm;

public interface RealmModel {
}
