/*
 * A media duration or position given in seconds (as a fraction) as whole seconds, for
 * AndroidUtilities.formatDuration.
 */
package timeutil

fun Double.toSeconds(): Int = toInt()
