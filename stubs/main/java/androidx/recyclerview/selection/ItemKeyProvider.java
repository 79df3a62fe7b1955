// Stand-in for androidx.recyclerview:recyclerview-selection: maps adapter positions to selection keys and back.
package androidx.recyclerview.selection;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class ItemKeyProvider<K> {

    /** Every key can be told for every position, bound or not. */
    public static final int SCOPE_MAPPED = 0;
    /** Keys are known only for positions that are bound. */
    public static final int SCOPE_CACHED = 1;

    /** [scope] is SCOPE_MAPPED or SCOPE_CACHED; this stand-in asks only for bound positions' keys. */
    protected ItemKeyProvider(int scope) {
    }

    /** Null when the position has no key. */
    @Nullable
    public abstract K getKey(int position);

    /** RecyclerView.NO_POSITION when the key is not in the list. */
    public abstract int getPosition(@NonNull K key);
}
