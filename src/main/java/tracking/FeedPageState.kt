/*
 * Whether the video feed page is paused (off screen or behind another screen), as the feed
 * publishes it on each pause and resume.
 */
package tracking

object FeedPageState {
    @Volatile
    private var paused = true

    @JvmStatic
    fun isPaused(): Boolean = paused

    @JvmStatic
    fun setPaused(paused: Boolean) {
        this.paused = paused
    }
}
