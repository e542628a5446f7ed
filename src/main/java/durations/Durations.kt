/*
 * A media attribute's duration (seconds as a fraction) as whole seconds, the way the timeline cards
 * label voice notes and round videos.
 */
package durations

/** Whole seconds of a duration given in seconds as a fraction (the fraction is dropped). */
val Double.toSeconds: Int
    get() = toInt()

object DurationUtils {
    /** 125.9 gives 125: a label never shows a second that has not fully passed. */
    @JvmStatic
    fun toSeconds(duration: Double): Int = duration.toSeconds

    /** The same whole seconds, under the name the media grid's duration label reads. */
    @JvmStatic
    fun getDurationWithTime(duration: Double): Int = duration.toSeconds
}
