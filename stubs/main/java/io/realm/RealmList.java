// Stand-in for Realm Java (io.realm): in-memory replacement; list field of a stored class (managed once its owner is stored).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.IdentityHashMap;

public class RealmList<E> extends AbstractList<E> implements OrderedRealmCollection<E> {
    final ArrayList<E> items = new ArrayList<>();
    transient RealmStore store;

    public RealmList() {
    }

    @SuppressWarnings("unchecked")
    private E stored(E element) {
        if (store == null) return element;
        store.checkInTransaction();
        return (E) store.managed(element, new IdentityHashMap<>());
    }

    private void changed() {
        modCount++;
        if (store != null) store.version++;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    /** Copies without the fail-fast iterator, so readers on other threads see a consistent array. */
    @Override
    public Object[] toArray() {
        return items.toArray();
    }

    @Override
    public void add(int location, E element) {
        E value = stored(element);
        items.add(location, value);
        changed();
    }

    @Override
    public E set(int location, E element) {
        E value = stored(element);
        E old = items.set(location, value);
        changed();
        return old;
    }

    @Override
    public E remove(int location) {
        if (store != null) store.checkInTransaction();
        E old = items.remove(location);
        changed();
        return old;
    }

    @Override
    public boolean isValid() {
        // Answers true even after the list's owner has been deleted or its Realm closed; Realm's
        // managed list reports false in both cases, and only an unmanaged list is always valid.
        return true;
    }

    @Override
    public boolean isManaged() {
        return store != null;
    }

    @Override
    public boolean deleteAllFromRealm() {
        if (store == null) throw new UnsupportedOperationException("This method is only available in managed mode.");
        store.checkInTransaction();
        if (items.isEmpty()) return false;
        store.delete(new ArrayList<>(items));
        items.clear();
        changed();
        return true;
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmList<E>> listener) {
        checkListener(listener);
        store.addListener(this, listener);
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmList<E>> listener) {
        checkListener(listener);
        store.removeListener(this, listener);
    }

    public void removeAllChangeListeners() {
        if (store == null) throw new UnsupportedOperationException("This method is only available in managed mode.");
        store.removeListeners(this);
    }

    private void checkListener(Object listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        if (store == null) throw new UnsupportedOperationException("This method is only available in managed mode.");
    }
}
