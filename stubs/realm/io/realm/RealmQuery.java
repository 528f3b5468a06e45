// Stand-in for Realm Java's io.realm.RealmQuery (Realm needs native code; see RealmStore):
// conditions on the fields of one model class, then sorts and limits in the order called.
package io.realm;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Offers only equalTo and notEqualTo for four value types, whereas Realm also has range, string
 * and grouped conditions.
 */
public class RealmQuery<E extends RealmModel> {

    /** One step after filtering: a sort or a limit. */
    interface Step {
        <T> List<T> apply(List<T> rows);
    }

    private final Realm realm;
    final Class<E> clazz;
    private final List<java.util.function.Predicate<Object>> conditions = new ArrayList<>();
    private final List<Step> steps = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    private RealmQuery(RealmQuery<E> other) {
        this(other.realm, other.clazz);
        conditions.addAll(other.conditions);
        steps.addAll(other.steps);
    }

    // ---- conditions

    private RealmQuery<E> condition(String fieldName, Object value, boolean equal) {
        java.lang.reflect.Field field = RealmStore.field(clazz, fieldName);
        conditions.add(row -> RealmStore.sameValue(RealmStore.get(field, row), value) == equal);
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return condition(fieldName, value, false);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return condition(fieldName, value, false);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Long value) {
        return condition(fieldName, value, false);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return condition(fieldName, value, false);
    }

    // ---- sort and limit

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        java.lang.reflect.Field field = RealmStore.field(clazz, fieldName);
        Comparator<Object> ascending = (a, b) -> RealmStore.compareValues(RealmStore.get(field, a), RealmStore.get(field, b));
        Comparator<Object> order = sortOrder == Sort.DESCENDING ? ascending.reversed() : ascending;
        steps.add(new Step() {
            @Override
            public <T> List<T> apply(List<T> rows) {
                List<T> sorted = new ArrayList<>(rows);
                Collections.sort(sorted, order);
                return sorted;
            }
        });
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        if (limit < 1) {
            throw new IllegalArgumentException("Only positive numbers above 0 are allowed. Yours was: " + limit);
        }
        steps.add(new Step() {
            @Override
            public <T> List<T> apply(List<T> rows) {
                return rows.size() <= limit ? rows : new ArrayList<>(rows.subList(0, (int) limit));
            }
        });
        return this;
    }

    // ---- results

    /** The managed objects matching now, in order. */
    List<E> evaluate() {
        realm.checkOpen();
        List<E> rows = realm.store.select(clazz, row -> {
            for (java.util.function.Predicate<Object> condition : conditions) {
                if (!condition.test(row)) {
                    return false;
                }
            }
            return true;
        });
        for (Step step : steps) {
            rows = step.apply(rows);
        }
        return rows;
    }

    public long count() {
        return evaluate().size();
    }

    public E findFirst() {
        List<E> rows = evaluate();
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * allowQueriesOnUiThread is ignored here, while Realm throws on the UI thread when it is
     * false.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, new RealmQuery<>(this), true);
    }

    /** Results that load on this thread's looper after the call returns; listeners hear of the load. */
    public RealmResults<E> findAllAsync() {
        realm.checkOpen();
        if (Looper.myLooper() == null) {
            throw new IllegalStateException("Async query cannot be created on current thread. Realm cannot be automatically updated on a thread without a looper.");
        }
        RealmResults<E> results = new RealmResults<>(realm, new RealmQuery<>(this), false);
        results.scheduleLoad();
        return results;
    }

    /** A copy of this query with a sort step added. */
    RealmQuery<E> sorted(String fieldName, Sort sortOrder) {
        return new RealmQuery<>(this).sort(fieldName, sortOrder);
    }
}
