package app.watchvideo

/** Keyword lists of the watch-video configuration. */
data class WatchVideoConfigInput(
    /** Resource keywords, or null. */
    val resourceKeywords: List<String>?,
    /** Quality keywords, or null. */
    val qualityKeywords: List<String>?,
    /** Subtitle keywords, or null. */
    val subtitleKeywords: List<String>?,
)
