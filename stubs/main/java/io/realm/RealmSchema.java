// Stand-in for Realm Java (io.realm): in-memory replacement; migration schema, records class names only.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class RealmSchema {
    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    RealmSchema() {
    }

    public RealmObjectSchema get(String className) {
        RealmObjectSchema schema = classes.get(className);
        if (schema == null) {
            schema = new RealmObjectSchema(className);
            classes.put(className, schema);
        }
        return schema;
    }

    public RealmObjectSchema create(String className) {
        return get(className);
    }
}
