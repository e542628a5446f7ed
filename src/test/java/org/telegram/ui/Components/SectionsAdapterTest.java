package org.telegram.ui.Components;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SectionsAdapterTest {

    private static class Adapter extends RecyclerListView.SectionsAdapter {
        int[] counts;

        Adapter(int... counts) {
            this.counts = counts;
        }

        @Override public int getSectionCount() { return counts.length; }
        @Override public int getCountForSection(int section) { return counts[section]; }
        @Override public boolean isEnabled(RecyclerView.ViewHolder holder, int section, int row) { return true; }
        @Override public int getItemViewType(int section, int position) { return section; }
        @Override public Object getItem(int section, int position) { return null; }
        @Override public void onBindViewHolder(int section, int position, RecyclerView.ViewHolder holder) { }
        @Override public View getSectionHeaderView(int section, View view) { return view; }
        @Override public String getLetter(int position) { return null; }
        @Override public void getPositionForScrollProgress(RecyclerListView listView, float progress, int[] position) { }
        @NonNull @Override public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) { throw new UnsupportedOperationException(); }
    }

    /** Flat positions run through the sections in order, skipping empty ones; a data change re-reads the counts. */
    @Test
    public void mapsFlatPositionsToSectionAndRow() {
        Adapter adapter = new Adapter(2, 0, 3);
        assertEquals(5, adapter.getItemCount());
        assertEquals(0, adapter.getSectionForPosition(1));
        assertEquals(1, adapter.getPositionInSectionForPosition(1));
        assertEquals(2, adapter.getSectionForPosition(2));
        assertEquals(0, adapter.getPositionInSectionForPosition(2));
        assertEquals(2, adapter.getItemViewType(4));
        assertEquals(-1, adapter.getSectionForPosition(5));

        adapter.counts = new int[]{1, 1};
        adapter.notifyDataSetChanged();
        assertEquals(2, adapter.getItemCount());
        assertEquals(1, adapter.getSectionForPosition(1));
    }
}
