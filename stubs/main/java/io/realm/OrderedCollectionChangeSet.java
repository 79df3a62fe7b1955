// Stand-in for Realm Java (io.realm): in-memory replacement; what a commit changed in an ordered collection.
package io.realm;

public interface OrderedCollectionChangeSet {
    int[] getInsertions();
}
