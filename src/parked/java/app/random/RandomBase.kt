package app.random

import app.platform.PlatformRandom
import java.io.Serializable

/**
 * Base class for random number generators.
 * Subclasses implement [nextBits] and [nextInt]; [RandomBase] builds the other
 * functions on them.
 */
abstract class RandomBase {
    /**
     * Returns [bitCount] random bits as an int.
     */
    abstract fun nextBits(bitCount: Int): Int

    /**
     * Returns a random [Int] number.
     */
    abstract fun nextInt(): Int

    /**
     *  Returns a random [Long] number.
     *
     * This implementation composes a random `Long` from two random `Int` values.
     */
 
    open fun nextLong(): Long =
        (nextInt().toLong() shl 32) + nextInt()

    /**
     * Returns a random [Long] number such that `from <= number < until`.
     */
  
    open fun nextLongBetween(from: Long, until: Long): Long {
        checkRangeBounds(from, until)

        // When the range is wider than Long.MAX_VALUE this wraps negative, and the retry loop
        // below handles it.
        val n = until - from

        // Positive
        if (n > 0) {
            val rnd: Long

            // Power of 2?
            if ((n and -n) == n) {
                // A power of two has exactly one set bit, lying in either the low or the high 32
                // bits.
                val nLower = n.toInt()
                val nUpper = (n ushr 32).toInt()

                rnd = if (nLower != 0) {
                    // Bitmask random integer for n < 2^32
                    val bitCount = fastLog2(nLower)
                    // The mask stops a 32-bit result from sign-extending into a negative Long.
                    nextBits(bitCount).toLong() and 0xFFFF_FFFFL
                } else if (nUpper == 1) {
                    // n == 2^32: one full random int is enough
                    nextInt().toLong() and 0xFFFF_FFFFL
                } else {
                    val bitCount = fastLog2(nUpper)
                    (nextBits(bitCount).toLong() shl 32) + (nextInt().toLong() and 0xFFFF_FFFFL)
                }
            } else {
                // Simple rejection-based algorithm to avoid modulo bias.
                var r: Long
                do {
                    val bits = nextLong() ushr 1
                    // Draws from the top partial block make the sum overflow negative and are
                    // rejected, so every remainder is equally likely.
                    r = bits % n
                } while (bits - r + (n - 1) < 0)
                rnd = r
            }
            return from + rnd
        }

        // Reached only for an overflowed width. Each full-range draw lands inside with probability
        // above one half.
        while (true) {
            val rnd = nextLong()
            if (from <= rnd && rnd < until) {
                return rnd
            }
        }
    }

    /**
     * The default random number generator, delegating to the platform implementation.
     */
   
    companion object Default : RandomBase(), Serializable {
        /**
         * Created once, and every Default call goes to this single instance.
         */
        private val defaultImpl: RandomBase = PlatformRandom.implementations.createDefault()

        override fun nextBits(bitCount: Int): Int = defaultImpl.nextBits(bitCount)

        override fun nextInt(): Int = defaultImpl.nextInt()

        override fun nextLong(): Long = defaultImpl.nextLong()

 
        override fun nextLongBetween(from: Long, until: Long): Long = defaultImpl.nextLongBetween(from, until)
    }
}
