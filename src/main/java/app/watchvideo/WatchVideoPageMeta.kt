/*
 * Holds the state of one page session: its query, generation, loading flags, end state, boundary
 * group and error.
 */
package app.watchvideo

data class WatchVideoPageMeta(
    val sessionKind: TabKind,
    val query: String,
    val generation: Long,
    val isInitialLoading: Boolean,
    val isRefreshing: Boolean,
    val isLoadingMore: Boolean,
    val isEndReached: Boolean,
    val openBoundaryGroupKey: MessageIdentity?,
    val error: WatchVideoPageError?
)
