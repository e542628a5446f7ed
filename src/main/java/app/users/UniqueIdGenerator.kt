/*
 * Hands out increasing Long ids from one synchronized counter that starts at Long.MIN_VALUE.
 */
package app.users

abstract class UniqueIdGenerator {

    companion object {
        private var counter = Long.MIN_VALUE

        @Synchronized
        fun nextId(): Long {
            return counter++
        }
    }

}
