// Stand-in for Realm Java (io.realm): in-memory replacement; per-thread, reference-counted instances over one shared store per configuration.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {
    static volatile Context applicationContext;
    private static volatile RealmConfiguration defaultConfiguration;
    private static final ThreadLocal<Map<String, Realm>> LOCAL_INSTANCES = ThreadLocal.withInitial(HashMap::new);

    final RealmConfiguration configuration;
    final RealmStore store;
    private int referenceCount;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration, RealmStore store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        if (applicationContext != null) return;
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        setDefaultConfiguration(new RealmConfiguration.Builder().build());
    }

    public static void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = defaultConfiguration;
        if (configuration == null) {
            if (applicationContext == null) throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            throw new IllegalStateException("Set default configuration by using `RealmConfiguration`.");
        }
        return getInstance(configuration);
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        Map<String, Realm> local = LOCAL_INSTANCES.get();
        Realm realm = local.get(configuration.getRealmFileName());
        if (realm == null) {
            realm = new Realm(configuration, RealmStore.forConfiguration(configuration));
            local.put(configuration.getRealmFileName(), realm);
        }
        realm.referenceCount++;
        return realm;
    }

    /** Open instances of this configuration on the calling thread. */
    public static int getLocalInstanceCount(RealmConfiguration configuration) {
        Realm realm = LOCAL_INSTANCES.get().get(configuration.getRealmFileName());
        return realm == null ? 0 : realm.referenceCount;
    }

    /** Nothing to compact in memory. */
    public static boolean compactRealm(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        // Returns true even while instances of this configuration are open, while the library
        // returns false when another thread still has the file open.
        return true;
    }

    /** The calling thread's open instance for a store, for RealmObject.getRealm(); it is not counted. */
    static Realm instanceFor(RealmStore store) {
        Realm realm = LOCAL_INSTANCES.get().get(store.configuration.getRealmFileName());
        return realm != null ? realm : new Realm(store.configuration, store);
    }

    /**
     * Only a closed instance is rejected here, while the library also throws IllegalStateException
     * when an instance is used from a thread other than the one that opened it.
     */
    private void checkIfValid() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    public boolean isClosed() {
        return closed;
    }

    @Override
    public void close() {
        if (closed) return;
        if (--referenceCount > 0) return;
        if (store.isInTransaction()) store.cancel();
        closed = true;
        Map<String, Realm> local = LOCAL_INSTANCES.get();
        if (local.get(configuration.getRealmFileName()) == this) local.remove(configuration.getRealmFileName());
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkIfValid();
        return new RealmQuery<>(this, clazz);
    }

    public boolean isInTransaction() {
        return !closed && store.isInTransaction();
    }

    public void beginTransaction() {
        checkIfValid();
        store.begin();
    }

    public void commitTransaction() {
        checkIfValid();
        store.commit();
    }

    public void cancelTransaction() {
        checkIfValid();
        store.cancel();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            if (isInTransaction()) cancelTransaction();
            throw e;
        }
        if (isInTransaction()) commitTransaction();
    }

    /** Called on the main thread, its results take in other threads' commits now, without waiting for the looper. */
    public void refresh() {
        checkIfValid();
        if (store.isInTransaction()) throw new IllegalStateException("Cannot refresh a Realm instance inside a transaction.");
        store.publish();
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object, ImportFlag... flags) {
        checkIfValid();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        store.checkInTransaction();
        return (E) store.managed(object, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects, ImportFlag... flags) {
        checkIfValid();
        if (objects == null) return new ArrayList<>();
        store.checkInTransaction();
        Map<Object, Object> done = new IdentityHashMap<>();
        List<E> result = new ArrayList<>();
        for (E object : objects) {
            if (object == null) throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
            result.add((E) store.managed(object, done));
        }
        return result;
    }

    public <E extends RealmModel> E createObject(Class<E> clazz, Object primaryKeyValue) {
        checkIfValid();
        return store.createObject(clazz, primaryKeyValue);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkValidObject(realmObject);
        return (E) RealmStore.detach(realmObject, new IdentityHashMap<>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> realmObjects) {
        if (realmObjects == null) return new ArrayList<>(0);
        Map<Object, Object> done = new IdentityHashMap<>();
        List<E> result = new ArrayList<>();
        for (E object : realmObjects) {
            checkValidObject(object);
            result.add((E) RealmStore.detach(object, done));
        }
        return result;
    }

    private void checkValidObject(RealmModel object) {
        checkIfValid();
        if (object == null) throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        if (!(object instanceof RealmObject) || !((RealmObject) object).isManaged() || ((RealmObject) object).deleted) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
    }

    public void deleteAll() {
        checkIfValid();
        store.checkInTransaction();
        store.deleteAll();
    }

    /** Removes the listeners added to this Realm itself (the app adds none). */
    public void removeAllChangeListeners() {
        checkIfValid();
    }
}
