// The in-memory database behind the io.realm stand-in (Realm Java needs native code, so it can't
// run here). Not a Realm class. One store per database path (the context's files dir plus the
// configuration's name), living as long as the process; it starts empty at the configured schema
// version, so migrations never run. Tables hold the managed objects of each model class; the
// persisted fields are a model's non-static, non-transient fields without @Ignore. Objects are
// keyed by their @PrimaryKey field, else by their `id` field: copyToRealmOrUpdate/insertOrUpdate
// update the stored object with that key in place. Linked objects are stored in their own tables;
// deleting an object clears the links to it. A write transaction holds the store's lock (other
// threads' reads and writes wait for it) and is undone in full when cancelled.
package io.realm;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    static synchronized RealmStore forPath(String path) {
        return STORES.computeIfAbsent(path, p -> new RealmStore());
    }

    private final ReentrantLock lock = new ReentrantLock();
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    private final List<RealmResults<?>> watched = new CopyOnWriteArrayList<>();
    /** Set while a write transaction is open (by the thread holding the lock). */
    private Undo undo;

    // ---- transactions

    void begin() {
        if (lock.isHeldByCurrentThread() && undo != null) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        lock.lock();
        undo = new Undo();
    }

    /** Ends the transaction; results with listeners then compare their state with the database's. */
    void commit() {
        undo = null;
        lock.unlock();
        for (RealmResults<?> results : watched) {
            results.onCommit();
        }
    }

    void cancel() {
        undo.restore();
        undo = null;
        lock.unlock();
    }

    void checkInWrite() {
        if (!lock.isHeldByCurrentThread() || undo == null) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    void watch(RealmResults<?> results) {
        watched.add(results);
    }

    void unwatch(RealmResults<?> results) {
        watched.remove(results);
    }

    // ---- reads

    <E> List<E> select(Class<E> clazz, Predicate<Object> filter) {
        // Waits for an open write transaction on another thread, whereas Realm readers never block
        // on writers.
        lock.lock();
        try {
            List<E> rows = new ArrayList<>();
            for (RealmObject row : table(clazz)) {
                if (filter.test(row)) {
                    rows.add(clazz.cast(row));
                }
            }
            return rows;
        } finally {
            lock.unlock();
        }
    }

    /** What a listener compares: the rows, their fields and the fields of linked objects. */
    List<Object> stateOf(List<?> rows) {
        lock.lock();
        try {
            List<Object> state = new ArrayList<>();
            IdentityHashMap<Object, Boolean> seen = new IdentityHashMap<>();
            for (Object row : rows) {
                addState(row, state, seen);
            }
            return state;
        } finally {
            lock.unlock();
        }
    }

    private void addState(Object value, List<Object> state, IdentityHashMap<Object, Boolean> seen) {
        if (value instanceof RealmObject) {
            state.add(new Ref(value));
            if (seen.put(value, Boolean.TRUE) != null) {
                return;
            }
            state.add(((RealmObject) value).store == this);
            for (Field field : fields(value.getClass())) {
                addState(get(field, value), state, seen);
            }
        } else if (value instanceof RealmList) {
            state.add("[");
            for (Object element : (RealmList<?>) value) {
                addState(element, state, seen);
            }
            state.add("]");
        } else {
            state.add(value);
        }
    }

    /** Identity of an object inside a state list. */
    private static final class Ref {
        private final Object object;

        Ref(Object object) {
            this.object = object;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Ref && ((Ref) other).object == object;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(object);
        }
    }

    // ---- writes

    @SuppressWarnings("unchecked")
    <E extends RealmModel> E copyToStore(E object, boolean update, IdentityHashMap<Object, Object> done) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        RealmObject source = asObject(object);
        if (source.store == this) {
            return object;
        }
        Object copied = done.get(source);
        if (copied != null) {
            return (E) copied;
        }
        Class<?> clazz = source.getClass();
        List<RealmObject> table = table(clazz);
        RealmObject target = null;
        Field key = keyField(clazz);
        if (key != null) {
            Object keyValue = get(key, source);
            for (RealmObject row : table) {
                if (sameValue(get(key, row), keyValue)) {
                    target = row;
                    break;
                }
            }
            if (target != null && !update) {
                throw new IllegalArgumentException("Primary key value already exists: " + keyValue + " ('" + clazz.getSimpleName() + "')");
            }
        }
        boolean isNew = target == null;
        if (isNew) {
            target = newInstance(clazz);
        }
        done.put(source, target);
        for (Field field : fields(clazz)) {
            set(field, target, managedValue(get(field, source), update, done));
        }
        if (isNew) {
            target.store = this;
            table.add(target);
        }
        return (E) target;
    }

    private Object managedValue(Object value, boolean update, IdentityHashMap<Object, Object> done) {
        if (value instanceof RealmModel) {
            return copyToStore((RealmModel) value, update, done);
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<?>) value) {
                list.add(managedValue(element, update, done));
            }
            return list;
        }
        return value;
    }

    void delete(Collection<RealmObject> objects) {
        checkInWrite();
        Set<Object> dead = Collections.newSetFromMap(new IdentityHashMap<>());
        for (RealmObject object : objects) {
            if (object.store == this) {
                dead.add(object);
            }
        }
        if (dead.isEmpty()) {
            return;
        }
        for (List<RealmObject> table : tables.values()) {
            table.removeIf(dead::contains);
        }
        for (Object object : dead) {
            ((RealmObject) object).store = null;
        }
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject row : table) {
                for (Field field : fields(row.getClass())) {
                    Object value = get(field, row);
                    if (value != null && dead.contains(value)) {
                        set(field, row, null);
                    } else if (value instanceof RealmList) {
                        ((RealmList<?>) value).removeIf(dead::contains);
                    }
                }
            }
        }
    }

    void deleteAll(Class<?> clazz) {
        delete(new ArrayList<>(table(clazz)));
    }

    // ---- detached copies

    @SuppressWarnings("unchecked")
    <E extends RealmModel> E copyFromStore(E object, IdentityHashMap<Object, Object> done) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        if (asObject(object).store != this) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        lock.lock();
        try {
            return (E) detached(object, done);
        } finally {
            lock.unlock();
        }
    }

    private Object detached(Object value, IdentityHashMap<Object, Object> done) {
        if (value instanceof RealmObject) {
            Object copied = done.get(value);
            if (copied != null) {
                return copied;
            }
            RealmObject copy = newInstance(value.getClass());
            done.put(value, copy);
            for (Field field : fields(value.getClass())) {
                set(field, copy, detached(get(field, value), done));
            }
            return copy;
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<?>) value) {
                list.add(detached(element, done));
            }
            return list;
        }
        return value;
    }

    // ---- undo of a cancelled write transaction

    private final class Undo {
        private final Map<Class<?>, List<RealmObject>> savedTables = new HashMap<>();
        private final IdentityHashMap<RealmObject, Object[]> savedValues = new IdentityHashMap<>();
        private final IdentityHashMap<RealmList<Object>, List<Object>> savedLists = new IdentityHashMap<>();

        @SuppressWarnings("unchecked")
        Undo() {
            for (Map.Entry<Class<?>, List<RealmObject>> entry : tables.entrySet()) {
                savedTables.put(entry.getKey(), new ArrayList<>(entry.getValue()));
                for (RealmObject row : entry.getValue()) {
                    List<Field> fields = fields(row.getClass());
                    Object[] values = new Object[fields.size()];
                    for (int i = 0; i < values.length; i++) {
                        values[i] = get(fields.get(i), row);
                        if (values[i] instanceof RealmList) {
                            savedLists.put((RealmList<Object>) values[i], new ArrayList<>((RealmList<Object>) values[i]));
                        }
                    }
                    savedValues.put(row, values);
                }
            }
        }

        void restore() {
            for (List<RealmObject> table : tables.values()) {
                for (RealmObject row : table) {
                    if (!savedValues.containsKey(row)) {
                        row.store = null;
                    }
                }
            }
            tables.clear();
            tables.putAll(savedTables);
            for (Map.Entry<RealmObject, Object[]> entry : savedValues.entrySet()) {
                RealmObject row = entry.getKey();
                List<Field> fields = fields(row.getClass());
                for (int i = 0; i < fields.size(); i++) {
                    set(fields.get(i), row, entry.getValue()[i]);
                }
                row.store = RealmStore.this;
            }
            for (Map.Entry<RealmList<Object>, List<Object>> entry : savedLists.entrySet()) {
                entry.getKey().clear();
                entry.getKey().addAll(entry.getValue());
            }
        }
    }

    // ---- reflection over model classes

    private List<RealmObject> table(Class<?> clazz) {
        return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    private static RealmObject asObject(RealmModel object) {
        if (!(object instanceof RealmObject)) {
            throw new IllegalArgumentException("Not a RealmObject: " + object.getClass().getName());
        }
        return (RealmObject) object;
    }

    static List<Field> fields(Class<?> clazz) {
        return FIELDS.computeIfAbsent(clazz, c -> {
            List<Field> fields = new ArrayList<>();
            for (Class<?> k = c; k != null && k != RealmObject.class && k != Object.class; k = k.getSuperclass()) {
                for (Field field : k.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || field.isAnnotationPresent(Ignore.class)) {
                        continue;
                    }
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
            return Collections.unmodifiableList(fields);
        });
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + clazz.getSimpleName());
    }

    private static Field keyField(Class<?> clazz) {
        Field id = null;
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
            if (field.getName().equals("id")) {
                id = field;
            }
        }
        return id;
    }

    private static RealmObject newInstance(Class<?> clazz) {
        try {
            Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return (RealmObject) constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("A model class needs a constructor without arguments: " + clazz.getName(), e);
        }
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean sameValue(Object actual, Object expected) {
        if (actual == null || expected == null) {
            return actual == expected;
        }
        if (isInteger(actual) && isInteger(expected)) {
            return ((Number) actual).longValue() == ((Number) expected).longValue();
        }
        return actual.equals(expected);
    }

    private static boolean isInteger(Object value) {
        return value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (isInteger(a) && isInteger(b)) {
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return ((Comparable) a).compareTo(b);
    }
}
