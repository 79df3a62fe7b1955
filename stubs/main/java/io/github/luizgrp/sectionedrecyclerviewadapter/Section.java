// Stand-in for io.github.luizgrp:sectionedrecyclerviewadapter: one group of rows, with an optional header, inside a SectionedRecyclerViewAdapter.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class Section {

    final Integer itemResourceId;
    final Integer headerResourceId;
    private boolean hasHeader;
    private boolean visible = true;

    public Section(SectionParameters sectionParameters) {
        itemResourceId = sectionParameters.itemResourceId;
        headerResourceId = sectionParameters.headerResourceId;
        hasHeader = headerResourceId != null;
    }

    public final boolean hasHeader() {
        return hasHeader;
    }

    public final void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Rows of this section, header not counted. */
    public abstract int getContentItemsTotal();

    /** Rows of this section, header included. */
    public final int getSectionItemsTotal() {
        return getContentItemsTotal() + (hasHeader ? 1 : 0);
    }

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    /** [position] counts from this section's first item. */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        throw new UnsupportedOperationException("You need to implement getHeaderViewHolder() if you set headerResourceId");
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }
}
