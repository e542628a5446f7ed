/*
 * Gives two-column grid items 4dp outer edges and 2dp inner edges, so the gap between columns
 * equals the side gutters and both columns lose the same width.
 */
package app.ui3

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.common.DensityUtils

/**
 * 两列卡片的统一间距，保证左右宽度比例稳定。
 */
class GridSpacingDecoration : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return

        val spacing = DensityUtils.dpi(4)
        val lp = view.layoutParams as? StaggeredGridLayoutManager.LayoutParams
        // Falls back to position parity when spanIndex is outside 0..1, as with non-staggered
        // params. Position 5 then lands in span 1.
        val span = (lp?.spanIndex ?: -1).takeIf { it in 0..1 } ?: (position % 2)

        val left = if (span == 0) spacing else spacing / 2
        val right = if (span == 1) spacing else spacing / 2
        // RTL swaps the offsets so the full spacing stays on the outer edge.
        if (parent.layoutDirection == View.LAYOUT_DIRECTION_RTL) {
            outRect.right = left
            outRect.left = right
        } else {
            outRect.left = left
            outRect.right = right
        }
        // Only the first two positions get top spacing. Every item's bottom spacing separates the
        // rows.
        outRect.top = if (position < 2) spacing else 0
        outRect.bottom = spacing
    }

    companion object

}
