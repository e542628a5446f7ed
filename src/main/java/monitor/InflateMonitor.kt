/*
 * Reports how long a view took to inflate (RecentPlayRoundView measures its own layout), as the
 * view-inflate performance event of EventTracker.
 */
package monitor

import app.analytics2.EventTracker

object InflateMonitor {
    @JvmStatic
    fun recordInflateTime(durationMs: Long, scene: String) {
        EventTracker.trackViewInflate(durationMs, scene)
    }
}
