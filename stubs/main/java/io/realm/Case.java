// Stand-in for Realm Java (io.realm): in-memory replacement; case sensitivity of string predicates.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
