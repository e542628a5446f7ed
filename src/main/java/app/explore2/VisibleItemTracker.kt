/*
 * Picks one Attachable view holder in a RecyclerView as current. It calls onDetach on the old
 * holder, onAttach on the new one, then the listener. Layout changes, scrolls, window attach
 * changes and setScrolling all re-run the choice. While the view is detached or scrolling is
 * false, nothing is current. A holder that gets recycled stops being current.
 */
package app.explore2

import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import app.callback.ActionCallback

class VisibleItemTracker(private val recyclerView: RecyclerView) {
    interface Attachable {
        fun onAttach()
        fun onDetach()
    }

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, state: Int) {
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            updateCurrent()
        }
    }

    private var listener: ActionCallback? = null

    private var scrolling: Boolean = false
    private var attached: Boolean = false

    private var currentHolder: Attachable? = null

    val currentPosition: Int
        get() {
            // Returns the adapter position of the current holder, or NO_POSITION when none is
            // current.
            val holder = currentHolder
            return if (holder is RecyclerView.ViewHolder) {
                holder.adapterPosition
            } else {
                RecyclerView.NO_POSITION
            }
        }

    init {
        recyclerView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> updateCurrent() }
        recyclerView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = setAttached(true)
            override fun onViewDetachedFromWindow(v: View) = setAttached(false)
        })
        // setRecyclerListener replaces any recycler listener set earlier on this RecyclerView.
        recyclerView.setRecyclerListener { holder ->
            if (holder == currentHolder) setCurrent(null)
        }
        recyclerView.addOnScrollListener(scrollListener)
        // Seeds the attached flag, since the view may already be on screen when the tracker is
        // built.
        setAttached(recyclerView.isAttachedToWindow)
    }

    private fun updateCurrent() {
        // Both conditions must hold, so setting scrolling to false detaches the current holder.
        if (!attached || !scrolling) {
            setCurrent(null)
            return
        }

        val height = recyclerView.height
        var best: RecyclerView.ViewHolder? = null
        var maxVisibleArea = Int.MIN_VALUE

        for (child in recyclerView.children) {
            val holder = recyclerView.getChildViewHolder(child)
            if (holder !is Attachable) continue

            // Clips the child to the RecyclerView's bounds; for example, height 1000 and a child
            // from -200 to 600 give 0..600, area 600.
            val top = maxOf(0, child.top)
            val bottom = minOf(height, child.bottom)
            val area = bottom - top

            // A child whose visible part covers at least 80% of the RecyclerView height wins at
            // once; for example, 850 of 1000 is 0.85.
            if ((bottom - top * 1.0f) / height >= 0.8f) {
                best = holder
                break
            }

            // Otherwise the largest visible area among Attachable children wins.
            if (area > maxVisibleArea) {
                best = holder
                maxVisibleArea = area
            }
        }

        if (best != null) {
            @Suppress("UNCHECKED_CAST")
            setCurrent(best as Attachable)
        } else {
            setCurrent(null)
        }
    }

    fun getCurrentViewHolder(): RecyclerView.ViewHolder? {
        return currentHolder as? RecyclerView.ViewHolder
    }

    private fun setCurrent(holder: Attachable?) {
        // The same holder again does nothing, so the listener fires only on real changes.
        if (holder != currentHolder) {
            currentHolder?.onDetach()
            currentHolder = holder
            holder?.onAttach()
            listener?.invoke()
        }
    }

    fun setScrolling(scrolling: Boolean) {
        // Repeating the same value skips the recalculation.
        if (this.scrolling == scrolling) return
        this.scrolling = scrolling
        updateCurrent()
    }

    private fun setAttached(attached: Boolean) {
        if (this.attached == attached) return
        this.attached = attached
        updateCurrent()
    }

    fun setListener(listener: ActionCallback?) {
        this.listener = listener
    }
}
