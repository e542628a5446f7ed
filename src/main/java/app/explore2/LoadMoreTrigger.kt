/*
 * Turns position changes into load requests: true asks for earlier items and false for later ones,
 * within five positions of either end.
 */
package app.explore2

import androidx.recyclerview.widget.RecyclerView
import action.BatchAction

class LoadMoreTrigger(private val recyclerView: RecyclerView, private val loadCallback: BatchAction) {
    companion object {
        private const val THRESHOLD = 5
    }

    private var lastPosition = RecyclerView.NO_POSITION
    private var previousPosition = RecyclerView.NO_POSITION

    fun onPositionChanged(pos: Int) {
        // NO_POSITION clears the history, so the next position is treated as the first.
        if (pos == RecyclerView.NO_POSITION) {
            lastPosition = RecyclerView.NO_POSITION
            previousPosition = RecyclerView.NO_POSITION
            return
        }
        previousPosition = lastPosition
        lastPosition = pos

        val adapter = recyclerView.adapter ?: return

        // With no previous position, both ends are checked, the end first; for example, 20 items
        // at position 16 leave 4, so false.
        if (previousPosition == RecyclerView.NO_POSITION) {
            if (adapter.itemCount - lastPosition <= THRESHOLD) {
                loadCallback.invoke(false)
                return
            }
            if (lastPosition + 1 <= THRESHOLD) {
                loadCallback.invoke(true)
                return
            }
            return
        }

        // Moving forward checks only the end; otherwise only the start is checked. For example,
        // position 3 gives 4, so true.
        if (lastPosition > previousPosition) {
            // load next
            if (adapter.itemCount - lastPosition <= THRESHOLD) {
                loadCallback.invoke(false)
            }
        } else {
            // load previous
            if (lastPosition + 1 <= THRESHOLD) {
                loadCallback.invoke(true)
            }
        }
    }
}
