// Stand-in for androidx.recyclerview:recyclerview-selection: keeps the selected keys of a RecyclerView; a long press starts a selection, then taps toggle items, and observers hear every change.
package androidx.recyclerview.selection;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectionTracker<K> {

    /** Payload of the adapter change notifications sent when an item's selection changes. */
    public static final String SELECTION_CHANGED_MARKER = "Selection-Changed";

    public abstract void addObserver(@NonNull SelectionObserver<K> observer);

    public abstract boolean hasSelection();

    @NonNull
    public abstract Selection<K> getSelection();

    /** True when something was selected. */
    public abstract boolean clearSelection();

    public abstract boolean isSelected(K key);

    public abstract boolean select(@NonNull K key);

    public abstract boolean deselect(@NonNull K key);

    /**
     * Only onItemStateChanged and onSelectionChanged are ever called in this stub; it never
     * listens to adapter data changes, so keys of removed items stay selected and
     * onSelectionRefresh never comes, unlike the library, and onSelectionRestored never comes
     * either.
     */
    public abstract static class SelectionObserver<K> {

        public void onItemStateChanged(@NonNull K key, boolean selected) {
        }

        public void onSelectionRefresh() {
        }

        public void onSelectionChanged() {
        }

        public void onSelectionRestored() {
        }
    }

    public abstract static class SelectionPredicate<K> {

        public abstract boolean canSetStateForKey(@NonNull K key, boolean nextState);

        public abstract boolean canSetStateAtPosition(int position, boolean nextState);

        public abstract boolean canSelectMultiple();
    }

    public static final class Builder<K> {

        private final String mSelectionId;
        private final RecyclerView mRecyclerView;
        private final ItemKeyProvider<K> mKeyProvider;
        private final ItemDetailsLookup<K> mDetailsLookup;
        private final StorageStrategy<K> mStorage;
        private SelectionPredicate<K> mPredicate = SelectionPredicates.createSelectAnything();

        public Builder(@NonNull String selectionId, @NonNull RecyclerView recyclerView,
                @NonNull ItemKeyProvider<K> keyProvider, @NonNull ItemDetailsLookup<K> detailsLookup,
                @NonNull StorageStrategy<K> storage) {
            mSelectionId = selectionId;
            mRecyclerView = recyclerView;
            mKeyProvider = keyProvider;
            mDetailsLookup = detailsLookup;
            mStorage = storage;
        }

        @NonNull
        public Builder<K> withSelectionPredicate(@NonNull SelectionPredicate<K> predicate) {
            mPredicate = predicate;
            return this;
        }

        /** Builds the tracker and starts listening to the RecyclerView's touches. */
        @NonNull
        public SelectionTracker<K> build() {
            // The selection id and storage strategy are not passed on, so no selection is saved or
            // restored here, which the library does through onSaveInstanceState and
            // onRestoreInstanceState.
            Tracker<K> tracker = new Tracker<>(mRecyclerView, mKeyProvider, mPredicate);
            mRecyclerView.addOnItemTouchListener(new TouchHandler<>(mRecyclerView, mDetailsLookup, tracker));
            return tracker;
        }
    }

    private static final class Tracker<K> extends SelectionTracker<K> {

        private final Selection<K> mSelection = new Selection<>();
        private final List<SelectionObserver<K>> mObservers = new ArrayList<>();
        private final RecyclerView mRecyclerView;
        private final ItemKeyProvider<K> mKeyProvider;
        private final SelectionPredicate<K> mPredicate;

        Tracker(RecyclerView recyclerView, ItemKeyProvider<K> keyProvider, SelectionPredicate<K> predicate) {
            mRecyclerView = recyclerView;
            mKeyProvider = keyProvider;
            mPredicate = predicate;
        }

        @Override
        public void addObserver(@NonNull SelectionObserver<K> observer) {
            mObservers.add(observer);
        }

        @Override
        public boolean hasSelection() {
            return !mSelection.isEmpty();
        }

        @NonNull
        @Override
        public Selection<K> getSelection() {
            return mSelection;
        }

        @Override
        public boolean clearSelection() {
            if (mSelection.isEmpty()) {
                return false;
            }
            List<K> keys = new ArrayList<>(mSelection.mSelection);
            mSelection.mSelection.clear();
            for (K key : keys) {
                itemChanged(key, false);
            }
            selectionChanged();
            return true;
        }

        @Override
        public boolean isSelected(K key) {
            return mSelection.contains(key);
        }

        @Override
        public boolean select(@NonNull K key) {
            if (mSelection.contains(key) || !mPredicate.canSetStateForKey(key, true)) {
                return false;
            }
            if (!mPredicate.canSelectMultiple() && !mSelection.isEmpty()) {
                List<K> others = new ArrayList<>(mSelection.mSelection);
                mSelection.mSelection.clear();
                for (K other : others) {
                    itemChanged(other, false);
                }
            }
            mSelection.mSelection.add(key);
            itemChanged(key, true);
            selectionChanged();
            return true;
        }

        @Override
        public boolean deselect(@NonNull K key) {
            if (!mSelection.contains(key) || !mPredicate.canSetStateForKey(key, false)) {
                return false;
            }
            mSelection.mSelection.remove(key);
            itemChanged(key, false);
            selectionChanged();
            return true;
        }

        void toggle(@NonNull K key) {
            if (isSelected(key)) {
                deselect(key);
            } else {
                select(key);
            }
        }

        private void itemChanged(K key, boolean selected) {
            int position = mKeyProvider.getPosition(key);
            RecyclerView.Adapter<?> adapter = mRecyclerView.getAdapter();
            if (adapter != null && position != RecyclerView.NO_POSITION) {
                adapter.notifyItemChanged(position, SELECTION_CHANGED_MARKER);
            }
            for (SelectionObserver<K> observer : new ArrayList<>(mObservers)) {
                observer.onItemStateChanged(key, selected);
            }
        }

        private void selectionChanged() {
            for (SelectionObserver<K> observer : new ArrayList<>(mObservers)) {
                observer.onSelectionChanged();
            }
        }
    }

    /** Long press selects the item under it; while a selection exists, a tap toggles one. */
    private static final class TouchHandler<K> extends GestureDetector.SimpleOnGestureListener
            implements RecyclerView.OnItemTouchListener {

        private final ItemDetailsLookup<K> mDetailsLookup;
        private final Tracker<K> mTracker;
        private final GestureDetector mDetector;
        /** The gesture was handled here, so its ACTION_UP must not reach the item's own listeners. */
        private boolean mConsumeUp;

        TouchHandler(RecyclerView recyclerView, ItemDetailsLookup<K> detailsLookup, Tracker<K> tracker) {
            mDetailsLookup = detailsLookup;
            mTracker = tracker;
            mDetector = new GestureDetector(recyclerView.getContext(), this);
        }

        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mConsumeUp = false;
            }
            mDetector.onTouchEvent(e);
            if (e.getActionMasked() == MotionEvent.ACTION_UP && mConsumeUp) {
                mConsumeUp = false;
                return true;
            }
            return false;
        }

        @Override
        public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }

        @Override
        public boolean onDown(@NonNull MotionEvent e) {
            return true;
        }

        /**
         * Only the pressed item is selected; the library also starts drag selection from a long
         * press, covering the items the finger then moves over.
         */
        @Override
        public void onLongPress(@NonNull MotionEvent e) {
            K key = keyAt(e);
            if (key != null) {
                mTracker.select(key);
                mConsumeUp = true;
            }
        }

        @Override
        public boolean onSingleTapUp(@NonNull MotionEvent e) {
            ItemDetailsLookup.ItemDetails<K> details = mDetailsLookup.getItemDetails(e);
            if (details == null || details.getSelectionKey() == null) {
                return false;
            }
            if (mTracker.hasSelection() || details.inSelectionHotspot(e)) {
                mTracker.toggle(details.getSelectionKey());
                mConsumeUp = true;
                return true;
            }
            return false;
        }

        private K keyAt(MotionEvent e) {
            ItemDetailsLookup.ItemDetails<K> details = mDetailsLookup.getItemDetails(e);
            return details == null ? null : details.getSelectionKey();
        }
    }
}
