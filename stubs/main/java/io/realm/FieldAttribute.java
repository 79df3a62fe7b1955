// Stand-in for Realm Java (io.realm): in-memory replacement; field attributes used by migrations.
package io.realm;

public enum FieldAttribute {
    INDEXED, PRIMARY_KEY, REQUIRED
}
