package app.bot.session

import android.os.Looper
import app.ids.NetworkProbeManager
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import dispatch.DispatcherSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The built-in fallback service over DefaultConfig: a session starts only from IDLE, its page comes
 * from the backend's /discovery/search, rows count as new until shown once, and a cancelled session
 * is CLOSED.
 */
@RunWith(RobolectricTestRunner::class)
class FallbackSearchServiceTest {

    private fun waitFor(condition: () -> Boolean): Boolean {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (condition()) return true
            Thread.sleep(10)
        }
        return false
    }

    @Test
    fun fallbackSessionSearchesOnceAndReportsRowsOnce() {
        BackendServer.start()
        SignedInAccount.logIn()
        val stages = ArrayList<SearchState>()
        val service = FallbackSearchService(
            SearchServiceConfig.FALLBACK,
            DefaultConfig(NetworkProbeManager.getCache().getResultCache(), DispatcherSet()),
        ) { _, session -> stages.add(session.stage) }
        service.add(SearchSession("s1", "kotlin"), SessionOptions(NoOpRiskControlPipeline))

        assertTrue(service.start("s1"))
        assertFalse(service.start("s1"))
        assertTrue(waitFor { service.state.value.sessions.single().stage == SearchState.RESULT_READY })
        val session = service.state.value.sessions.single()
        assertTrue(session.results.any { it.title == "Android Developers" && it.username == "androiddev" && it.isNew })
        assertEquals(listOf(SearchState.SEARCHING, SearchState.RESULT_READY), stages)

        assertTrue(service.displaySession("s1", false)!!.results.all { it.isNew })
        assertTrue(service.state.value.sessions.single().results.none { it.isNew })

        assertTrue(service.cancel("s1"))
        assertEquals(SearchState.CLOSED, service.state.value.sessions.single().stage)
        assertFalse(service.retry("s1"))
    }
}
