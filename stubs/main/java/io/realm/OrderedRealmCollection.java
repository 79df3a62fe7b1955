// Stand-in for Realm Java (io.realm): in-memory replacement; a live ordered collection (RealmResults, RealmList).
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
    boolean isValid();

    boolean isManaged();

    boolean deleteAllFromRealm();
}
