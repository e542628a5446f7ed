/*
 * Static helpers that act on a RecyclerView for a SiblingRecyclerPagerLayout.Pages. One returns
 * the list to its first item, and the other reads the start offset through
 * SiblingRecyclerPagerLayout.getStartOffset.
 */
package org.telegram.ui.Components;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PagesUtils {

    public static void scrollToStart(SiblingRecyclerPagerLayout.Pages pages, RecyclerView recyclerView) {
        // Stopping the scroll first keeps a fling that is still running from carrying the list
        // past position 0 after the jump.
        recyclerView.stopScroll();
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // With a LinearLayoutManager, offset 0 puts item 0's leading edge exactly at the start. A
        // plain scrollToPosition may only make the item visible and leave it partly scrolled.
        if (layoutManager instanceof LinearLayoutManager) {
            ((LinearLayoutManager) layoutManager).scrollToPositionWithOffset(0, 0);
        } else {
            recyclerView.scrollToPosition(0);
        }
    }

    public static float getPagesStartOffset(SiblingRecyclerPagerLayout.Pages pages, RecyclerView recyclerView) {
        return SiblingRecyclerPagerLayout.getStartOffset(recyclerView);
    }

}
