// Stand-in for Realm Java (io.realm): in-memory replacement; the realm a migration sees (in memory there is no old file to change).
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
