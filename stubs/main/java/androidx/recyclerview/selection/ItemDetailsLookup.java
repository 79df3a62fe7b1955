// Stand-in for androidx.recyclerview:recyclerview-selection: finds the item under a touch.
package androidx.recyclerview.selection;

import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class ItemDetailsLookup<K> {

    /** Null when no item is under the event. */
    @Nullable
    public abstract ItemDetails<K> getItemDetails(@NonNull MotionEvent e);

    public abstract static class ItemDetails<K> {

        public abstract int getPosition();

        @Nullable
        public abstract K getSelectionKey();

        /** A tap here toggles the item even when nothing is selected yet. */
        public boolean inSelectionHotspot(@NonNull MotionEvent e) {
            return false;
        }
    }
}
