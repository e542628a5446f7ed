package searchcomponents

import android.os.Looper
import app.bot.session.SearchState
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.telegram.messenger.UserConfig
import java.time.Duration

/**
 * A search over the account's services: the built-in fallback answers from the backend's
 * /discovery/search, and releasing the execution drops its sessions.
 */
@RunWith(RobolectricTestRunner::class)
class SearchServiceRepositoryTest {

    private fun waitFor(condition: () -> Boolean): Boolean {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            if (condition()) return true
            Thread.sleep(10)
        }
        return false
    }

    @Test
    fun queryShowsFallbackHitsAndReleaseDropsThem() {
        BackendServer.start()
        SignedInAccount.logIn()
        val repository = SearchComponents.get(UserConfig.selectedAccount).repository
        val execution = repository.startExecution("kotlin")!!
        assertEquals(SearchServiceRepository.FALLBACK_SERVICE_ID, execution.fallbackSession!!.serviceId)
        val loader = repository.loaderFor(SearchServiceRepository.FALLBACK_SERVICE_ID)!!
        assertTrue(waitFor { loader.state.value.sessions.any { it.state == SearchState.RESULT_READY } })
        val session = loader.state.value.sessions.single()
        assertTrue(session.items.any { it.title == "Android Developers" && it.username == "androiddev" })
        // A session with nothing more to fetch refuses load-more.
        if (!session.hasMore) assertFalse(repository.loadMore(loader.serviceId, session.sessionId))

        repository.release(execution.executionId)
        assertTrue(loader.state.value.sessions.isEmpty())
        assertTrue(repository.executions.value.none { it.executionId == execution.executionId })
        assertNull(repository.startExecution("   "))
    }

    @Test
    fun botServiceAsksTheBotAndReadsItsAnswer() {
        BackendServer.start()
        SignedInAccount.logIn()
        val components = SearchComponents.get(UserConfig.selectedAccount)
        val manager = components.settingsStore.manager
        manager.addEntryAsync("Channel Search", "channel_search_bot", null, null, null)
        assertTrue(waitFor { components.settingsStore.activeEntries.any { it.botUsername == "channel_search_bot" } })
        val entry = components.settingsStore.activeEntries.first { it.botUsername == "channel_search_bot" }
        try {
            val repository = components.repository
            val execution = repository.startExecution("garden")!!
            val loader = repository.loaderFor("bot_${entry.id}")!!
            assertTrue(waitFor { loader.state.value.sessions.any { it.state != SearchState.SEARCHING } })
            val session = loader.state.value.sessions.single()
            assertEquals(SearchState.RESULT_READY, session.state)
            assertEquals(listOf("gardeners"), session.items.map { it.username })
            repository.release(execution.executionId)
        } finally {
            manager.removeEntryAsync(entry.id, null, null)
            waitFor { components.settingsStore.activeEntries.none { it.id == entry.id } }
        }
    }
}
