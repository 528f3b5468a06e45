// Stand-in for Realm Java's io.realm.RealmList (Realm needs native code; see RealmStore): a plain
// list; the elements of a managed object's list are managed objects.
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Has no managed mode or change listeners, unlike Realm's list.
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        super(Arrays.asList(objects));
    }
}
