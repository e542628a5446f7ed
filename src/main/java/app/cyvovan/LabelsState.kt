package app.cyvovan

import app.search.manage.CyvoVanManageItem
import com.lanmerex.search.domain.SearchEntriesData

/**
 * What SearchEntryManager publishes: the last entries data with its active and recoverable
 * (source 1) entries as display items, the language the data was fetched for (null until the
 * first fetch), and the sync-pending and editing flags.
 */
data class LabelsState(
    val entries: SearchEntriesData = SearchEntriesData(),
    val activeEntries: List<LabelRequest> = emptyList(),
    val recoverableManualEntries: List<LabelRequest> = emptyList(),
    val languageCode: String? = null,
    val syncPending: Boolean = false,
    val editing: Boolean = false,
) {
    val loaded: Boolean
        get() = languageCode != null

    val activeCount: Int
        get() = activeEntries.size

    /** The backend's limits (maxActiveCount) come with the entries data. */
    val limits: SearchEntriesData
        get() = entries

    // The search-services manage screen (SearchServiceManageFragment) reads the state under these names.
    val activeItemCount: Int
        get() = activeEntries.size

    val searchEntriesData: SearchEntriesData
        get() = entries

    /** The entries as the manage list shows them; windowExpireAt holds the bot's user id given when it was added. */
    val activeItems: List<CyvoVanManageItem>
        get() = activeEntries.map { it.toManageItem() }

    val recoverableItems: List<CyvoVanManageItem>
        get() = recoverableManualEntries.map { it.toManageItem() }

    /** Changes whenever either list changes, so the list manager rebuilds only on a new list. */
    val authoritativeListGeneration: Long
        get() = 31L * activeEntries.hashCode() + recoverableManualEntries.hashCode()

    val hasItems: Boolean
        get() = activeEntries.isNotEmpty() || recoverableManualEntries.isNotEmpty()

    /** Nothing was fetched yet. */
    val isLoading: Boolean
        get() = !loaded

    private fun LabelRequest.toManageItem() =
        CyvoVanManageItem(id, name, botUsername, source, windowExpireAt, parserRules)
}
