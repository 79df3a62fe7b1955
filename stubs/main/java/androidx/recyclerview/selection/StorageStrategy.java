// Stand-in for androidx.recyclerview:recyclerview-selection: the type of the selection keys.
package androidx.recyclerview.selection;

import androidx.annotation.NonNull;

public class StorageStrategy<K> {

    private final Class<K> mType;

    public StorageStrategy(@NonNull Class<K> type) {
        mType = type;
    }

    @NonNull
    public static StorageStrategy<String> createStringStorage() {
        return new StorageStrategy<>(String.class);
    }
}
