/*
 * Runs TransferTask nodes one at a time from a FIFO queue. startNext polls the head only while the
 * slot is empty, and dispatch either starts that node with a main-thread timeout that calls
 * finishNode after node.totalBytes milliseconds, or sets it aside and tries the next node.
 * finishNode, removeNode and clear free the slot, cancel that timeout and call addListener(this)
 * on the released node.
 */
package app.queue

import android.os.Handler
import android.os.Looper
import java.util.LinkedList

/**
 * Runs queued nodes one at a time: the active node keeps the slot until it is finished,
 * removed, or its delay on the main thread runs out.
 */
class TrackQueue {
    private val queue = LinkedList<TransferTask>()
    var active: TransferTask? = null
        private set
    /**
     * Kept so it can be removed from the handler when the slot is freed before the delay runs out.
     */
    private var timeoutTask: Runnable? = null
    private val handler = Handler(Looper.getMainLooper())
    private var currentVersion: Int = 0

    /**
     * Compared with each node's version in dispatch, so a new value affects only nodes dispatched
     * afterwards and leaves the active node alone.
     */
    var version: Int
        get() = currentVersion
        set(value) {
            currentVersion = value
        }

    fun startNext() {
        if (active == null) {
            queue.poll()?.let(::dispatch)
        }
    }

    fun clear() {
        if (!queue.isEmpty()) {
            val seen = HashSet<TransferTask>()
            queue.forEach { node ->
                if (seen.add(node) && node != active) {
                    node.addListener(this)
                }
            }
            queue.clear()
        }
        val node = active
        active = null
        timeoutTask?.let(handler::removeCallbacks)
        timeoutTask = null
        node?.let {
            it.setPriority(1)
            it.addListener(this)
        }
    }

    fun removeNode(trackNode: TransferTask) {
        val wasQueued = queue.removeAll { it == trackNode }
        if (wasQueued && active != trackNode) {
            trackNode.addListener(this)
        }
        finishNode(trackNode)
    }

    /**
     * Does nothing unless node is the active one, so a late timeout for a node that has already
     * finished has no effect. The priority is written onto the node before the next node is
     * started.
     */
    fun finishNode(node: TransferTask, priority: Int = 0) {
        if (active == node) {
            active = null
            timeoutTask?.let(handler::removeCallbacks)
            timeoutTask = null
            node.setPriority(priority)
            if (!queue.contains(node)) {
                node.addListener(this)
            }
            startNext()
        }
    }

    fun enqueue(trackNode: TransferTask) {
        val replacedActive = active != trackNode && !queue.contains(trackNode)
        queue.offer(trackNode)
        if (replacedActive) {
            trackNode.removeListener(this)
        }
        startNext()
    }

    private fun dispatch(node: TransferTask) {
        if (active != null) {
            if (!queue.contains(node)) {
                node.addListener(this)
            }
        } else {
            if (node.version == currentVersion || !node.isRunning()) {
                if (!queue.contains(node)) {
                    node.addListener(this)
                }
                startNext()
            } else {
                active = node
                node.start()
                val task = Runnable { finishNode(node) }
                timeoutTask = task
                handler.postDelayed(task, node.totalBytes)
            }
        }
    }

    companion object
}
