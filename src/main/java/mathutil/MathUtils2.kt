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
}
