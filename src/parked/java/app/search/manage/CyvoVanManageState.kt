/*
 * Immutable snapshot of the search-bot management screen, holding the entries data, active and
 * recoverable item lists, data language, refresh and loading flags, plus values derived from them.
 */
package app.search.manage

import app.collections.ListUtils
import com.lanmerex.search.domain.SearchEntriesData

internal data class CyvoVanManageState(
    val searchEntriesData: SearchEntriesData = SearchEntriesData(),
    val activeItems: List<Any> = ListUtils.emptyList(),
    val recoverableItems: List<Any> = ListUtils.emptyList(),
    val dataLanguage: String? = null,
    val requiresRefreshBeforeSearch: Boolean = false,
    val authoritativeListGeneration: Long = 0L,
    val isLoading: Boolean = false,
) {
    val activeItemCount: Int
        get() = activeItems.size

    /**
     * True if either list has entries, so a state with only recoverable items still counts as
     * having items.
     */
    val hasItems: Boolean
        get() = activeItems.isNotEmpty() || recoverableItems.isNotEmpty()

    val hasDataLanguage: Boolean
        get() = dataLanguage != null
}
