package app.util

import kotlin.math.ceil

/** Durations as the message texts use them. */
object DurationUtils {

    /** The last whole second a timestamp link may point at in media of this duration (seconds). */
    @JvmStatic
    fun getDurationLimit(duration: Double): Int = ceil(duration).toInt()

    /** A played share (0..100, as a float) as the whole percent a progress bar shows. */
    @JvmStatic
    fun calcDuration(percent: Float): Int = percent.toInt()

    /** A size or length computed as a fraction, rounded to the nearest whole number (halves up). */
    fun roundToInt(value: Float): Int = Math.round(value)
}
