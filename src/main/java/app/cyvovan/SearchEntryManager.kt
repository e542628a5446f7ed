/*
 * Keeps a local LabelsState of search bot entries in step with a repository and its cache, and
 * exposes it as a StateFlow, as callback-style methods that return a Job, and as a suspending
 * loadState. Every operation goes through launchJob, which makes each new coroutine join the
 * previous one, so operations run one after another in a single supervisor scope. Fetches take the
 * cache only when the state is not yet current and no sync is pending. Mutations capture the
 * language code and revision before their remote call and resync if either has gone stale.
 * beginEdit and endEdit drive the revision and syncPending flags that decide staleness.
 */
package app.cyvovan

import com.lanmerex.api.contract.search.AddSearchEntryRequest
import com.lanmerex.api.contract.search.GetSearchEntriesRequest
import com.lanmerex.api.contract.search.RemoveSearchEntriesRequest
import com.lanmerex.api.contract.search.UpdateSearchEntriesRequest
import com.lanmerex.search.domain.SearchEntriesData
import com.lanmerex.search.domain.SearchEntryInfo
import com.lanmerex.search.manage.CyvoVanEntriesCache
import app.bot.session.BotUsernames
import app.common.util.StringUtils
import dispatch.DispatcherSet
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.telegram.messenger.LocaleController

/**
 * 负责管理搜索 Bot 列表的核心类。
 *
 * 对外同时提供协程接口与基于回调的接口。
 */
