/*
 * Tracks which visible RecyclerView row implementing VisibilityCallback counts as the single
 * active item. It re-evaluates on every scroll, layout change, and window attach or detach.
 * updateActive picks the winner, and setActive does the handover: it calls onBecomeInactive on the
 * old holder before onBecomeActive on the new one, then runs the optional ActionCallback. Nothing
 * becomes active until setEnabled(true) has been called and the view is attached, and either
 * condition turning false clears the active item.
 */
package app.chatselect

import android.view.View
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import app.callback.ActionCallback
import kotlin.math.max
import kotlin.math.min

class ItemVisibilityTracker(private val recyclerView: RecyclerView) {
    interface VisibilityCallback {
        fun onBecomeActive()

        fun onBecomeInactive()
    }

    /**
     * Holds at most one holder, and it is cleared when that holder is recycled so a reused view
     * never stays active.
     */
    private var activeHolder: VisibilityCallback? = null
    private var activeCallback: ActionCallback? = null

    private var attached = false
    private var enabled = false

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            updateActive()
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) = Unit
    }

    init {
        recyclerView.addOnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> updateActive() }
        recyclerView.addOnAttachStateChangeListener(
            object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    setAttached(true)
                }

                override fun onViewDetachedFromWindow(v: View) {
                    setAttached(false)
                }
            }
        )
        // setRecyclerListener keeps a single listener, so another call on the same RecyclerView
        // would replace this one.
        recyclerView.setRecyclerListener { holder ->
            if (holder == activeHolder) {
                setActive(null)
            }
        }
        recyclerView.addOnScrollListener(scrollListener)
        // attached starts false, so this triggers an update only if the view is already in a
        // window.
        setAttached(recyclerView.isAttachedToWindow)
    }

    private fun setActive(holder: VisibilityCallback?) {
        // Returning early means the holder callbacks and activeCallback fire only when the active
        // holder actually changes.
        if (holder == activeHolder) {
            return
        }
        activeHolder?.onBecomeInactive()
        activeHolder = holder
        holder?.onBecomeActive()

        activeCallback?.invoke()
    }

    private fun updateActive() {
        if (!attached || !enabled) {
            setActive(null)
            return
        }
        val parentHeight = recyclerView.height
        var largestVisiblePortion = Int.MIN_VALUE
        var currentlyFullyVisible: VisibilityCallback? = null
        var currentlyLargestVisible: VisibilityCallback? = null

        // 第一个可见比例达到 80% 的项直接胜出
        for (child in recyclerView.children) {
            val holder = recyclerView.getChildViewHolder(child)
            if (holder !is VisibilityCallback) {
                continue
            }
            // This is the child's height clipped to the parent. With parentHeight 1000, a child
            // spanning -100 to 700 gives 700, and one spanning 700 to 1500 gives 300.
            val visiblePortion = min(parentHeight, child.bottom) - max(0, child.top)
            // The ratio is taken against the parent height, not the child's own. With a 1000 px
            // list, only a child showing at least 800 px wins outright, and the first such child
            // stops the loop. Otherwise the largest portion wins, and an earlier child keeps it on
            // a tie because the comparison is strict.
            if ((visiblePortion * 1.0F / parentHeight) >= 0.8F) {
                currentlyFullyVisible = holder
                break
            }
            if (visiblePortion > largestVisiblePortion) {
                largestVisiblePortion = visiblePortion
                currentlyLargestVisible = holder
            }
        }

        if (currentlyFullyVisible != null) {
            setActive(currentlyFullyVisible)
        } else if (currentlyLargestVisible != null) {
            setActive(currentlyLargestVisible)
        } else {
            setActive(null)
        }
    }

    private fun setAttached(attached: Boolean) {
        if (this.attached == attached) {
            return
        }
        this.attached = attached
        updateActive()
    }

    /**
     * Returns -1 when nothing is active or the active object is not a ViewHolder. adapterPosition
     * itself can also be -1 (NO_POSITION) while the adapter is updating.
     */
    fun getActivePosition(): Int {
        val holder = activeHolder ?: return -1
        if (holder is ViewHolder) {
            return holder.adapterPosition
        }
        return -1
    }

    fun getActiveHolder(): ViewHolder? {
        val holder = activeHolder ?: return null
        if (holder is ViewHolder) {
            return holder
        }
        return null
    }

    fun setEnabled(value:Boolean) {
        if (this.enabled == value) {
            return
        }
        this.enabled = value
        updateActive()
    }

    fun setActiveCallback(callback: ActionCallback?) {
        this.activeCallback = callback
    }
}
