package app.ids

import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The probe pings the backend's /common/network_probe: a "pong" within the 5 s limit marks the
 * backend connected in the metrics; a later "pong" counts as not connected.
 */
@RunWith(RobolectricTestRunner::class)
class NetworkProbeManagerTest {

    @After
    fun tearDown() {
        System.clearProperty("backend.probe.delayMs")
    }

    /** Starts from the opposite state and waits until the probe's completion has written its outcome. */
    private fun probe(startFrom: Boolean): Boolean {
        NetworkProbeManager.setConnectLanmerex(startFrom)
        NetworkProbeManager.runProbe()
        val deadline = System.currentTimeMillis() + 15_000
        while (NetworkProbeManager.connectLanmerex == startFrom && System.currentTimeMillis() < deadline) {
            Thread.sleep(50)
        }
        return NetworkProbeManager.buildMetrics()["connect_lanmerex"] as Boolean
    }

    @Test
    fun pongWithinTheLimitConnects_lateAnswerDoesNot() {
        BackendServer.start()
        SignedInAccount.logIn()

        assertTrue(probe(startFrom = false))
        assertEquals(true, NetworkProbeManager.instance.metrics["connect_lanmerex"])

        System.setProperty("backend.probe.delayMs", "5300")
        assertFalse(probe(startFrom = true))
    }
}
