package app.message.summary

import com.google.firebase.analytics.FirebaseAnalytics
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The account's network state goes out at most once per five minutes: a report inside the window
 * is held, deactivate sends the held one, and the next activate reports at once again.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkStateDomainTest {

    private fun sent() = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication())
        .loggedEvents.filter { it.name == "network_state_android" }

    @Test
    fun reportsAreThrottledAndTheHeldOneIsFlushedOnDeactivate() {
        val before = sent().size
        val domain = NetworkStateDomain(0)

        domain.activate()
        assertEquals(before + 1, sent().size)
        assertEquals("true", sent().last().params.getString("is_network_online"))

        domain.reportState("again")
        assertEquals(before + 1, sent().size)

        domain.deactivate()
        assertEquals(before + 2, sent().size)
        assertEquals("again", sent().last().params.getString("reason"))

        domain.activate()
        assertEquals(before + 3, sent().size)
        domain.deactivate()
        assertEquals(before + 3, sent().size)
    }
}
