package app.analytics2

/** Pages named as the source of a reported tap. */
enum class AnalyticsPage(val value: String) : clicktype.PageClickType {
    ADD_PLAYLIST_PAGE("add_playlist_page");

    override fun reportValue(): String = value
}
