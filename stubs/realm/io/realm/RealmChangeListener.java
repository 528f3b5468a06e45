// Stand-in for Realm Java's io.realm.RealmChangeListener (Realm needs native code; see
// RealmStore): called on the registering thread's looper after a commit changed the results.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
