// Stand-in for Realm Java (io.realm): in-memory replacement; a schema migration step (an in-memory store starts at the current version, so it never runs).
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
