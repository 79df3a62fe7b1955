// Stand-in for Realm Java (io.realm): in-memory replacement; copy flags (the in-memory store writes only changed values anyway).
package io.realm;

public enum ImportFlag {
    CHECK_SAME_VALUES_BEFORE_SET
}
