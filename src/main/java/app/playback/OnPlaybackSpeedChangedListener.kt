/*
 * Hears the playback speed the user picked in a speed control, as the multiplier (1.0 = normal).
 */
package app.playback

fun interface OnPlaybackSpeedChangedListener {
    fun onPlaybackSpeedChanged(speed: Float)
}
