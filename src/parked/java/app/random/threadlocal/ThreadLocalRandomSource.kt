/*
 * Serves randomness from the calling thread's ThreadLocalRandom, and delegates bounded long draws
 * straight to its own nextLong.
 */
package app.random.threadlocal

import app.random.RandomBase
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : RandomBase() {
    override fun nextLongBetween(from: Long, until: Long): Long {
        return ThreadLocalRandom.current().nextLong(from, until)
    }

    override fun getRandom(): Random {
        return ThreadLocalRandom.current()
    }
}
