/*
 * Keeps a list of search-bot entries in a StateFlow and changes it through a repository. Each
 * public action runs as one coroutine, and actions run one after another in the order they were
 * launched. Each action fetches, adds, removes or reorders entries, then saves the returned data
 * to the cache and publishes it. The language code and a revision counter are read before each
 * request and checked again after it. If either changed, the result is dropped and a forced fetch
 * replaces it. markDirty and flushDirty control when results count as stale.
 */
package app.search.manage

import com.lanmerex.api.contract.search.AddSearchEntryRequest
import com.lanmerex.api.contract.search.GetSearchEntriesRequest
import com.lanmerex.api.contract.search.RemoveSearchEntriesRequest
import com.lanmerex.api.contract.search.UpdateSearchEntriesRequest
import com.lanmerex.config.ConfigHelper
import com.lanmerex.config.ConfigHelper.ConfigResult
import com.lanmerex.search.domain.CyvoVanParserRules
import com.lanmerex.search.domain.SearchEntriesData
import com.lanmerex.search.manage.CyvoVanEntriesCache
import app.dispatch.DispatcherSet
import app.search2.BotSearchHelper
import o0OoOoO0.OooOooo_2
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.telegram.messenger.LocaleController
import java.util.concurrent.CancellationException

internal class SearchEntryController(
    private val repository: SearchEntryManager,
    private val dispatchers: DispatcherSet
) {
    /**
     * SupervisorJob keeps one failed action from cancelling the scope, so later actions can still
     * run.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.mainImmediate)
    private val _state = MutableStateFlow(CyvoVanManageState())
    /**
     * Maps an entry id to the userId given when that entry was added; createEntryInfo copies it
     * into items, and publishState drops ids no longer returned.
     */
    private val lastUsedTimes = mutableMapOf<Long, Long>()
    private val readOnlyState = _state.asStateFlow()
    /**
     * Set by markDirty and cleared by flushDirty, which is the point where the bumped revision
     * starts to count as stale.
     */
    private var dirty = false
    /**
     * Raised by markDirty and compared against the value captured before a request; together with
     * requiresRefreshBeforeSearch it decides whether a response is stale.
     */
    private var revision = 0L
    /**
     * Raised on every publish and exposed as authoritativeListGeneration, so observers can tell
     * that a new list arrived even when its content is equal.
     */
    private var dataVersion = 0L
    /**
     * Tail of the action chain; launchAction makes each new job join this one before its block
     * runs.
     */
    private var activeJob: Job? = null

    fun getState(): StateFlow<CyvoVanManageState> = readOnlyState

    fun getUiState(): CyvoVanManageState {
        checkInitialized()
        return _state.value
    }

    fun refreshAll(
        force: Boolean = true,
        callback: ((CyvoVanManageState) -> Unit)? = null,
        onError: ((Throwable) -> Unit)? = null
    ): Job {
        checkInitialized()
        return launchAction(onError) {
            // skipCache is true, so both the in-memory shortcut and the disk cache are bypassed
            // and the repository is always asked.
            callback?.invoke(refreshIfNeeded(force, true))
        }
    }

    fun containsUsername(username: String): Boolean {
        checkInitialized()
        val normalizedUsername = BotSearchHelper.normalizeUsername(username)
        return _state.value.activeItems.any { it.botUsername == normalizedUsername }
    }

    fun addEntryWithCallback(
        name: String,
        botUsername: String,
        userId: Long?,
        callback: ((CyvoVanManageMutationResult) -> Unit)?,
        error: ((Throwable) -> Unit)?,
        queue: ConfigResult?
    ): Job {
        checkInitialized()
        return launchAction(error, queue) {
            callback?.invoke(addEntry(name, botUsername, userId))
        }
    }

    fun removeEntryAsync(
        entryId: Long,
        callback: ((CyvoVanManageState) -> Unit)?,
        error: ((Throwable) -> Unit)?,
        queue: ConfigResult?
    ): Job {
        checkInitialized()
        return launchAction(error, queue) {
            callback?.invoke(removeEntry(entryId))
        }
    }

    fun reorderEntries(
        orderedEntryIds: List<Long>,
        callback: ((CyvoVanManageState) -> Unit)?,
        error: ((Throwable) -> Unit)?,
        queue: ConfigResult?
    ): Job {
        checkInitialized()
        // The new order is shown at once, before the request; the published server data later
        // replaces it.
        applyOrder(orderedEntryIds)
        return launchAction(error, queue) {
            callback?.invoke(updateEntries(orderedEntryIds))
        }
    }

    fun forceRefresh(
        callback: ((CyvoVanManageState) -> Unit)? = null,
        error: ((Throwable) -> Unit)? = null
    ): Job {
        checkInitialized()
        return launchAction(error) {
            // skipCache is false, so if the state needs no refresh and its language matches, the
            // current state is returned without a request.
            callback?.invoke(refreshIfNeeded(true, false))
        }
    }

    fun markDirty() {
        checkInitialized()
        // Only raises the counter; isStale ignores it until flushDirty sets
        // requiresRefreshBeforeSearch.
        revision += 1L
        dirty = true
    }

    fun flushDirty() {
        checkInitialized()
        if (dirty) {
            dirty = false
            _state.value = _state.value.copy(requiresRefreshBeforeSearch = true)
        }
    }

    fun isStale(expectedRevision: Long): Boolean {
        // Both conditions are needed: for example, after markDirty moves revision from 4 to 5 and
        // flushDirty runs, a request captured at 4 is stale, but one captured at 5 is not.
        return _state.value.requiresRefreshBeforeSearch && expectedRevision != revision
    }

    fun reset() {
        checkInitialized()
        // Cancels every queued and running action before the counters and state are cleared.
        scope.coroutineContext.cancelChildren()
        lastUsedTimes.clear()
        dirty = false
        revision = 0L
        dataVersion = 0L
        activeJob = null
        _state.value = CyvoVanManageState()
        repository.reset()
    }

    private fun checkInitialized() {
        // Intentionally empty.
    }

    // Each action waits for the previously launched one to finish before running.
    private fun launchAction(
        error: ((Throwable) -> Unit)? = null,
        queue: ConfigResult? = null,
        block: suspend () -> Unit
    ): Job {
        val previous = activeJob
        // previous is read before activeJob is replaced, so each job waits on exactly the one
        // launched before it.
        val job = scope.launch(ConfigHelper.coroutineContextOf(queue)) {
            try {
                previous?.join()
                block()
            } catch (cancellation: CancellationException) {
                // The error callback hears about cancellation too, and rethrowing keeps the
                // coroutine cancelled instead of treating it as handled.
                error?.invoke(cancellation)
                throw cancellation
            } catch (throwable: Throwable) {
                // Other failures go only to the callback; the job still completes normally, so the
                // next queued action runs.
                error?.invoke(throwable)
            }
        }
        activeJob = job
        job.invokeOnCompletion {
            // A later launch may already have replaced activeJob, and clearing it then would let
            // the next action skip waiting.
            if (activeJob === job) {
                activeJob = null
            }
        }
        return job
    }

    suspend fun awaitSyncResult(): CyvoVanManageState = withContext(dispatchers.mainImmediate) {
        checkInitialized()
        val result = CompletableDeferred<CyvoVanManageState>()
        // Joins the same queue as the other actions, so the refresh runs only after the actions
        // launched before it.
        val launched = launchAction(
            error = { throwable -> result.completeExceptionally(throwable) }
        ) {
            result.complete(refreshIfNeeded(true, false))
        }
        // Covers the case where the job ends without the block or error callback completing
        // result, so await never hangs.
        launched.invokeOnCompletion { throwable ->
            if (throwable != null && !result.isCompleted) {
                result.completeExceptionally(throwable)
            }
        }
        try {
            result.await()
        } finally {
            // Reached without completion only when the awaiting caller was cancelled; the queued
            // job is then cancelled too.
            if (!result.isCompleted) {
                launched.cancel()
            }
        }
    }

    private fun setLoading(loading: Boolean) {
        _state.value = _state.value.copy(isLoading = loading)
    }

    private suspend fun addEntry(name: String, botUsername: String, userId: Long?): CyvoVanManageMutationResult {
        val current = _state.value
        // Checked against local state before any request: with 10 active items and maxActiveCount
        // 10, LIMIT_REACHED is returned and nothing is sent.
        if (current.activeItemCount >= current.searchEntriesData.maxActiveCount) {
            return CyvoVanManageMutationResult(
                kind = CyvoVanManageMutationKind.LIMIT_REACHED,
                state = current
            )
        }
        val normalizedUsername = BotSearchHelper.normalizeUsername(botUsername)
        val normalizedName = OooOooo_2.o0000o0O(name, 4)
        val duplicate = current.activeItems.firstOrNull { it.botUsername == normalizedUsername }
        if (duplicate != null) {
            return CyvoVanManageMutationResult(
                kind = CyvoVanManageMutationKind.DUPLICATE_ACTIVE,
                state = current,
                item = duplicate
            )
        }
        // An entry in the recoverable list with the same username is revived through importEntryId
        // instead of being created again, and the result kind becomes RESTORED.
        val recoverable = current.recoverableItems.firstOrNull { it.botUsername == normalizedUsername }
        setLoading(true)
        return try {
            val addRequest = if (recoverable != null) {
                AddSearchEntryRequest(
                    name = normalizedName,
                    botUsername = normalizedUsername,
                    importEntryId = recoverable.entryId
                )
            } else {
                AddSearchEntryRequest(normalizedName, normalizedUsername)
            }
            val language = currentLanguageCode()
            // Captured before the call so that applyFetchedData can tell whether a markDirty and
            // flushDirty happened while the request was in flight.
            val requestRevision = revision
            val data = repository.addSearchEntry(addRequest)
            if (userId != null) {
                // The userId is stored against the server-assigned id found by username, before
                // publishing, so createEntryInfo can attach it to the new item.
                data.activeEntries.firstOrNull { it.botUsername == normalizedUsername }?.let { entry ->
                    lastUsedTimes[entry.id] = userId
                }
            }
            applyFetchedData(data, language, requestRevision)
            val next = _state.value
            CyvoVanManageMutationResult(
                kind = if (recoverable != null) CyvoVanManageMutationKind.RESTORED else CyvoVanManageMutationKind.ADDED,
                state = next,
                item = next.activeItems.firstOrNull { it.botUsername == normalizedUsername }
            )
        } finally {
            setLoading(false)
        }
    }

    private suspend fun removeEntry(entryId: Long): CyvoVanManageState {
        setLoading(true)
        return try {
            val language = currentLanguageCode()
            val requestRevision = revision
            val data = repository.removeSearchEntries(
                RemoveSearchEntriesRequest(listOf(entryId))
            )
            applyFetchedData(data, language, requestRevision)
            _state.value
        } finally {
            setLoading(false)
        }
    }

    private suspend fun updateEntries(entryIds: List<Long>): CyvoVanManageState {
        setLoading(true)
        return try {
            val language = currentLanguageCode()
            val requestRevision = revision
            val data = repository.updateSearchEntries(UpdateSearchEntriesRequest(entryIds))
            applyFetchedData(data, language, requestRevision)
            _state.value
        } finally {
            setLoading(false)
        }
    }

    private fun applyOrder(entryIds: List<Long>) {
        val current = _state.value
        val itemsById = current.activeItems.associateBy { it.entryId }
        // Only a full permutation of the current ids is applied: with active ids [3,5,7], the list
        // [7,3,5] is applied, while [7,3] or [7,3,3] leave the list as it is.
        if (itemsById.size != entryIds.size || itemsById.keys != entryIds.toSet()) {
            return
        }
        val reordered = entryIds.mapNotNull(itemsById::get)
        // Skips publishing when the order is unchanged, so observers get no redundant emission.
        if (reordered.size == current.activeItems.size && reordered != current.activeItems) {
            _state.value = current.copy(activeItems = reordered)
        }
    }

    private suspend fun refreshIfNeeded(force: Boolean, skipCache: Boolean): CyvoVanManageState {
        val language = currentLanguageCode()
        val current = _state.value
        // The in-memory state is reused only if it needs no refresh and was built for the current
        // language.
        if (!skipCache && !current.requiresRefreshBeforeSearch && current.hasDataLanguage() && current.dataLanguage == language) {
            return current
        }
        setLoading(true)
        return try {
            if (!skipCache && !current.requiresRefreshBeforeSearch) {
                val cached = repository.loadCache()
                val cachedData = cached?.data
                // The language is read again after the cache load, so a switch during the read
                // makes the code fetch instead of showing the cached data.
                if (cached?.language == language && language == currentLanguageCode() && cachedData != null) {
                    publishState(cachedData, language, requiresRefresh = false)
                    return _state.value
                }
            }
            fetchEntries(force)
        } finally {
            setLoading(false)
        }
    }

    // Retries until the language and revision stay unchanged across the request and the cache write.
    private suspend fun fetchEntries(force: Boolean): CyvoVanManageState {
        while (true) {
            val language = currentLanguageCode()
            val requestRevision = revision
            // GetSearchEntriesRequest carries force through unchanged; the loop repeats the
            // request with no delay and no limit until one response passes both checks.
            val data = repository.getSearchEntries(GetSearchEntriesRequest(force))
            if (language == currentLanguageCode() && !isStale(requestRevision)) {
                repository.saveCache(CyvoVanEntriesCache(language, data))
                // Checked again after the suspending save, because the language or revision may
                // change while it runs; the cache may then hold data that is not published.
                if (language == currentLanguageCode() && !isStale(requestRevision)) {
                    publishState(data, language, requiresRefresh = false)
                    return _state.value
                }
            }
        }
    }

    private suspend fun applyFetchedData(data: SearchEntriesData, language: String, requestRevision: Long) {
        // A response from a mutation is dropped in favour of a full forced fetch when the language
        // or revision moved on while it was in flight.
        if (language != currentLanguageCode() || isStale(requestRevision)) {
            fetchEntries(true)
            return
        }
        repository.saveCache(CyvoVanEntriesCache(language, data))
        if (language == currentLanguageCode() && !isStale(requestRevision)) {
            publishState(data, language, requiresRefresh = false)
        } else {
            fetchEntries(true)
        }
    }

    private fun publishState(data: SearchEntriesData, language: String, requiresRefresh: Boolean) {
        dataVersion += 1L
        // Ids from both lists stay valid, so a userId stored for an entry that became recoverable
        // survives until the entry is gone from both.
        val validIds = (data.activeEntries + data.recoverableEntries)
            .map { it.id }
            .toSet()
        lastUsedTimes.keys.retainAll(validIds)
        _state.value = _state.value.copy(
            searchEntriesData = data,
            activeItems = data.activeEntries.map {
                createEntryInfo(it.id, it.name, it.botUsername, it.source, it.parserRules)
            },
            recoverableItems = data.recoverableEntries
                .filter { it.source == 1 }
                .map { createEntryInfo(it.id, it.name, it.botUsername, it.source, it.parserRules) },
            dataLanguage = language,
            requiresRefreshBeforeSearch = requiresRefresh,
            authoritativeListGeneration = dataVersion
        )
    }

    private fun createEntryInfo(
        entryId: Long,
        name: String?,
        botUsername: String?,
        source: Int,
        rules: CyvoVanParserRules
    ): CyvoVanManageItem {
        return CyvoVanManageItem(
            entryId = entryId,
            name = OooOooo_2.o0000o0O(name, 4),
            botUsername = BotSearchHelper.normalizeUsername(botUsername),
            source = source,
            lastUsedUserId = lastUsedTimes[entryId],
            parserRules = rules
        )
    }

    private fun currentLanguageCode(): String {
        // Returns an empty string when no locale info is set, and that value is compared like any
        // other code in the cache and staleness checks.
        return LocaleController.getInstance().currentLocaleInfo?.pluralLangCode.orEmpty()
    }
}
