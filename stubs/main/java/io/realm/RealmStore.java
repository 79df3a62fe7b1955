// Stand-in for Realm Java (io.realm): in-memory store shared by every Realm of one configuration (objects by class and primary key, write lock, change listeners).
package io.realm;

import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();
    private static final Map<Class<?>, Field[]> PRIMARY_KEYS = new ConcurrentHashMap<>();
    // How far listeners look through links when deciding whether something changed.
    private static final int DEPTH = 2;

    final RealmConfiguration configuration;
    private final ReentrantLock writeLock = new ReentrantLock();
    private final Map<Class<?>, LinkedHashMap<Object, RealmObject>> tables = new HashMap<>();
    private final List<Registration> registrations = new CopyOnWriteArrayList<>();
    // Bumped on every write; live results re-run their query when it moved.
    volatile long version;
    // The version the main thread's results show. As with a Realm on a looper thread, another thread's commit
    // reaches them only when the looper gets to it, so a list does not change under a RecyclerView's layout.
    private volatile long mainVersion;
    private volatile long committedVersion;

    long visibleVersion() {
        Looper main = Looper.getMainLooper();
        // Only the main thread lags: any other thread reads the newest version at once, whereas
        // Realm moves a background looper thread forward on its looper's next turn and a thread
        // without a looper only on refresh or a new write transaction.
        if (main == null || !main.isCurrentThread() || writeLock.isHeldByCurrentThread()) return version;
        return mainVersion;
    }

    /**
     * The main thread catches up with the commits: at once on its own thread, else when its looper runs. It takes in the
     * newest commit, as does a listener's delivery there, since listeners coalesce the notifications of commits between.
     */
    void publish() {
        Looper main = Looper.getMainLooper();
        if (main == null || main.isCurrentThread()) {
            mainVersion = Math.max(mainVersion, committedVersion);
        } else {
            new Handler(main).post(() -> mainVersion = Math.max(mainVersion, committedVersion));
        }
    }

    private RealmStore(RealmConfiguration configuration) {
        this.configuration = configuration;
    }

    static synchronized RealmStore forConfiguration(RealmConfiguration configuration) {
        // The store is looked up by file name alone, so a configuration with another schema
        // version or migration gets the existing store; Realm refuses to open one file with two
        // differing configurations.
        RealmStore store = STORES.get(configuration.getRealmFileName());
        if (store == null) {
            store = new RealmStore(configuration);
            STORES.put(configuration.getRealmFileName(), store);
        }
        return store;
    }

    // region fields
    static List<Field> fields(Class<?> type) {
        List<Field> result = FIELDS.get(type);
        if (result != null) return result;
        result = new ArrayList<>();
        for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                f.setAccessible(true);
                result.add(f);
            }
        }
        FIELDS.put(type, result);
        return result;
    }

    static Field field(Class<?> type, String name) {
        for (Field f : fields(type)) {
            if (f.getName().equals(name)) return f;
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + type.getSimpleName() + "'.");
    }

    static Field primaryKey(Class<?> type) {
        Field[] pk = PRIMARY_KEYS.get(type);
        if (pk == null) {
            pk = new Field[1];
            for (Field f : fields(type)) {
                if (f.isAnnotationPresent(PrimaryKey.class)) pk[0] = f;
            }
            PRIMARY_KEYS.put(type, pk);
        }
        return pk[0];
    }

    static Object get(Field f, Object o) {
        try {
            return f.get(o);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Field f, Object o, Object value) {
        try {
            f.set(o, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static <E> E newInstance(Class<E> type) {
        try {
            Constructor<E> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Could not create an instance of " + type.getName(), e);
        }
    }
    // endregion

    // region transactions
    boolean isInTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void begin() {
        if (writeLock.isHeldByCurrentThread()) throw new IllegalStateException("The Realm is already in a write transaction.");
        writeLock.lock();
    }

    void commit() {
        if (!writeLock.isHeldByCurrentThread()) throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        try {
            normalize();
            committedVersion = ++version;
        } finally {
            writeLock.unlock();
        }
        publish();
        notifyListeners();
    }

    void cancel() {
        if (!writeLock.isHeldByCurrentThread()) throw new IllegalStateException("Can't cancel a non-existing write transaction");
        // Nothing done in the transaction is undone: stored objects were changed in place and keep
        // those changes, whereas Realm's cancelTransaction discards every change made since
        // beginTransaction.
        committedVersion = ++version;
        writeLock.unlock();
        publish();
    }

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
    }
    // endregion

    // region reads and writes
    private LinkedHashMap<Object, RealmObject> table(Class<?> type) {
        LinkedHashMap<Object, RealmObject> table = tables.get(type);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(type, table);
        }
        return table;
    }

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> all(Class<E> type) {
        LinkedHashMap<Object, RealmObject> table = tables.get(type);
        return table == null ? new ArrayList<>() : new ArrayList<>((Collection<E>) table.values());
    }

    private synchronized List<RealmObject> everything() {
        List<RealmObject> result = new ArrayList<>();
        for (LinkedHashMap<Object, RealmObject> table : tables.values()) result.addAll(table.values());
        return result;
    }

    /** The stored object for a value (copied in or merged by primary key); other values unchanged. */
    Object managed(Object value, Map<Object, Object> done) {
        if (!(value instanceof RealmObject)) return value;
        RealmObject obj = (RealmObject) value;
        if (obj.store == this) {
            if (obj.deleted) throw new IllegalStateException("the object is deleted or invalidated");
            return obj;
        }
        if (obj.store != null) throw new IllegalArgumentException("Cannot copy an object that belongs to another Realm.");
        Object copied = done.get(obj);
        if (copied != null) return copied;
        Class<?> type = obj.getClass();
        Field pk = primaryKey(type);
        Object key = pk == null ? new Object() : get(pk, obj);
        // A null key is refused here and in createObject; Realm accepts null as the primary key of
        // a nullable key field such as a String or a boxed number.
        if (key == null) throw new IllegalArgumentException("Primary key value must not be null: " + type.getSimpleName());
        RealmObject target;
        synchronized (this) {
            target = table(type).get(key);
            if (target == null) {
                target = (RealmObject) newInstance(type);
                if (pk != null) set(pk, target, key);
                target.store = this;
                table(type).put(key, target);
            }
        }
        done.put(obj, target);
        for (Field f : fields(type)) {
            Object v = get(f, obj);
            if (v instanceof RealmList) {
                fill(managedList(f, target), new ArrayList<Object>((RealmList<?>) v), done);
            } else if (v == null && RealmList.class.isAssignableFrom(f.getType())) {
                managedList(f, target).items.clear();
            } else {
                Object stored = managed(v, done);
                if (!Objects.equals(get(f, target), stored)) set(f, target, stored);
            }
        }
        version++;
        return target;
    }

    @SuppressWarnings("unchecked")
    private void fill(RealmList<?> list, List<Object> values, Map<Object, Object> done) {
        List<Object> items = (List<Object>) list.items;
        items.clear();
        for (Object v : values) items.add(managed(v, done));
    }

    @SuppressWarnings("unchecked")
    private RealmList<Object> managedList(Field f, Object owner) {
        Object current = get(f, owner);
        if (current instanceof RealmList && ((RealmList<?>) current).store == this) return (RealmList<Object>) current;
        RealmList<Object> list = new RealmList<>();
        list.store = this;
        set(f, owner, list);
        return list;
    }

    <E> E createObject(Class<E> type, Object primaryKeyValue) {
        checkInTransaction();
        Field pk = primaryKey(type);
        if (pk == null) throw new IllegalArgumentException(type.getSimpleName() + " does not have a primary key.");
        if (primaryKeyValue == null) throw new IllegalArgumentException("Primary key value must not be null");
        E obj = newInstance(type);
        RealmObject target = (RealmObject) obj;
        set(pk, obj, primaryKeyValue);
        for (Field f : fields(type)) {
            if (RealmList.class.isAssignableFrom(f.getType())) managedList(f, obj).items.clear();
        }
        synchronized (this) {
            // A duplicate key throws IllegalArgumentException here, while Realm throws
            // RealmPrimaryKeyConstraintException, which is not an IllegalArgumentException.
            if (table(type).containsKey(primaryKeyValue)) {
                throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue + " .");
            }
            target.store = this;
            table(type).put(primaryKeyValue, target);
        }
        version++;
        return obj;
    }

    /** Removes objects; links to them become null and lists drop them, as in Realm. */
    void delete(Collection<?> objects) {
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        synchronized (this) {
            for (Object o : objects) {
                if (!(o instanceof RealmObject)) continue;
                RealmObject obj = (RealmObject) o;
                if (obj.store != this || obj.deleted) continue;
                LinkedHashMap<Object, RealmObject> table = table(obj.getClass());
                Field pk = primaryKey(obj.getClass());
                if (pk != null && table.get(get(pk, obj)) == obj) {
                    table.remove(get(pk, obj));
                } else {
                    table.values().remove(obj);
                }
                obj.deleted = true;
                Looper main = Looper.getMainLooper();
                if (main != null && !main.isCurrentThread()) {
                    obj.deletedElsewhere = true;
                    new Handler(main).post(() -> obj.deletedElsewhere = false);
                }
                gone.add(obj);
            }
        }
        if (gone.isEmpty()) return;
        for (RealmObject o : everything()) {
            for (Field f : fields(o.getClass())) {
                Object v = get(f, o);
                if (v instanceof RealmList) {
                    ((RealmList<?>) v).items.removeIf(gone::contains);
                } else if (v != null && gone.contains(v)) {
                    set(f, o, null);
                }
            }
        }
        version++;
    }

    void deleteAll() {
        synchronized (this) {
            for (RealmObject o : everything()) o.deleted = true;
            tables.clear();
        }
        version++;
    }

    /** Before a commit: objects and lists that code linked from stored objects are stored too, and deleted ones unlinked. */
    private void normalize() {
        // Realm copies an unmanaged object into the store as soon as it is assigned to a managed
        // object's field, and rejects such a write outside a transaction; here fields are plain
        // assignments, so the unmanaged instance stays in the field until this pass at commit, and
        // a write outside a transaction goes unchecked.
        Map<Object, Object> done = new IdentityHashMap<>();
        for (RealmObject o : everything()) {
            if (o.deleted) continue;
            for (Field f : fields(o.getClass())) {
                Object v = get(f, o);
                if (v instanceof RealmObject) {
                    RealmObject linked = (RealmObject) v;
                    if (linked.store == null) set(f, o, managed(linked, done));
                    else if (linked.deleted) set(f, o, null);
                } else if (v instanceof RealmList) {
                    RealmList<?> list = (RealmList<?>) v;
                    List<Object> values = new ArrayList<Object>(list);
                    values.removeIf(e -> e instanceof RealmObject && ((RealmObject) e).deleted && ((RealmObject) e).store == this);
                    if (list.store != this) {
                        if (list.store != null) list = managedList(f, o);
                        list.store = this;
                    }
                    fill(list, values, done);
                } else if (v == null && RealmList.class.isAssignableFrom(f.getType())) {
                    managedList(f, o);
                }
            }
        }
    }

    /** An unmanaged deep copy. */
    static Object detach(Object value, Map<Object, Object> done) {
        if (value instanceof RealmObject) {
            Object copy = done.get(value);
            if (copy != null) return copy;
            copy = newInstance(value.getClass());
            done.put(value, copy);
            for (Field f : fields(value.getClass())) set(f, copy, detach(get(f, value), done));
            return copy;
        }
        if (value instanceof RealmList) {
            RealmList<Object> copy = new RealmList<>();
            for (Object e : ((RealmList<?>) value).toArray()) copy.items.add(detach(e, done));
            return copy;
        }
        return value;
    }
    // endregion

    // region listeners
    private static final class Registration {
        final Object target;
        final Object listener;
        final Handler handler;
        Object snapshot;
        boolean pending;
        boolean deletedSent;

        Registration(Object target, Object listener, Handler handler) {
            this.target = target;
            this.listener = listener;
            this.handler = handler;
        }
    }

    /** Listeners run on the looper of the thread that added them, or on the committing thread if it has none. */
    void addListener(Object target, Object listener) {
        Looper looper = Looper.myLooper();
        Registration r = new Registration(target, listener, looper == null ? null : new Handler(looper));
        r.snapshot = snapshot(target);
        registrations.add(r);
    }

    void removeListener(Object target, Object listener) {
        registrations.removeIf(r -> r.target == target && r.listener == listener);
    }

    void removeListeners(Object target) {
        registrations.removeIf(r -> r.target == target);
    }

    private void notifyListeners() {
        for (Registration r : registrations) {
            if (r.handler == null) {
                deliver(r);
                continue;
            }
            synchronized (r) {
                if (r.pending) continue;
                r.pending = true;
            }
            r.handler.post(() -> {
                synchronized (r) {
                    r.pending = false;
                }
                if (r.handler.getLooper() == Looper.getMainLooper()) publish();
                deliver(r);
            });
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver(Registration r) {
        if (!registrations.contains(r)) return;
        if (r.target instanceof OrderedRealmCollection && !((OrderedRealmCollection<?>) r.target).isValid()) return;
        if (r.target instanceof RealmObject) {
            RealmObject obj = (RealmObject) r.target;
            List<String> changed = new ArrayList<>();
            if (obj.deleted) {
                if (r.deletedSent) return;
                r.deletedSent = true;
            } else {
                Map<String, Object> before = (Map<String, Object>) r.snapshot;
                Map<String, Object> now = (Map<String, Object>) snapshot(obj);
                r.snapshot = now;
                for (Map.Entry<String, Object> e : now.entrySet()) {
                    if (!Objects.equals(before.get(e.getKey()), e.getValue())) changed.add(e.getKey());
                }
                if (changed.isEmpty()) return;
            }
            ((RealmObjectChangeListener) r.listener).onChange(obj, new ObjectChanges(changed.toArray(new String[0]), obj.deleted));
            return;
        }
        List<Object> before = (List<Object>) r.snapshot;
        List<Object> now = (List<Object>) snapshot(r.target);
        r.snapshot = now;
        OrderedCollectionChangeSet changeSet = CollectionChanges.between(before, now);
        if (changeSet != null) ((OrderedRealmCollectionChangeListener) r.listener).onChange(r.target, changeSet);
    }

    private static Object snapshot(Object target) {
        if (target instanceof RealmObject) {
            Map<String, Object> values = new LinkedHashMap<>();
            RealmObject obj = (RealmObject) target;
            for (Field f : fields(obj.getClass())) values.put(f.getName(), fingerprint(get(f, obj), DEPTH - 1));
            return values;
        }
        List<Object> rows = new ArrayList<>();
        for (Object e : (List<?>) target) rows.add(new Object[]{new Identity(e), fingerprint(e, DEPTH)});
        return rows;
    }

    /** Values that compare equal while nothing reachable within depth links changed. */
    private static Object fingerprint(Object value, int depth) {
        if (value instanceof RealmObject) {
            if (depth < 0) return new Identity(value);
            List<Object> values = new ArrayList<>();
            values.add(new Identity(value));
            values.add(((RealmObject) value).deleted);
            for (Field f : fields(value.getClass())) values.add(fingerprint(get(f, value), depth - 1));
            return values;
        }
        if (value instanceof RealmList) {
            List<Object> values = new ArrayList<>();
            for (Object e : ((RealmList<?>) value).toArray()) values.add(fingerprint(e, depth));
            return values;
        }
        return value;
    }

    private static final class Identity {
        final Object value;

        Identity(Object value) {
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Identity && ((Identity) o).value == value;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(value);
        }
    }

    private static final class ObjectChanges implements ObjectChangeSet {
        private final String[] fields;
        private final boolean deleted;

        ObjectChanges(String[] fields, boolean deleted) {
            this.fields = fields;
            this.deleted = deleted;
        }

        @Override
        public String[] getChangedFields() {
            return fields;
        }

        @Override
        public boolean isDeleted() {
            return deleted;
        }
    }

    private static final class CollectionChanges implements OrderedCollectionChangeSet {
        private final int[] insertions;

        private CollectionChanges(int[] insertions) {
            this.insertions = insertions;
        }

        /** The rows new in the second snapshot; null when no row was added, removed, moved or changed. */
        static CollectionChanges between(List<Object> before, List<Object> now) {
            Map<Object, Integer> oldIndex = new HashMap<>();
            for (int i = 0; i < before.size(); i++) oldIndex.put(((Object[]) before.get(i))[0], i);
            List<Integer> insertions = new ArrayList<>();
            boolean changed = before.size() != now.size();
            for (int i = 0; i < now.size(); i++) {
                Object[] row = (Object[]) now.get(i);
                Integer old = oldIndex.get(row[0]);
                if (old == null) {
                    insertions.add(i);
                } else if (old != i || !Objects.equals(((Object[]) before.get(old))[1], row[1])) {
                    changed = true;
                }
            }
            // Only insertions are reported: a removed, moved or changed row just makes the set
            // non-null, while Realm's change set also gives deletion and modification indexes.
            if (!changed && insertions.isEmpty()) return null;
            int[] result = new int[insertions.size()];
            for (int i = 0; i < result.length; i++) result[i] = insertions.get(i);
            return new CollectionChanges(result);
        }

        @Override
        public int[] getInsertions() {
            return insertions;
        }
    }
    // endregion
}