class SearchEntryManager(
    private val repository: SearchEntryRepository,
    private val dispatchers: DispatcherSet,
) {

    private val scope = CoroutineScope(SupervisorJob() + dispatchers.mainImmediate)
    private val state = MutableStateFlow(LabelsState())
    /** 按条目 ID 记录的时间戳，只保留仍然存在的条目。 */
    private val entryTimestamps = LinkedHashMap<Long, Long>()
    /**
     * Set by beginEdit and consumed by endEdit, so a lone endEdit leaves syncPending unchanged.
     */
    private var hasPendingChanges = false
    /**
     * Bumped by each beginEdit; requests capture it and compare it later in isRevisionStale.
     */
    private var revision: Long = 0
    /**
     * Tail of the operation chain; launchJob makes the next job join it.
     */
    private var pendingJob: Job? = null
    val stateFlow: StateFlow<LabelsState> = state.asStateFlow()

    /**
     * Passes forceRefresh=false, so a loaded, non-pending state in the current language is
     * returned without a repository call.
     */
    fun launchSyncJob(
        onResult: ((LabelsState) -> Unit)? = null,
        onError: ((Throwable) -> Unit)? = null,
    ): Job {
        checkInitialized()
        return launchJob(onError) {
            val result = fetchEntriesInternal(force = true, forceRefresh = false)
            onResult?.invoke(result)
        }
    }

    fun addEntryAsync(
        name: String,
        botUsername: String,
        timestamp: Long?,
        onResult: ((SearchManageMutationResult) -> Unit)?,
        onError: ((Throwable) -> Unit)?,
    ): Job {
        checkInitialized()
        return launchJob(onError) {
            val result = addEntryInternal(name, botUsername, timestamp)
            onResult?.invoke(result)
        }
    }

    fun removeEntryAsync(
        id: Long,
        onResult: ((LabelsState) -> Unit)?,
        onError: ((Throwable) -> Unit)?,
    ): Job {
        checkInitialized()
        return launchJob(onError) {
            val result = removeEntryInternal(id)
            onResult?.invoke(result)
        }
    }

    fun reorderEntries(
        orderedEntryIds: List<Long>,
        onResult: ((LabelsState) -> Unit)?,
        onError: ((Throwable) -> Unit)?,
    ): Job {
        checkInitialized()
        // The local order changes at once, before the queued remote call; the remote result later
        // replaces it.
        applyOrder(orderedEntryIds)
        return launchJob(onError) {
            val result = updateOrderRemote(orderedEntryIds)
            onResult?.invoke(result)
        }
    }

    fun hasEntryFor(username: String): Boolean {
        checkInitialized()
        // activeEntries already hold usernames normalized by toEntry, so the input must be
        // normalized the same way to match.
        val normalized = BotUsernames.normalize(username)
        val snapshot = state.value
        return snapshot.activeEntries.any { it.botUsername == normalized }
    }

    /**
     * Bridges the job chain into a suspending call: the block completes the deferred, and its
     * error handler fails it.
     */
    suspend fun loadState(): LabelsState = withContext(dispatchers.mainImmediate) {
        checkInitialized()
        val deferred = CompletableDeferred<LabelsState>()
        val job = launchJob({ throwable ->
            deferred.completeExceptionally(throwable)
        }) {
            val result = fetchEntriesInternal(force = true, forceRefresh = false)
            deferred.complete(result)
        }
        // Also fails the deferred if the job ends by a cancellation that never reached the block's
        // handler, for example when it is cancelled before it starts.
        job.invokeOnCompletion { throwable ->
            if (throwable != null && !deferred.isCompleted) {
                deferred.completeExceptionally(throwable)
            }
        }
        try {
            deferred.await()
        } finally {
            // If the caller is cancelled while awaiting, the queued job is cancelled too, so it is
            // not left to run.
            if (!deferred.isCompleted) {
                job.cancel()
            }
        }
    }

    fun beginEdit() {
        checkInitialized()
        // Once syncPending is set, the new revision makes requests that captured an older one
        // count as stale.
        revision += 1
        hasPendingChanges = true
    }

    fun endEdit() {
        checkInitialized()
        if (!hasPendingChanges) return
        hasPendingChanges = false
        // syncPending makes the next fetch skip the cache and lets isRevisionStale return true.
        state.value = state.value.copy(syncPending = true)
    }

    fun forceRefresh(
        force: Boolean = true,
        onResult: ((LabelsState) -> Unit)? = null,
        onError: ((Throwable) -> Unit)? = null,
    ): Job {
        checkInitialized()
        return launchJob(onError) {
            val result = fetchEntriesInternal(force = force, forceRefresh = true)
            onResult?.invoke(result)
        }
    }

    fun reset() {
        checkInitialized()
        // Cancels queued and running jobs but not the scope, so the manager stays usable
        // afterwards.
        scope.coroutineContext.cancelChildren()
        entryTimestamps.clear()
        hasPendingChanges = false
        revision = 0
        pendingJob = null
        state.value = LabelsState()
        repository.warmUp()
    }

    fun getState(): LabelsState {
        checkInitialized()
        return state.value
    }

    private suspend fun fetchEntriesInternal(
        force: Boolean,
        forceRefresh: Boolean,
    ): LabelsState {
        val language = currentLanguageCode()
        val currentState = state.value
        // Example: loaded, language "en", not pending, no forceRefresh, so the current state is
        // returned; a switch to "de" forces a fetch.
        val needFetch = forceRefresh ||
                currentState.syncPending ||
                !currentState.loaded ||
                currentState.languageCode != language

        if (!needFetch) {
            return currentState
        }

        // The editing flag covers the whole fetch, and the finally clears it even when the fetch
        // fails.
        setEditing(true)
        try {
            if (!forceRefresh && !currentState.syncPending) {
                val cached = repository.loadCache()
                val cachedEntries = cached?.data
                // The language is checked again after loadCache, so a locale change during the
                // read falls through to a real sync.
                if (cached?.language == language && language == currentLanguageCode() && cachedEntries != null) {
                    publishState(cachedEntries, language, syncPending = false)
                    return state.value
                }
            }
            return syncEntriesInternal(force)
        } finally {
            setEditing(false)
        }
    }

    /**
     * Retries until one pass sees the same language and revision both after the request and after
     * saving the cache. The published state therefore matches the language that was fetched, and
     * publishing clears syncPending.
     */
    private suspend fun syncEntriesInternal(force: Boolean): LabelsState {
        var language = currentLanguageCode()
        var requestRevision = revision
        var entries: SearchEntriesData
        while (true) {
            entries = repository.getSearchEntries(GetSearchEntriesRequest(force))
            if (language != currentLanguageCode() || isRevisionStale(requestRevision)) {
                language = currentLanguageCode()
                requestRevision = revision
                continue
            }
            repository.saveCache(CyvoVanEntriesCache(language, entries))
            if (language != currentLanguageCode() || isRevisionStale(requestRevision)) {
                language = currentLanguageCode()
                requestRevision = revision
                continue
            }
            break
        }
        publishState(entries, language, syncPending = false)
        return state.value
    }

    private suspend fun addEntryInternal(
        name: String,
        botUsername: String,
        timestamp: Long?,
    ): SearchManageMutationResult {
        val snapshot = state.value
        // Limit and duplicate checks use the snapshot taken before any remote call.
        if (snapshot.activeCount >= snapshot.limits.maxActiveCount) {
            return SearchManageMutationResult(AddStatus.LIMIT_REACHED, snapshot)
        }
        val normalized = BotUsernames.normalize(botUsername)
        // Trims the name by the same trimToLength rule that toEntry applies to names coming back.
        val trimmedName = StringUtils.trimToLength(name, 4)
        val activeEntry = snapshot.activeEntries.firstOrNull { it.botUsername == normalized }
        if (activeEntry != null) {
            return SearchManageMutationResult(AddStatus.DUPLICATE_ACTIVE, snapshot, activeEntry)
        }
        // A recoverable manual entry with the same username is restored by passing its id, and the
        // status becomes RESTORED.
        val recoverable = snapshot.recoverableManualEntries.firstOrNull { it.botUsername == normalized }

        setEditing(true)
        try {
            val request = if (recoverable != null) {
                AddSearchEntryRequest(trimmedName, normalized, recoverable.id)
            } else {
                AddSearchEntryRequest(trimmedName, normalized)
            }
            val expectedLanguage = currentLanguageCode()
            val expectedRevision = revision
            val result = repository.addSearchEntry(request)
            // Recorded before refreshEntriesInternal, so publishState keeps the id and toEntry
            // attaches the timestamp.
            if (timestamp != null) {
                result.activeEntries.firstOrNull { it.botUsername == normalized }?.let { entry ->
                    entryTimestamps[entry.id] = timestamp
                }
            }
            refreshEntriesInternal(result, expectedLanguage, expectedRevision)
            val finalState = state.value
            // May be null if a stale check led to a resync whose result no longer holds the entry.
            val entry = finalState.activeEntries.firstOrNull { it.botUsername == normalized }
            val status = if (recoverable != null) AddStatus.RESTORED else AddStatus.ADDED
            return SearchManageMutationResult(status, finalState, entry)
        } finally {
            setEditing(false)
        }
    }

    private suspend fun removeEntryInternal(id: Long): LabelsState {
        setEditing(true)
        try {
            val expectedLanguage = currentLanguageCode()
            val expectedRevision = revision
            val request = RemoveSearchEntriesRequest(listOf(id))
            val result = repository.removeSearchEntries(request)
            refreshEntriesInternal(result, expectedLanguage, expectedRevision)
            return state.value
        } finally {
            setEditing(false)
        }
    }

    /**
     * 将新的排序提交到后端，并用返回结果刷新本地状态。
     */
    private suspend fun updateOrderRemote(orderedEntryIds: List<Long>): LabelsState {
        setEditing(true)
        try {
            val expectedLanguage = currentLanguageCode()
            val expectedRevision = revision
            val request = UpdateSearchEntriesRequest(orderedEntryIds)
            val result = repository.updateSearchEntries(request)
            refreshEntriesInternal(result, expectedLanguage, expectedRevision)
            return state.value
        } finally {
            setEditing(false)
        }
    }

    /**
     * Applies only an exact permutation of the active ids. Example: active [1,2,3] with [3,1,2]
     * reorders; [3,1] fails the size check and [1,1,2] fails the set check, leaving the state
     * untouched.
     */
    private fun applyOrder(orderedEntryIds: List<Long>) {
        val snapshot = state.value
        val map = snapshot.activeEntries.associateBy { it.id }
        if (map.size != orderedEntryIds.size) return
        if (map.keys != orderedEntryIds.toSet()) return
        val reordered = orderedEntryIds.mapNotNull(map::get)
        // Catches active entries that share an id, since the map then holds fewer keys than the
        // list.
        if (reordered.size != snapshot.activeEntries.size) return
        if (reordered != snapshot.activeEntries) {
            state.value = snapshot.copy(activeEntries = reordered)
        }
    }

    private fun setEditing(value: Boolean) {
        // copy keeps every other field and changes only the editing flag.
        state.value = state.value.copy(editing = value)
    }

    /**
     * The same stale check runs before and after saving the cache. If either fails, the mutation's
     * result is dropped in favour of a full forced sync.
     */
    private suspend fun refreshEntriesInternal(
        entries: SearchEntriesData,
        expectedLanguage: String,
        expectedRevision: Long,
    ) {
        if (expectedLanguage != currentLanguageCode() || isRevisionStale(expectedRevision)) {
            syncEntriesInternal(force = true)
            return
        }
        repository.saveCache(CyvoVanEntriesCache(expectedLanguage, entries))
        if (expectedLanguage != currentLanguageCode() || isRevisionStale(expectedRevision)) {
            syncEntriesInternal(force = true)
            return
        }
        publishState(entries, expectedLanguage, syncPending = false)
    }

    private fun publishState(data: SearchEntriesData, language: String, syncPending: Boolean) {
        // Timestamps are kept for ids in both the active and recoverable lists, even though the
        // recoverable list is filtered below.
        val activeIds = (data.activeEntries + data.recoverableEntries)
            .map { it.id }
            .toSet()
        entryTimestamps.keys.retainAll(activeIds)
        val active = data.activeEntries.map(::toEntry)
        // 只保留来源为 1 的可恢复条目
        val recoverable = data.recoverableEntries
            .filter { it.source == 1 }
            .map(::toEntry)
        val current = state.value
        state.value = LabelsState(
            entries = data,
            activeEntries = active,
            recoverableManualEntries = recoverable,
            languageCode = language,
            syncPending = syncPending,
            editing = current.editing,
        )
    }

    /**
     * Normalizing here keeps username comparisons in hasEntryFor and addEntryInternal consistent.
     */
    private fun toEntry(raw: SearchEntryInfo): LabelRequest {
        val sanitizedName = StringUtils.trimToLength(raw.name, 4)
        val normalizedUsername = BotUsernames.normalize(raw.botUsername)
        return LabelRequest(
            id = raw.id,
            name = sanitizedName,
            botUsername = normalizedUsername,
            source = raw.source,
            windowExpireAt = entryTimestamps[raw.id],
            parserRules = raw.parserRules,
        )
    }

    /**
     * Yields an empty string when no locale info exists, and that still serves as the language
     * key.
     */
    private fun currentLanguageCode(): String =
        LocaleController.getInstance().currentLocaleInfo?.pluralLangCode.orEmpty()

    /**
     * Stale only while a sync is pending. Example: captured 2, beginEdit makes it 3, endEdit sets
     * pending, so it is stale; without endEdit it is not stale.
     */
    private fun isRevisionStale(expected: Long): Boolean = state.value.syncPending && expected != revision

    // 当前为空实现。
    private fun checkInitialized() {}

    /**
     * Captures the previous job before launching, so jobs run in call order.
     */
    private fun launchJob(onError: ((Throwable) -> Unit)? = null, block: suspend () -> Unit): Job {
        val previous = pendingJob
        val job = scope.launch {
            try {
                previous?.let { it.join() }
                block()
            } catch (cancel: CancellationException) {
                onError?.invoke(cancel)
                throw cancel
            } catch (throwable: Throwable) {
                onError?.invoke(throwable)
            }
        }
        pendingJob = job
        job.invokeOnCompletion {
            // Clears the field only if no newer job has taken its place.
            if (pendingJob === job) {
                pendingJob = null
            }
        }
        return job
    }
}
