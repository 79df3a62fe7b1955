// Stand-in for io.github.luizgrp:sectionedrecyclerviewadapter: a RecyclerView adapter that shows its sections one after another.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    /**
     * A section gets only two view types here, header and item, while the library reserves more
     * per section for its footer, loading, failed and empty rows, which this stub never shows.
     */
    private static final int VIEW_TYPES_PER_SECTION = 2;

    private final Map<String, Section> sections = new LinkedHashMap<>();
    /** Each section's first view type; numbers are never reused, so recycled holders keep their layout. */
    private final Map<Section, Integer> sectionViewTypes = new LinkedHashMap<>();
    private int nextViewType = 0;

    /** Adds the section at the end and returns its tag. */
    public String addSection(Section section) {
        String tag = UUID.randomUUID().toString();
        sections.put(tag, section);
        if (!sectionViewTypes.containsKey(section)) {
            sectionViewTypes.put(section, nextViewType);
            nextViewType += VIEW_TYPES_PER_SECTION;
        }
        return tag;
    }

    public void removeAllSections() {
        sections.clear();
        sectionViewTypes.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections.values()) {
            if (section.isVisible()) {
                count += section.getSectionItemsTotal();
            }
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        int start = 0;
        for (Section section : sections.values()) {
            if (!section.isVisible()) {
                continue;
            }
            int size = section.getSectionItemsTotal();
            if (position < start + size) {
                int base = sectionViewTypes.get(section);
                return section.hasHeader() && position == start ? base + VIEW_TYPE_HEADER : base + VIEW_TYPE_ITEM;
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        for (Map.Entry<Section, Integer> entry : sectionViewTypes.entrySet()) {
            int base = entry.getValue();
            if (viewType != base + VIEW_TYPE_HEADER && viewType != base + VIEW_TYPE_ITEM) {
                continue;
            }
            Section section = entry.getKey();
            boolean header = viewType == base + VIEW_TYPE_HEADER;
            int layout = header ? section.headerResourceId : section.itemResourceId;
            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
        }
        throw new IllegalArgumentException("Invalid view type " + viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int start = 0;
        for (Section section : sections.values()) {
            if (!section.isVisible()) {
                continue;
            }
            int size = section.getSectionItemsTotal();
            if (position < start + size) {
                int relative = position - start;
                if (section.hasHeader()) {
                    if (relative == 0) {
                        section.onBindHeaderViewHolder(holder);
                        return;
                    }
                    relative--;
                }
                section.onBindItemViewHolder(holder, relative);
                return;
            }
            start += size;
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }
}
