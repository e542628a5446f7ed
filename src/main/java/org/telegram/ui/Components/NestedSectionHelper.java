/*
 * Default section behavior for NestedRecyclerCoordinatorLayout. The start offset, pinned top and
 * inner content geometry are passed on to the layout or the section. The header view, the top
 * inset and every setter give fixed results or do nothing.
 */
package org.telegram.ui.Components;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class NestedSectionHelper {
    /**
     * The section argument is ignored; the offset depends only on the RecyclerView.
     */
    public static float getSectionStartOffset(NestedRecyclerCoordinatorLayout.Section section, RecyclerView recyclerView) {
        return NestedRecyclerCoordinatorLayout.getStartOffset(recyclerView);
    }

    public static View getSectionHeaderView(NestedRecyclerCoordinatorLayout.Section section) {
        return null;
    }

    public static float getSectionPinnedTop(NestedRecyclerCoordinatorLayout.Section section, NestedRecyclerCoordinatorLayout coordinatorLayout) {
        return section.getPinnedTop(coordinatorLayout);
    }

    public static float getSectionTopInset(NestedRecyclerCoordinatorLayout.Section section, NestedRecyclerCoordinatorLayout coordinatorLayout) {
        return 0.0f;
    }

    public static void setSectionProgress(NestedRecyclerCoordinatorLayout.Section section, float progress) {
    }

    public static void setSectionVisible(NestedRecyclerCoordinatorLayout.Section section, boolean visible) {
    }

    public static void setSectionPinned(NestedRecyclerCoordinatorLayout.Section section, boolean pinned) {
    }

    public static void setSectionOffset(NestedRecyclerCoordinatorLayout.Section section, float offset) {
    }

    public static void applyInnerContentGeometry(NestedRecyclerCoordinatorLayout.Section section, NestedRecyclerCoordinatorLayout coordinatorLayout, RecyclerView recyclerView, int sectionTopOffset, float topInset) {
        coordinatorLayout.setInnerContentGeometry(recyclerView, sectionTopOffset, topInset);
    }

    /**
     * Returns -1 when the section has no pinned header. Otherwise it returns the header's measured
     * height plus the larger of the section's pinned header offset and the header top measured
     * from the pinned top. For example, height 48, offset 10, header top 120 and pinned top 100
     * give 48 + max(10, 20) = 68.
     */
    public static float getPinnedHeaderBottom(NestedRecyclerCoordinatorLayout.Section section, NestedRecyclerCoordinatorLayout coordinatorLayout) {
        View header = section.getPinnedHeader();
        if (header == null) {
            return -1.0f;
        }
        return ((float) header.getMeasuredHeight()) + Math.max(section.getPinnedHeaderOffset(coordinatorLayout), section.getPinnedHeaderTop(coordinatorLayout) - section.getPinnedTop(coordinatorLayout));
    }
}
