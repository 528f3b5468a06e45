// Stand-in for Realm Java's io.realm.RealmObject (Realm needs native code; see RealmStore): the
// base class of the project's models. An instance is "managed" while it is stored in a Realm.
package io.realm;

/**
 * Lacks the Realm class's isValid, isManaged and per-object change listeners.
 */
public abstract class RealmObject implements RealmModel {

    /** The database holding this object; null while unmanaged or after deletion. */
    transient RealmStore store;

    public RealmObject() {
    }

    /** Deletes this managed object from its Realm; needs a write transaction. */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        }
        store.checkInWrite();
        store.delete(java.util.Collections.<RealmObject>singletonList(this));
    }
}
