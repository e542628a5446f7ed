package org.telegram.ui.Components;

/**
 * A pager of side-by-side lists. Only its page geometry contract is here: the pager is not built
 * yet, and the contract's default answers come from GeometryUtils.
 */
public class SiblingRecyclerPagerLayout {

    public interface Geometry {
        /** The page shown at the pager's start. */
        default int getPosition(SiblingRecyclerPagerLayout layout) {
            return GeometryUtils.getGeometryPosition(this, layout);
        }

        /** How far the pages are scrolled past that page. */
        default float getOffset(SiblingRecyclerPagerLayout layout) {
            return GeometryUtils.getGeometryOffset(this, layout);
        }

        default void setOffset(float offset) {
            GeometryUtils.setGeometryOffset(this, offset);
        }

        default int getIndex(SiblingRecyclerPagerLayout layout) {
            return GeometryUtils.getGeometryIndex(this, layout);
        }

        default void setEnabled(boolean enabled) {
            GeometryUtils.setGeometryEnabled(this, enabled);
        }
    }

    /** What a page list asks of the pager; the default answers come from PagesUtils. */
    public interface Pages {
        /** The list of the page view. */
        androidx.recyclerview.widget.RecyclerView recyclerView(android.view.View page);

        /** Takes the list back to its first item. */
        default void resetToStart(androidx.recyclerview.widget.RecyclerView list) {
            PagesUtils.scrollToStart(this, list);
        }

        default float scrollOffset(androidx.recyclerview.widget.RecyclerView list) {
            return PagesUtils.getPagesStartOffset(this, list);
        }
    }

    /** Draws the pager's shown page list, as scrolled, into a glass's capture. */
    public interface ScrollCapture {
        void capture(android.graphics.Canvas canvas, android.graphics.RectF position);
    }

    /** How far the list has scrolled from its start, in pixels. */
    public static float getStartOffset(androidx.recyclerview.widget.RecyclerView list) {
        return list.computeVerticalScrollOffset();
    }
}
