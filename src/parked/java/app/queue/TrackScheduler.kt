/*
 * Runs TrackNode items one at a time from a FIFO queue, using a main-looper Handler to end each
 * one after its duration(). enqueue and dispatchNext feed start, and finish ends the current node
 * and then pulls the next. start skips any node whose version differs from the scheduler's or
 * whose canStart returns false. A node may be queued more than once. onAttached fires when it
 * first enters the scheduler, and onDetached fires only once no queued or running copy remains.
 */
package app.queue

import android.os.Handler
import android.os.Looper
import java.util.LinkedList

class TrackScheduler {
    private val queue = LinkedList<TrackNode>()
    private val handler = Handler(Looper.getMainLooper())
    var current: TrackNode? = null
        private set
    private var timeoutRunnable: Runnable? = null
    /**
     * Nodes carrying a different version are dropped at start, so changing this value discards
     * everything already queued.
     */
    var version: Int = 0

    private fun dispatchNext() {
        if (current != null) return
        val next = queue.poll()
        if (next != null) {
            start(next)
        }
    }

    private fun finish(node: TrackNode, state: Int) {
        if (current != node) return
        current = null
        // The pending timeout is removed so it does not stay posted after the node has ended.
        timeoutRunnable?.let { handler.removeCallbacks(it) }
        timeoutRunnable = null
        node.onFinished(state)
        if (!queue.contains(node)) {
            node.onDetached(this)
        }
        dispatchNext()
    }

    private fun start(node: TrackNode) {
        if (current != null) {
            if (!queue.contains(node)) {
                node.onDetached(this)
            }
            return
        }
        // A skipped node is detached unless another copy is still waiting, and the next node is
        // tried at once.
        if (node.version != version || !node.canStart()) {
            if (!queue.contains(node)) {
                node.onDetached(this)
            }
            dispatchNext()
            return
        }
        current = node
        node.onStart()
        timeoutRunnable = Runnable { finish(node, 0) }.also {
            // duration() is in milliseconds; when it elapses the node finishes with state 0.
            handler.postDelayed(it, node.duration().toLong())
        }
    }

    fun cancel() {
        if (queue.isNotEmpty()) {
            val seen = HashSet<TrackNode>()
            for (node in queue) {
                // The seen set keeps duplicate entries from being detached twice. The current node
                // is skipped here because it is detached below.
                if (!seen.contains(node) && node != current) {
                    node.onDetached(this)
                    seen.add(node)
                }
            }
            queue.clear()
        }

        val node = current
        current = null
        timeoutRunnable?.let { handler.removeCallbacks(it) }
        timeoutRunnable = null
        if (node != null) {
            // State 1 marks a cancelled node, as opposed to 0 for a timeout or removal.
            node.onFinished(1)
            node.onDetached(this)
        }
    }

    fun remove(node: TrackNode) {
        var removed = false
        val iterator = queue.iterator()
        while (iterator.hasNext()) {
            val queued = iterator.next()
            if (queued == node) {
                iterator.remove()
                removed = true
            }
        }
        if (removed && current != node) {
            node.onDetached(this)
        }
        // finish returns at once unless node is current, so this only ends the node when it is
        // running.
        finish(node, 0)
    }

    fun enqueue(node: TrackNode) {
        var shouldUpdate = false
        if (current != node) {
            // Only a node that is neither running nor already waiting is attached; duplicates
            // still join the queue.
            shouldUpdate = !queue.contains(node)
        }
        queue.offer(node)
        if (shouldUpdate) {
            node.onAttached(this)
        }
        dispatchNext()
    }
}
