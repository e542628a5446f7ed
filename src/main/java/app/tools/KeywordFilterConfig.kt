/*
 * Holds immutable keyword-filter settings: an enabled flag, word lists for channels and groups,
 * per-dialog lists keyed by dialog id, and a source revision.
 */
package app.tools

data class KeywordFilterConfig(
    val enabled: Boolean,
    val channelWords: List<String>,
    val groupWords: List<String>,
    val dialogWords: Map<Long, List<String>>,
    val sourceRevision: Long
) {
    companion object {
        /**
         * DEFAULT is disabled, with empty lists and map and revision 0.
         */
        val DEFAULT = KeywordFilterConfig(
            enabled = false,
            channelWords = emptyList(),
            groupWords = emptyList(),
            dialogWords = emptyMap(),
            sourceRevision = 0L
        )
    }
}
