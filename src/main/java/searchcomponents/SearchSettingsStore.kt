/*
 * The account's list of search services as the search screen reads it: how many are active against
 * the backend's limit (from /discovery/get_search_entries, through SearchEntryManager), a flow of
 * that, a refresh, and the active entries a new search asks.
 */
package searchcomponents

import app.cyvovan.LabelRequest
import app.cyvovan.SearchEntryManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

class SearchSettingsStore(val manager: SearchEntryManager) {

    /** The active count and the backend's limit. */
    data class Limits(val activeCount: Int, val config: Config)

    data class Config(val maxActiveCount: Int)

    val limits: Limits
        get() = limitsOf(manager.getState())

    val limitsFlow: Flow<Limits> = manager.stateFlow.map { limitsOf(it) }.distinctUntilChanged()

    /** The active services in their order. */
    val activeEntries: List<LabelRequest>
        get() = manager.getState().activeEntries

    /** Fetches the list from the backend again; failures go to onError. */
    fun refresh(onError: (Throwable) -> Unit) {
        manager.forceRefresh(force = true, onError = onError)
    }

    private fun limitsOf(state: app.cyvovan.LabelsState) =
        Limits(state.activeCount, Config(state.entries.maxActiveCount))
}
