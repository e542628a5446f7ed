/*
 * Issues process-wide sequential ids starting at Long.MIN_VALUE, synchronized across threads.
 */
package com.torvotia.maze.pool

class IdWorker {
    companion object {
        private var incrementId = Long.MIN_VALUE

        @Synchronized
        fun makeId(): Long {
            return incrementId++
        }
    }
}
