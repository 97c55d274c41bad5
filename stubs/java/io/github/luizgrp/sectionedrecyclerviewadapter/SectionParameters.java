// Stand-in for SectionedRecyclerViewAdapter (not served here): layout ids of a section.
package io.github.luizgrp.sectionedrecyclerviewadapter;

/**
 * Carries only item and header layout ids; the library's class also carries footer and state
 * layouts.
 */
public final class SectionParameters {
    final int itemResourceId;
    final Integer headerResourceId;

    private SectionParameters(Builder builder) {
        itemResourceId = builder.itemResourceId;
        headerResourceId = builder.headerResourceId;
    }

    public static final class Builder {
        private final int itemResourceId;
        private Integer headerResourceId;

        public Builder(int itemResourceId) {
            this.itemResourceId = itemResourceId;
        }

        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
