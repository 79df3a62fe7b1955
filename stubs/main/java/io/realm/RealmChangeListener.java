// Stand-in for Realm Java (io.realm): in-memory replacement; listener told after a commit changed its target.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
