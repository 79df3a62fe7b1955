// Stand-in for Realm Java (io.realm): in-memory replacement; live query results, re-run after every write, with change listeners.
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    private final Realm realm;
    private final RealmQuery<E> query;
    private List<E> rows;
    private long rowsVersion;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    private List<E> rows() {
        // Reads here never check whether the Realm is closed; Realm throws IllegalStateException
        // on reading results of a closed instance.
        long version = realm.store.visibleVersion();
        List<E> current = rows;
        if (current == null || version != rowsVersion) {
            current = Collections.unmodifiableList(query.evaluate());
            rows = current;
            rowsVersion = version;
        }
        return current;
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** Iterates a snapshot, so deleting the rows while looping is safe. */
    @Override
    public Iterator<E> iterator() {
        return rows().iterator();
    }

    @Override
    public boolean isValid() {
        return !realm.isClosed();
    }

    @Override
    public boolean isManaged() {
        return true;
    }

    @Override
    public boolean deleteAllFromRealm() {
        realm.store.checkInTransaction();
        List<E> current = rows();
        if (current.isEmpty()) return false;
        realm.store.delete(current);
        return true;
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        checkListener(listener);
        realm.store.addListener(this, listener);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        checkListener(listener);
        realm.store.removeListener(this, listener);
    }

    public void removeAllChangeListeners() {
        realm.store.removeListeners(this);
    }

    /**
     * Unlike Realm, which throws IllegalStateException, this lets a thread without a looper
     * register a listener.
     */
    private void checkListener(Object listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        if (realm.isClosed()) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }
}
