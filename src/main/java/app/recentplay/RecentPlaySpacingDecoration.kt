/*
 * Adds vertical gaps between recent-play rows. Every row gets spacing below it, the adapter's
 * first row gets a fixed 16 dp on top, and the other rows get spacing on top, so neighbouring rows
 * sit twice the spacing apart.
 */
package app.recentplay

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lanmerex.common.AutoSizeEtx

class RecentPlaySpacingDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // the first item gets a fixed top margin
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = AutoSizeEtx.dp(16f)
        } else {
            outRect.top = spacing
        }
        outRect.bottom = spacing
    }
}
