// Stand-in for Realm Java (io.realm): in-memory replacement; android-adapters' RecyclerView adapter over a live collection, refreshed after each change.
package io.realm;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RealmRecyclerViewAdapter<T extends RealmModel, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<S> {
    private final boolean hasAutoUpdates;
    private final OrderedRealmCollectionChangeListener<OrderedRealmCollection<T>> listener;
    private OrderedRealmCollection<T> adapterData;

    public RealmRecyclerViewAdapter(OrderedRealmCollection<T> data, boolean autoUpdate) {
        if (data != null && !data.isManaged()) {
            throw new IllegalStateException("Only use this adapter with managed RealmCollection, for un-managed lists you can just use the BaseRecyclerViewAdapter");
        }
        this.adapterData = data;
        this.hasAutoUpdates = autoUpdate;
        // Every change redraws the whole list through notifyDataSetChanged, whereas the library's
        // adapter maps each change set's deletions, insertions and modifications to item-range
        // notifications and fully refreshes only on the initial one.
        this.listener = autoUpdate ? (collection, changeSet) -> notifyDataSetChanged() : null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (hasAutoUpdates && isDataValid()) addListener(adapterData);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (hasAutoUpdates && isDataValid()) removeListener(adapterData);
    }

    @Override
    public int getItemCount() {
        return isDataValid() ? adapterData.size() : 0;
    }

    public T getItem(int index) {
        return isDataValid() ? adapterData.get(index) : null;
    }

    public OrderedRealmCollection<T> getData() {
        return adapterData;
    }

    public void updateData(OrderedRealmCollection<T> data) {
        if (hasAutoUpdates) {
            if (isDataValid()) removeListener(adapterData);
            if (data != null) addListener(data);
        }
        this.adapterData = data;
        notifyDataSetChanged();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void addListener(OrderedRealmCollection<T> data) {
        if (data instanceof RealmResults) {
            ((RealmResults) data).addChangeListener((OrderedRealmCollectionChangeListener) listener);
        } else if (data instanceof RealmList) {
            ((RealmList) data).addChangeListener((OrderedRealmCollectionChangeListener) listener);
        } else {
            throw new IllegalArgumentException("RealmCollection not supported: " + data.getClass());
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void removeListener(OrderedRealmCollection<T> data) {
        if (data instanceof RealmResults) {
            ((RealmResults) data).removeChangeListener((OrderedRealmCollectionChangeListener) listener);
        } else if (data instanceof RealmList) {
            ((RealmList) data).removeChangeListener((OrderedRealmCollectionChangeListener) listener);
        } else {
            throw new IllegalArgumentException("RealmCollection not supported: " + data.getClass());
        }
    }

    private boolean isDataValid() {
        return adapterData != null && adapterData.isValid();
    }
}
