package app.analytics4

import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Events reach Firebase Analytics through the probe hub's event store, their values as strings
 * plus the network state; login_success is refused outside the owner's login path, and a phone's
 * country is set only when its calling code names one country.
 */
@RunWith(RobolectricTestRunner::class)
class EventLoggerTest {

    @Test
    fun eventsCarryTheirAttributesAndTheNetworkState() {
        // The stand-in keeps what earlier tests logged (a sign-in's login_success among them).
        val earlier = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).loggedEvents.count { it.name == "login_success" }
        EventLogger.logEventForAccount("first_open", mapOf("install_telegram" to false, "n" to 3), 0)
        EventLogger.logEventForAccount("login_success", mapOf("n" to 1), 0)

        val events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).loggedEvents
        val event = events.last { it.name == "first_open" }
        assertEquals("false", event.params.getString("install_telegram"))
        assertEquals("3", event.params.getString("n"))
        assertEquals("false", event.params.getString("connect_telegram"))
        assertEquals("none", event.params.getString("proxy_type"))
        assertEquals(earlier, events.count { it.name == "login_success" })

        assertEquals("DE", AnalyticsReporter.resolveCountryCode("+4930123456"))
        assertNull(AnalyticsReporter.resolveCountryCode("+12025550100"))
    }
}
