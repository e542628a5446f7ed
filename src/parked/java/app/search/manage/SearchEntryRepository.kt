/*
 * Keeps search entries in memory, along with a list of removed source-1 entries that can be
 * restored. A single Mutex guards both lists, so suspend calls never interleave. Every call
 * returns a snapshot from buildResult. Each effective change bumps version. Rejected or no-op
 * requests return the current state and leave version unchanged.
 */
package app.search.manage

import com.lanmerex.api.contract.search.AddSearchEntryRequest
import com.lanmerex.api.contract.search.GetSearchEntriesRequest
import com.lanmerex.api.contract.search.RemoveSearchEntriesRequest
import com.lanmerex.api.contract.search.UpdateSearchEntriesRequest
import com.lanmerex.search.domain.SearchEntriesData
import com.lanmerex.search.domain.SearchEntryInfo

import app.search2.BotSearchHelper

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class SearchEntryRepository {
    private val mutex = Mutex()
    private val entries = mutableListOf(SearchEntryInfo(1L, "demo", BotSearchHelper.normalizeUsername("demouser01"), 1))
    private val recoverableEntries = mutableListOf<SearchEntryInfo>()
    private var nextId = 2L
    private var version = 1L

    suspend fun getSearchEntries(request: GetSearchEntriesRequest): SearchEntriesData = mutex.withLock {
        buildResult(request.withRecoverable)
    }

    suspend fun addSearchEntry(request: AddSearchEntryRequest): SearchEntriesData = mutex.withLock {
        val username = BotSearchHelper.normalizeUsername(request.botUsername)
        // Usernames are compared after normalization, so a duplicate is a no-op and returns the
        // unchanged state.
        if (entries.any { it.botUsername == username }) {
            return buildResult(true)
        }
        // A previously removed built-in entry is restored instead of creating a new one
        val recoverableIndex = request.id?.let { requestId -> recoverableEntries.indexOfFirst { it.id == requestId } } ?: -1
        if (recoverableIndex >= 0) {
            // The restored entry keeps its id and source, and only the name is replaced. The name
            // is cut to at most 4 characters, so "search" becomes "sear".
            entries.add(recoverableEntries.removeAt(recoverableIndex).copy(name = request.name.take(4)))
            bumpVersion()
            return buildResult(true)
        }
        // New ids come from nextId, which starts at 2 because the seeded entry holds 1. New
        // entries always get source 2, and none are added once maxEntryCount is reached.
        if (entries.size >= 20) {
            return buildResult(true)
        }
        entries.add(SearchEntryInfo(nextId++, request.name.take(4), username, 2))
        bumpVersion()
        buildResult(true)
    }

    suspend fun removeSearchEntries(request: RemoveSearchEntriesRequest): SearchEntriesData = mutex.withLock {
        if (request.ids.isEmpty()) {
            return buildResult(true)
        }
        // Matches are collected before removal so the removed source-1 entries can still be moved
        // to the recoverable list afterwards.
        val requested = entries.filter { it.id in request.ids }
        if (requested.isEmpty()) {
            return buildResult(true)
        }
        entries.removeAll { it.id in request.ids }
        requested.forEach { entry ->
            if (entry.source == 1) {
                // Any older copy is dropped first, so an id never appears twice in the recoverable
                // list.
                recoverableEntries.removeAll { it.id == entry.id }
                recoverableEntries.add(entry)
            }
        }
        bumpVersion()
        buildResult(true)
    }

    suspend fun updateSearchEntries(request: UpdateSearchEntriesRequest): SearchEntriesData = mutex.withLock {
        if (request.ids.isEmpty()) {
            return buildResult(true)
        }
        val currentIds = entries.map { it.id }
        // Only a full permutation of the current ids is applied. With current [1,2,3], the request
        // [3,1,2] reorders, but [1,2], [1,2,3,4] or [1,1,2,3] are ignored.
        if (currentIds.toSet() != request.ids.toSet() || request.ids.distinct().size != request.ids.size) {
            return buildResult(true)
        }
        val byId = entries.associateBy { it.id }
        entries.clear()
        request.ids.forEach { id -> byId[id]?.let(entries::add) }
        bumpVersion()
        buildResult(true)
    }

    private fun bumpVersion() {
        version += 1L
    }

    /**
     * toList gives callers copies, so later changes to the mutable lists don't show through.
     */
    private fun buildResult(withRecoverable: Boolean): SearchEntriesData {
        return SearchEntriesData(
            entries = entries.toList(),
            recoverableEntries = if (withRecoverable) recoverableEntries.toList() else emptyList(),
            maxEntryCount = 20,
            version = version
        )
    }
}
