// Stand-in for SectionedRecyclerViewAdapter (not served here): lays sections out one after
// another, each as its header row (if any) then its item rows.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private final List<StatelessSection> sections = new ArrayList<>();

    /**
     * Returns nothing here, while the library's addSection returns the tag it assigns to the
     * section.
     */
    public void addSection(StatelessSection section) {
        sections.add(section);
    }

    public void removeAllSections() {
        sections.clear();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (StatelessSection section : sections) {
            count += rowCount(section);
        }
        return count;
    }

    /** View type = section index * 2 + (0 for the header row, 1 for an item row). */
    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < sections.size(); i++) {
            StatelessSection section = sections.get(i);
            int rows = rowCount(section);
            if (position < rows) {
                boolean header = section.hasHeader() && position == 0;
                return i * 2 + (header ? TYPE_HEADER : TYPE_ITEM);
            }
            position -= rows;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        StatelessSection section = sections.get(viewType / 2);
        boolean header = viewType % 2 == TYPE_HEADER;
        int res = header ? section.getHeaderResourceId() : section.getItemResourceId();
        View view = LayoutInflater.from(parent.getContext()).inflate(res, parent, false);
        return header ? section.getHeaderViewHolder(view) : section.getItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        for (StatelessSection section : sections) {
            int rows = rowCount(section);
            if (position < rows) {
                if (section.hasHeader()) {
                    if (position == 0) {
                        section.onBindHeaderViewHolder(holder);
                        return;
                    }
                    position--;
                }
                section.onBindItemViewHolder(holder, position);
                return;
            }
            position -= rows;
        }
        throw new IndexOutOfBoundsException("Invalid position");
    }

    /**
     * Every section counts here, whereas the library adds footer rows and skips sections set
     * invisible.
     */
    private static int rowCount(StatelessSection section) {
        return (section.hasHeader() ? 1 : 0) + section.getContentItemsTotal();
    }
}
