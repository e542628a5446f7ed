package app.api.search

import android.os.Looper
import app.ids.NetworkProbeManager
import backend.server.BackendServer
import com.lanmerex.TmExApp.netconfig.SignedInAccount
import com.lanmerex.api.contract.search.AddSearchEntryRequest
import com.lanmerex.api.contract.search.GetSearchEntriesRequest
import com.lanmerex.api.contract.search.RemoveSearchEntriesRequest
import com.lanmerex.api.contract.search.SearchEntriesResponse
import com.lanmerex.api.contract.search.UpdateSearchEntriesRequest
import com.lanmerex.search.domain.SearchEntriesData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The hub's search-entry service (getCache().getEntryCache(), the joined SearchEntriesApi) keeps
 * the account's search bots on the backend: added bots are appended, an update reorders them, a
 * removed one moves to the recoverable list and an add with its id brings it back.
 */
@RunWith(RobolectricTestRunner::class)
class SearchEntriesApiTest {

    private fun call(request: suspend () -> SearchEntriesResponse): SearchEntriesData {
        val answer = CoroutineScope(Dispatchers.IO).async { request() }
        val deadline = System.currentTimeMillis() + 15_000
        while (!answer.isCompleted && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return runBlocking { answer.await() }.data
    }

    private fun SearchEntriesData.active() = activeEntries.map { it.botUsername }

    @Test
    fun searchBotsAreKeptReorderedRemovedAndRestored() {
        BackendServer.start()
        SignedInAccount.logIn()
        val api = NetworkProbeManager.getCache().getEntryCache()

        val start = call { api.getSearchEntries(GetSearchEntriesRequest(true)) }
        call { api.addSearchEntry(AddSearchEntryRequest("Films", "filmbot")) }
        val two = call { api.addSearchEntry(AddSearchEntryRequest("Books", "bookbot")) }
        assertEquals(start.active() + listOf("filmbot", "bookbot"), two.active())
        assertEquals(start.revision + 2, two.revision)

        val film = two.activeEntries.first { it.botUsername == "filmbot" }
        val book = two.activeEntries.first { it.botUsername == "bookbot" }
        val reordered = two.activeEntries.map { it.id }.let { ids -> ids - film.id - book.id + book.id + film.id }
        assertEquals(listOf("bookbot", "filmbot"),
            call { api.updateSearchEntries(UpdateSearchEntriesRequest(reordered)) }.active().takeLast(2))

        val removed = call { api.removeSearchEntries(RemoveSearchEntriesRequest(listOf(film.id))) }
        assertEquals(listOf("filmbot"), removed.recoverableEntries.map { it.botUsername }.takeLast(1))
        assertEquals("bookbot", removed.active().last())

        val back = call { api.addSearchEntry(AddSearchEntryRequest("Films", "filmbot", film.id)) }
        assertEquals(listOf("bookbot", "filmbot"), back.active().takeLast(2))
        assertEquals(removed.recoverableEntries.size - 1, back.recoverableEntries.size)
    }
}
