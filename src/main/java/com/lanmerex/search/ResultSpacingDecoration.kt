/*
 * Adds 12dp side margins and a top gap between result cards: 12dp above the first item, 8dp above
 * every other, none below.
 */
package com.lanmerex.search

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import app.common.DensityUtils

class ResultSpacingDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // A view with no adapter position, such as one being removed, gets the 8dp gap.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.set(DensityUtils.dp(12), DensityUtils.dp(12), DensityUtils.dp(12), 0)
        } else {
            outRect.set(DensityUtils.dp(12), DensityUtils.dp(8), DensityUtils.dp(12), 0)
        }
    }
}
