package app.watchvideo

/** The kind of page load a tab runs: the first page, a pull-to-refresh, or the next page. */
enum class SyncMode {
    INITIAL,
    REFRESH,
    LOAD_MORE,
}
