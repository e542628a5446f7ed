package app.bot.session

import android.os.Looper
import app.cyvovan.SearchEntryManager
import app.cyvovan.SearchEntryRepository
import app.ids.NetworkProbeManager
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telegram.messenger.UserConfig
import java.time.Duration

/**
 * One search over the account's search bots: the bot is asked first; it never answers, so its
 * session ends TIMEOUT, and only then the built-in fallback searches and its rows finish the
 * execution.
 */
@RunWith(RobolectricTestRunner::class)
class CyvoVanSessionManagerTest {

    private fun waitFor(step: Duration, condition: () -> Boolean): Boolean {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idleFor(step)
            if (condition()) return true
            Thread.sleep(10)
        }
        return false
    }

    @Test
    fun silentBotTimesOutBeforeFallbackSearches() {
        BackendServer.start()
        SignedInAccount.logIn()
        val account = UserConfig.selectedAccount
        val dispatchers = NetworkProbeManager.getIssueConfig()
        val entries = SearchEntryManager(
            SearchEntryRepository(account, false, NetworkProbeManager.getCache().getEntryCache(), dispatchers), dispatchers)
        var added = false
        entries.addEntryAsync("Help", "helper_bot", null, { added = true }, { throw it })
        assertTrue(waitFor(Duration.ofMillis(16)) { added })

        val manager = CyvoVanSessionManager(
            accountId = account,
            cyvoVanManageService = entries,
            searchEntitiesApi = NetworkProbeManager.getCache().getSessionCache(),
            fallbackAdapterFactory = { DefaultConfig(NetworkProbeManager.getCache().getResultCache(), dispatchers) },
            dispatchers = dispatchers,
        )
        val execution = manager.startSearch("kotlin")
        // The bot is asked first; the fallback has no session while the bot's is open.
        assertTrue(waitFor(Duration.ofMillis(16)) { manager.getService("built_in_fallback")!!.state.value.sessions.isEmpty() &&
            manager.getService(CyvoVanMapping.serviceId(entries.getState().activeEntries.single { it.botUsername == "helper_bot" }.id))
                ?.state?.value?.sessions?.singleOrNull()?.stage == SearchState.SEARCHING })
        val bot = manager.getService(CyvoVanMapping.serviceId(entries.getState().activeEntries.single { it.botUsername == "helper_bot" }.id))!!

        assertTrue(waitFor(Duration.ofSeconds(1)) { manager.candidatesFlowPublic.value.any { it.executionId == execution.executionId } })
        val done = manager.candidatesFlowPublic.value.single { it.executionId == execution.executionId }
        assertEquals(SearchState.TIMEOUT, bot.state.value.sessions.single().stage)
        assertNotNull(done.fallbackSession)
        // The execution counts as finished once its fallback session exists; its rows follow.
        val fallbackService = manager.getService("built_in_fallback")!!
        assertTrue(waitFor(Duration.ofMillis(16)) {
            fallbackService.state.value.sessions.single { it.id == done.fallbackSession!!.sessionId }.stage == SearchState.RESULT_READY
        })
        val fallback = fallbackService.state.value.sessions.single()
        assertTrue(fallback.results.any { it.username == "androiddev" })

        assertTrue(manager.removeExecution(execution.executionId))
        assertTrue(manager.candidatesFlowPublic.value.isEmpty())
        manager.close()
    }
}
