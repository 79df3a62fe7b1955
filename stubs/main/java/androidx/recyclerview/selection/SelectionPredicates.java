// Stand-in for androidx.recyclerview:recyclerview-selection: ready-made rules for what may be selected.
package androidx.recyclerview.selection;

import androidx.annotation.NonNull;

public final class SelectionPredicates {

    private SelectionPredicates() {
    }

    /** Any item, any number of them. */
    @NonNull
    public static <K> SelectionTracker.SelectionPredicate<K> createSelectAnything() {
        return new SelectionTracker.SelectionPredicate<K>() {
            @Override
            public boolean canSetStateForKey(@NonNull K key, boolean nextState) {
                return true;
            }

            @Override
            public boolean canSetStateAtPosition(int position, boolean nextState) {
                return true;
            }

            @Override
            public boolean canSelectMultiple() {
                return true;
            }
        };
    }
}
