// Stand-in for io.github.luizgrp:sectionedrecyclerviewadapter: the layouts of a section's header and items.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import androidx.annotation.LayoutRes;

public final class SectionParameters {

    final Integer itemResourceId;
    final Integer headerResourceId;

    private SectionParameters(Builder builder) {
        itemResourceId = builder.itemResourceId;
        headerResourceId = builder.headerResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * This builder takes only item and header layouts, while the library's builder also takes
     * footer, loading, failed and empty layouts.
     */
    public static final class Builder {

        private Integer itemResourceId;
        private Integer headerResourceId;

        private Builder() {
        }

        public Builder itemResourceId(@LayoutRes int itemResourceId) {
            this.itemResourceId = itemResourceId;
            return this;
        }

        public Builder headerResourceId(@LayoutRes int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public SectionParameters build() {
            if (itemResourceId == null) {
                throw new IllegalArgumentException("A section needs an item layout");
            }
            return new SectionParameters(this);
        }
    }
}
