/*
 * Defines a random-number source whose subclasses supply the raw int and long draws; on top of
 * those it builds uniform long values in a half-open range. The companion object Default is itself
 * a RandomSource. It asks PlatformSupport for a source once and forwards every call to it, so
 * RandomSource.Default can be passed wherever a source is expected. nextLong picks one of three
 * strategies: exact bit extraction when the width is a power of two, rejection sampling for other
 * positive widths, and full-range rejection when the width is not positive.
 */
package app.random

import app.platform.PlatformSupport
import java.io.Serializable

abstract class RandomSource {
    companion object Default : RandomSource(), Serializable {
        private val defaultInstance: RandomSource = PlatformSupport.instance.defaultRandom()
        override fun nextIntBounded(bits: Int): Int {
            return defaultInstance.nextIntBounded(bits)
        }

        override fun nextInt(): Int {
            return defaultInstance.nextInt()
        }

        override fun nextIntBelow(bits: Int): Int {
            return defaultInstance.nextIntBelow(bits)
        }

        override fun nextLong(from: Long, until: Long): Long {
            return defaultInstance.nextLong(from, until)
        }

        override fun nextLongBits(): Long {
            return defaultInstance.nextLongBits()
        }
    }
    abstract fun nextInt(): Int
    abstract fun nextLongBits(): Long
    abstract fun nextIntBounded(bits: Int): Int

    abstract fun nextIntBelow(bits: Int): Int

    /**
     * Returns a value in [from, until). The width comes from subtraction, so it wraps to a
     * non-positive number when the range is wider than Long.MAX_VALUE.
     */
    open fun nextLong(from: Long, until: Long): Long {
        SettingKeys.checkRange(from, until)

        var n = until - from
        if (n > 0) {
            var bits: Long
            var value: Long

            // range size is a power of two: take exactly the needed low bits
            if ((-n and n) == n) {
                // Only the low half of n is non-zero when n is below 2^32; otherwise v2 holds the
                // high half. v2 == 1 means n is exactly 2^32, which one full nextInt covers. The
                // mask keeps each 32-bit draw unsigned, so a range of 8 yields 0 to 7 added to
                // from.
                val v = n.toInt()
                val v2 = n ushr 32

                value = if (v != 0) {
                    var nextIntBounded = nextIntBounded(SettingKeys.log2(v))
                    (nextIntBounded.toLong() and 0xFFFFFFFFL)
                } else {
                    if (v2 != 1L) {
                        var bitCount = SettingKeys.log2(v2.toInt())
                        var nextIntBounded = nextIntBounded(bitCount)
                        (nextIntBounded.toLong().shl(32) + (nextInt().toLong() and 0xFFFFFFFFL))
                    } else{
                        (nextInt().toLong() and 0xFFFFFFFFL)
                    }

                }
                return from + value
            }
            while (true) {
                bits = nextLongBits() ushr 1
                value = bits % n
                // bits - value is the start of the n-sized block that holds bits. Adding n - 1
                // overflows to negative only in the last, incomplete block, and that block is
                // rejected so every residue stays equally likely. Example with n = 6: bits 12
                // gives value 0, and 12 + 5 stays positive, so it is accepted.
                if (bits - value + (n - 1) >= 0) {
                    return from + value
                }
            }
        } else {
            // When the width is not positive, full 64-bit draws repeat until one falls inside
            // [from, until).
            while (true) {
                var longBits: Long = nextLongBits()
                if (from <= longBits) {
                    if (longBits < until) {
                        return longBits
                    }
                }
            }
        }
    }
}
