/*
 * Allocates process-wide distinct Long ids under a lock; the first id is Long.MIN_VALUE and later
 * ids count upward.
 */
package app.list

abstract class UniqueIds {

    companion object Allocator {
        private var counter = Long.MIN_VALUE;

        // Returns the current value and advances the counter
        @Synchronized
        operator fun next(): Long {
            return counter.apply {
                counter++
            }
        }

        /** The allocator as callers reach it: UniqueIds.allocator.counter takes the next id. */
        val allocator: Counter
            get() = Counter
    }

    object Counter {
        /** Takes the next id (each read returns a new one). */
        val counter: Long
            get() = UniqueIds.next()
    }

}
