/*
 * Puts a gap between the drawer's last plays, which sit side by side: every card but the first gets
 * spacing on its left.
 */
package com.lanmerex.recentplay

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class RecentPlayHorizontalSpaceDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.left = if (parent.getChildAdapterPosition(view) == 0) 0 else spacing
    }
}
