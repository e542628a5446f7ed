package app.watchvideo

/** The two lists of the watch-video screen: the chat's videos and the search results. */
enum class TabKind {
    NORMAL,
    SEARCH,
}
