/*
 * Starts a tab's search: the request is submitted if present, then an initial sync runs.
 */
package app.watchvideo

internal suspend fun SearchRepository.searchStart(
    tab: TabKind,
    request: SearchRepository.SearchServiceRequest?,
) {
    request?.let { submit(it) }
    // Runs even with no request, passing a null revision.
    sync(
        tab,
        SyncMode.INITIAL,
        request?.revision,
    )
}
