package app.analytics2

/** Pages named as the source of a reported tap. */
enum class AnalyticsPage(val value: String) {
    ADD_PLAYLIST_PAGE("add_playlist_page")
}
