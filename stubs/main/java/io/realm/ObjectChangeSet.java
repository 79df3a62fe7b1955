// Stand-in for Realm Java (io.realm): in-memory replacement; what a commit changed on one object.
package io.realm;

public interface ObjectChangeSet {
    String[] getChangedFields();

    boolean isDeleted();
}
