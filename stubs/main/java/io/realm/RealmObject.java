// Stand-in for Realm Java (io.realm): in-memory replacement; base of stored classes (a managed object is the stored instance itself).
package io.realm;

public abstract class RealmObject implements RealmModel {
    transient RealmStore store;
    transient boolean deleted;
    /**
     * Deleted by another thread: the main thread still reads it until its looper's next turn, as Realm's main-thread
     * instance sees another thread's change only when it refreshes between two messages.
     */
    transient volatile boolean deletedElsewhere;

    public RealmObject() {
    }

    public final boolean isValid() {
        return store == null || !gone();
    }

    private boolean gone() {
        return deleted && !(deletedElsewhere && android.os.Looper.getMainLooper().isCurrentThread());
    }

    public final boolean isManaged() {
        return store != null;
    }

    /** Still answers for a deleted object: a list being drawn may hold it until its adapter hears of the change. */
    public final Realm getRealm() {
        if (store == null) return null;
        return Realm.instanceFor(store);
    }

    public final void deleteFromRealm() {
        if (store == null) throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        if (deleted) throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        store.checkInTransaction();
        store.delete(java.util.Collections.singletonList(this));
    }

    public final <E extends RealmModel> void addChangeListener(RealmObjectChangeListener<E> listener) {
        checkListenable(listener);
        store.addListener(this, listener);
    }

    public final void removeAllChangeListeners() {
        if (store == null) throw new IllegalArgumentException("Cannot remove listeners from this unmanaged RealmObject (created outside of Realm)");
        store.removeListeners(this);
    }

    private void checkListenable(Object listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        if (store == null) throw new IllegalArgumentException("Cannot add listener from this unmanaged RealmObject (created outside of Realm)");
    }
}
