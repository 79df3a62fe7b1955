// Stand-in for Realm Java (io.realm): in-memory replacement; sort direction.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
