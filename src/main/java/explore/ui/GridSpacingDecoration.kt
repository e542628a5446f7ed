/*
 * Sets per-item offsets for a grid list: the item's column (adapter position modulo spanCount)
 * picks its side spacing, the first row alone gets top spacing, and every item gets bottom
 * spacing.
 */
package explore.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(
    private val spanCount: Int,
    private val verticalSpacing: Int,
    private val horizontalSpacing: Int,
    private val edgeSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val position = parent.getChildAdapterPosition(view)
        // Columns count from 0, so with spanCount 3, position 4 gives column 1, a middle column,
        // which gets horizontalSpacing on both sides while edge columns get edgeSpacing on their
        // outer side only.
        val column = position % spanCount
        when (column) {
            0 -> {
                outRect.left = edgeSpacing
            }

            spanCount - 1 -> {
                outRect.right = edgeSpacing
            }

            else -> {
                outRect.left = horizontalSpacing
                outRect.right = horizontalSpacing
            }
        }
        if (position < spanCount) {
            outRect.top = verticalSpacing
        }
        outRect.bottom = verticalSpacing
    }
}
