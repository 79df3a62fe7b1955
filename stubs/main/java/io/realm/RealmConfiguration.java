// Stand-in for Realm Java (io.realm): in-memory replacement; configurations with the same name share one in-memory store.
package io.realm;

public class RealmConfiguration {
    private static final String DEFAULT_REALM_NAME = "default.realm";

    private final String realmFileName;
    private final long schemaVersion;
    private final RealmMigration migration;
    private final boolean allowWritesOnUiThread;
    private final boolean allowQueriesOnUiThread;

    private RealmConfiguration(Builder builder) {
        realmFileName = builder.name;
        schemaVersion = builder.schemaVersion;
        migration = builder.migration;
        allowWritesOnUiThread = builder.allowWritesOnUiThread;
        allowQueriesOnUiThread = builder.allowQueriesOnUiThread;
    }

    public String getRealmFileName() {
        return realmFileName;
    }

    /**
     * In this stub only the file name, schema version and migration decide equality, and hashCode
     * uses just the name and version; Realm's own RealmConfiguration compares its other settings
     * too, such as the directory and encryption key.
     */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof RealmConfiguration)) return false;
        RealmConfiguration other = (RealmConfiguration) o;
        return realmFileName.equals(other.realmFileName) && schemaVersion == other.schemaVersion
                && (migration == null ? other.migration == null : migration.equals(other.migration));
    }

    @Override
    public int hashCode() {
        return realmFileName.hashCode() * 31 + Long.hashCode(schemaVersion);
    }

    public static class Builder {
        private String name = DEFAULT_REALM_NAME;
        private long schemaVersion = 0;
        private RealmMigration migration;
        private boolean allowWritesOnUiThread = false;
        private boolean allowQueriesOnUiThread = true;

        public Builder() {
            if (Realm.applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            if (migration == null) throw new IllegalArgumentException("A non-null migration must be provided");
            this.migration = migration;
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allowWritesOnUiThread) {
            this.allowWritesOnUiThread = allowWritesOnUiThread;
            return this;
        }

        public Builder allowQueriesOnUiThread(boolean allowQueriesOnUiThread) {
            this.allowQueriesOnUiThread = allowQueriesOnUiThread;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
