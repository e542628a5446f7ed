package app.analytics2

import android.os.Bundle
import app.analytics.FirebaseEventLogger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.telegram.messenger.ApplicationLoader

/**
 * The event funnel: a reporter that implements only trackEvent (as the Mixpanel reporter does)
 * receives what EventTracker tracks; and named events reach Firebase Analytics with their values
 * as text.
 */
@RunWith(RobolectricTestRunner::class)
class EventTrackerTest {

    @After
    fun clear() {
        EventTracker.listener = null
    }

    @Test
    fun trackedEventsReachTheReporter() {
        val received = mutableListOf<Pair<String, Map<String, Any>>>()
        EventTracker.listener = object : EventTracker2 {
            override fun trackEvent(eventName: String, params: Map<String, Any>) {
                received += eventName to params
            }
        }
        EventTracker.trackInit(120L, "explore")
        EventTracker.trackNetworkTime(mapOf("path" to "/common/bootstrap", "ms" to 35L))

        assertEquals(listOf("performance_time", "network_time"), received.map { it.first })
        assertEquals(mapOf("duration" to 120L, "type" to "init", "scene" to "explore"), received[0].second)
    }

    @Test
    fun firebaseEventsCarryTheirParametersAsText() {
        FirebaseEventLogger.logEventWithParams("download_fail", mapOf("size" to 2048, "reason" to null))
        val event = ApplicationLoader.mFirebaseAnalytics.loggedEvents.last()
        assertEquals("download_fail", event.name)
        val params: Bundle = event.params
        assertEquals("2048", params.getString("size"))
        assertEquals("null", params.getString("reason"))
    }
}
