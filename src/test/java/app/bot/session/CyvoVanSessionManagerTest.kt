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
        // Added unless another test listed it already; the list is then read back.
        var settled = false
        entries.addEntryAsync("Help", "helper_bot", null, { settled = true }, { settled = true })
        assertTrue(waitFor(Duration.ofMillis(16)) { settled })
        var loaded = false
        entries.forceRefresh(onResult = { loaded = true })
        assertTrue(waitFor(Duration.ofMillis(16)) { loaded })
        assertTrue(entries.hasEntryFor("helper_bot"))

        val manager = CyvoVanSessionManager(
            accountId = account,
            cyvoVanManageService = entries,
            searchEntitiesApi = NetworkProbeManager.getCache().getSessionCache(),
            fallbackAdapterFactory = { DefaultConfig(NetworkProbeManager.getCache().getResultCache(), dispatchers) },
            dispatchers = dispatchers,
        )
        val execution = manager.startSearch("kotlin")
        val botIds = { entries.getState().activeEntries.map { CyvoVanMapping.serviceId(it.id) } }
        val botSessions = { botIds().mapNotNull { manager.getService(it)?.state?.value?.sessions?.singleOrNull() } }
        val helper = { manager.getService(CyvoVanMapping.serviceId(entries.getState().activeEntries.single { it.botUsername == "helper_bot" }.id)) }
        // Bots are asked one at a time, and the fallback has no session while a bot's is open.
        assertTrue(waitFor(Duration.ofMillis(16)) { botSessions().any { it.stage == SearchState.SEARCHING } })
        assertTrue(manager.getService("built_in_fallback")!!.state.value.sessions.isEmpty())
        var searchingAtOnce = 0
        assertTrue(waitFor(Duration.ofSeconds(1)) {
            searchingAtOnce = maxOf(searchingAtOnce, botSessions().count { it.stage == SearchState.SEARCHING })
            manager.candidatesFlowPublic.value.any { it.executionId == execution.executionId }
        })
        assertEquals(1, searchingAtOnce)
        val done = manager.candidatesFlowPublic.value.single { it.executionId == execution.executionId }
        assertEquals(SearchState.TIMEOUT, helper()!!.state.value.sessions.single().stage)
        assertTrue(botSessions().all { it.stage == SearchState.TIMEOUT || it.stage == SearchState.FAILED })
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
