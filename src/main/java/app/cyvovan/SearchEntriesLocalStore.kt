package app.cyvovan

import com.lanmerex.api.contract.search.AddSearchEntryRequest
import com.lanmerex.api.contract.search.GetSearchEntriesRequest
import com.lanmerex.api.contract.search.RemoveSearchEntriesRequest
import com.lanmerex.api.contract.search.UpdateSearchEntriesRequest
import com.lanmerex.search.domain.SearchEntriesData
import com.lanmerex.search.domain.SearchEntryInfo
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * The search entries SearchEntryRepository serves when it answers through the bot API rather than
 * the backend: kept in memory, with the same rules as the backend's lists. Added entries get
 * source 2; removed source-1 entries move to the recoverable list and come back by id; a reorder
 * applies only when it names exactly the active ids. Each change bumps the revision.
 */
internal class SearchEntriesLocalStore {
    private val mutex = Mutex()
    private val active = ArrayList<SearchEntryInfo>()
    private val recoverable = ArrayList<SearchEntryInfo>()
    private var nextId = 1L
    private var revision = 0L

    suspend fun getSearchEntries(request: GetSearchEntriesRequest): SearchEntriesData = mutex.withLock { snapshot() }

    suspend fun addSearchEntry(request: AddSearchEntryRequest): SearchEntriesData = mutex.withLock {
        val username = request.botUsername.removePrefix("@").lowercase()
        if (active.any { it.botUsername.equals(username, ignoreCase = true) }) return snapshot()
        if (active.size >= 20) return snapshot()
        val restored = request.id?.let { id -> recoverable.firstOrNull { it.id == id } }
        if (restored != null) {
            recoverable.remove(restored)
            active.add(restored.copy(name = request.name))
        } else {
            active.add(SearchEntryInfo(nextId++, request.name, username, 2))
        }
        revision++
        snapshot()
    }

    suspend fun updateSearchEntries(request: UpdateSearchEntriesRequest): SearchEntriesData = mutex.withLock {
        val byId = active.associateBy { it.id }
        if (request.ids.size == active.size && request.ids.toSet() == byId.keys) {
            active.clear()
            request.ids.mapTo(active) { byId.getValue(it) }
            revision++
        }
        snapshot()
    }

    suspend fun removeSearchEntries(request: RemoveSearchEntriesRequest): SearchEntriesData = mutex.withLock {
        val removed = active.filter { it.id in request.ids }
        if (removed.isNotEmpty()) {
            active.removeAll(removed.toSet())
            removed.filter { it.source == 1 }.forEach { entry ->
                recoverable.removeAll { it.id == entry.id }
                recoverable.add(entry)
            }
            revision++
        }
        snapshot()
    }

    private fun snapshot() = SearchEntriesData(active.toList(), recoverable.toList(), 20, revision)
}
