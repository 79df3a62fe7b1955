// Stand-in for Realm Java (io.realm): in-memory replacement; object listener with the fields that changed.
package io.realm;

public interface RealmObjectChangeListener<T extends RealmModel> {
    void onChange(T t, ObjectChangeSet changeSet);
}
