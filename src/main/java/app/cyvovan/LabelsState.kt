package app.cyvovan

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
}
