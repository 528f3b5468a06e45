// Stand-in for Realm Java's io.realm.RealmResults (Realm needs native code; see RealmStore): the
// managed objects a query matched. With change listeners it follows the database: after each
// commit that changes what the query matches (or the matched objects' fields), it reloads and
// calls the listeners on the looper of the thread that added them.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {

    private final Realm realm;
    private final RealmQuery<E> query;
    /**
     * Changes only through load or a listener's reload, so results without listeners keep the rows
     * first loaded, whereas Realm's results update live on looper threads.
     */
    private volatile List<E> rows = Collections.emptyList();
    private volatile boolean loaded;
    private List<Object> state;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private Handler handler;

    RealmResults(Realm realm, RealmQuery<E> query, boolean loadNow) {
        this.realm = realm;
        this.query = query;
        if (loadNow) {
            load();
        }
    }

    private void load() {
        List<E> newRows = query.evaluate();
        state = realm.store.stateOf(newRows);
        rows = newRows;
        loaded = true;
    }

    private Handler handler() {
        if (handler == null) {
            Looper looper = Looper.myLooper();
            if (looper == null) {
                throw new IllegalStateException("Listeners cannot be used on current thread.");
            }
            handler = new Handler(looper);
        }
        return handler;
    }

    /** Loads on this thread's looper and tells the listeners (the first result of findAllAsync). */
    void scheduleLoad() {
        handler().post(() -> {
            if (realm.isClosed()) {
                return;
            }
            load();
            for (RealmChangeListener<RealmResults<E>> listener : listeners) {
                listener.onChange(this);
            }
        });
    }

    /** Called by the store after a commit, on any thread. */
    void onCommit() {
        Handler h = handler;
        if (h == null) {
            return;
        }
        h.post(() -> {
            if (realm.isClosed() || listeners.isEmpty() || !loaded) {
                return;
            }
            List<E> newRows = query.evaluate();
            List<Object> newState = realm.store.stateOf(newRows);
            if (newState.equals(state)) {
                return;
            }
            state = newState;
            rows = newRows;
            for (RealmChangeListener<RealmResults<E>> listener : listeners) {
                listener.onChange(this);
            }
        });
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        realm.checkOpen();
        handler();
        if (listeners.isEmpty()) {
            realm.store.watch(this);
            realm.watchedResults.add(this);
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        listeners.remove(listener);
        if (listeners.isEmpty()) {
            realm.store.unwatch(this);
            realm.watchedResults.remove(this);
        }
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        realm.store.unwatch(this);
        realm.watchedResults.remove(this);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return new RealmResults<>(realm, query.sorted(fieldName, sortOrder), true);
    }

    /** Deletes the matched objects; needs a write transaction. */
    public boolean deleteAllFromRealm() {
        realm.checkOpen();
        realm.store.checkInWrite();
        // Deletes the rows as last loaded, which can predate recent commits, whereas Realm's live
        // results would include those commits.
        List<E> current = rows;
        if (current.isEmpty()) {
            return false;
        }
        List<RealmObject> objects = new ArrayList<>();
        for (E row : current) {
            objects.add((RealmObject) row);
        }
        realm.store.delete(objects);
        rows = Collections.emptyList();
        return true;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }
}
