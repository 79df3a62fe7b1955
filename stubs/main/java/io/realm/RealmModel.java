// Stand-in for Realm Java (io.realm): in-memory replacement; marker of storable classes.
package io.realm;

public interface RealmModel {
}
