/*
 * Sets spacing around grid cells from each cell's adapter position. The first column gets
 * edgeSpacing on its left and the last column gets it on its right. Middle columns get
 * columnSpacing on both sides. Every cell gets rowSpacing below it, and the cells of the first row
 * also get it above.
 */
package com.lanmerex.explore.detail

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

class GridSpacingItemDecoration(
    private val spanCount: Int,
    private val rowSpacing: Int,
    private val columnSpacing: Int,
    private val edgeSpacing: Int
) :
    RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // Example: with spanCount 3, position 4 gives column 1, which is a middle cell.
        val column = position % spanCount

        if (column == 0) {
            outRect.left = edgeSpacing
        } else if (column == spanCount - 1) {
            outRect.right = edgeSpacing
        } else {
            outRect.right = columnSpacing
            outRect.left = columnSpacing
        }

        if (position < spanCount) {
            outRect.top = rowSpacing
        }
        outRect.bottom = rowSpacing
    }
}
