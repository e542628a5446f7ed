/*
 * Visits every ViewHolder a RecyclerView currently keeps, so a caller can apply one change to all
 * of them; each holder is read from the child's RecyclerView.LayoutParams.mViewHolder.
 */
package app.common

import androidx.recyclerview.widget.RecyclerView

object RecyclerViewUtils {

    // Clears the recycled pool, then passes every hidden, cached, scrap and attached holder to the function.
    @JvmStatic
    fun forEachViewHolder(recyclerView: RecyclerView, function: (RecyclerView.ViewHolder) -> Unit) {
        try {
            // Pooled holders are dropped rather than visited, so they are never passed to function
            // and are recreated when next needed.
            recyclerView.getRecycledViewPool().clear()

            val hiddenChildCount = recyclerView.hiddenChildCount
            for (index in 0 until hiddenChildCount) {
                val child = recyclerView.getHiddenChildAt(index)
                val layoutParams = child.layoutParams as RecyclerView.LayoutParams
                val viewHolder = layoutParams.mViewHolder
                // Hidden children are also direct children of the RecyclerView, so function may
                // see such a holder again in the last loop and should tolerate repeats.
                function.invoke(viewHolder)
            }

            val cachedChildCount = recyclerView.cachedChildCount
            for (index in 0 until cachedChildCount) {
                val child = recyclerView.getCachedChildAt(index)
                val layoutParams = child.layoutParams as RecyclerView.LayoutParams
                val viewHolder = layoutParams.mViewHolder
                function.invoke(viewHolder)
            }

            val attachedScrapChildCount = recyclerView.getAttachedScrapChildCount()
            for (index in 0 until attachedScrapChildCount) {
                val child = recyclerView.getAttachedScrapChildAt(index)
                val layoutParams = child.layoutParams as RecyclerView.LayoutParams
                val viewHolder = layoutParams.mViewHolder
                function.invoke(viewHolder)
            }

            for (index in 0 until recyclerView.childCount) {
                val child = recyclerView.getChildAt(index)
                val layoutParams = child.layoutParams as RecyclerView.LayoutParams
                val viewHolder = layoutParams.mViewHolder
                function.invoke(viewHolder)
            }
        } catch (ignored: Throwable) {
            // Failures while walking the holders are ignored.
        }
    }
}
