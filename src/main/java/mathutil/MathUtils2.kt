/*
 * Clamping helpers: atMost caps a value, atLeast raises it to a floor. The contacts search list
 * combines the two to clamp a row's top into the list's height.
 */
package mathutil

object MathUtils2 {
    /** The smaller of limit and value: atMost(1200, 1500) is 1200. */
    @JvmStatic
    fun atMost(limit: Int, value: Int): Int = if (value > limit) limit else value

    /** The larger of floor and value: atLeast(0, -40) is 0. */
    @JvmStatic
    fun atLeast(floor: Int, value: Int): Int = if (value < floor) floor else value

    /** value capped at limit, for fractions: clamp(1f, 0.3f * 5) is 1. */
    @JvmStatic
    fun clamp(limit: Float, value: Float): Float = if (value > limit) limit else value

    /** A pixel scale capped at limit: scaled(2, 3) is 2. */
    @JvmStatic
    fun scaled(limit: Int, value: Int): Int = if (value > limit) limit else value

    /** The larger of floor and value, as a thread's first unread id is at least 1: coerceAtLeast(1, 0) is 1. */
    @JvmStatic
    fun coerceAtLeast(floor: Int, value: Int): Int = if (value < floor) floor else value
}
