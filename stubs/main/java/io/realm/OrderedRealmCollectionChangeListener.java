// Stand-in for Realm Java (io.realm): in-memory replacement; collection listener with the rows that changed.
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
